/*
 * Serves a cascading vehicle picker over the vehicle_catalog table: make, then model, then year,
 * then body, and finally one full entry. Each list query uses GROUP BY to collapse repeated rows
 * into distinct values and sorts them for display. The catalog is refilled with clearEntries
 * followed by insertEntries, and a single meta row with id 1 sits beside it. Nothing here wraps
 * those calls in one transaction.
 */
package com.garrofen.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.garrofen.data.entity.VehicleCatalogEntry
import com.garrofen.data.entity.VehicleCatalogMakeModel
import com.garrofen.data.entity.VehicleCatalogMeta

@Dao
interface VehicleCatalogDao {
    /**
     * An empty query returns every make. Otherwise SQLite LIKE matches the text anywhere in the
     * make, and only ASCII letters ignore case.
     */
    @Query(
        """
        SELECT make
        FROM vehicle_catalog
        WHERE :query = '' OR make LIKE '%' || :query || '%'
        GROUP BY make
        ORDER BY make COLLATE NOCASE
        """,
    )
    suspend fun getMakes(
        query: String = "",
    ): List<String>

    /**
     * With an empty query the pattern becomes '%%', which matches every non-null value. LIMIT is
     * applied after grouping and sorting, so a limit of 20 returns the first 20 distinct pairs in
     * alphabetical order.
     */
    @Query(
        """
        SELECT make, model
        FROM vehicle_catalog
        WHERE make LIKE '%' || :query || '%'
           OR model LIKE '%' || :query || '%'
        GROUP BY make, model
        ORDER BY make COLLATE NOCASE, model COLLATE NOCASE
        LIMIT :limit
        """,
    )
    suspend fun searchMakeModels(
        query: String,
        limit: Int,
    ): List<VehicleCatalogMakeModel>

    /**
     * Make is matched with exact, case-sensitive equality, so the argument should be a value taken
     * from getMakes.
     */
    @Query(
        """
        SELECT model
        FROM vehicle_catalog
        WHERE make = :make
        GROUP BY model
        ORDER BY model COLLATE NOCASE
        """,
    )
    suspend fun getModels(
        make: String,
    ): List<String>

    @Query(
        """
        SELECT year
        FROM vehicle_catalog
        WHERE make = :make AND model = :model
        GROUP BY year
        ORDER BY year
        """,
    )
    suspend fun getYears(
        make: String,
        model: String,
    ): List<Int>

    /**
     * The CASE puts an empty body last. For example, bodies '', 'Sedan' and 'coupe' come back as
     * coupe, Sedan, then ''.
     */
    @Query(
        """
        SELECT body
        FROM vehicle_catalog
        WHERE make = :make AND model = :model AND year = :year
        GROUP BY body
        ORDER BY CASE WHEN body = '' THEN 1 ELSE 0 END, body COLLATE NOCASE
        """,
    )
    suspend fun getBodies(
        make: String,
        model: String,
        year: Int,
    ): List<String>

    /**
     * An empty body acts as a wildcard. Region '00' sorts after every other region, and LIMIT 1
     * keeps one row. With regions '00', '05' and '01', row '01' is returned, and '00' is used only
     * when it is the sole match.
     */
    @Query(
        """
        SELECT *
        FROM vehicle_catalog
        WHERE make = :make
          AND model = :model
          AND year = :year
          AND (:body = '' OR body = :body)
        ORDER BY
            CASE WHEN regionCode = '00' THEN 1 ELSE 0 END,
            regionCode
        LIMIT 1
        """,
    )
    suspend fun findEntry(
        make: String,
        model: String,
        year: Int,
        body: String,
    ): VehicleCatalogEntry?

    @Query("SELECT * FROM vehicle_catalog_meta WHERE id = 1")
    suspend fun getMeta(): VehicleCatalogMeta?

    @Query("DELETE FROM vehicle_catalog")
    suspend fun clearEntries()

    /**
     * REPLACE deletes any row with a conflicting key before inserting, so reinserting an existing
     * entry overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEntries(
        entries: List<VehicleCatalogEntry>,
    )

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveMeta(
        meta: VehicleCatalogMeta,
    )

    @Query("SELECT COUNT(*) FROM vehicle_catalog")
    suspend fun countEntries(): Int
}
