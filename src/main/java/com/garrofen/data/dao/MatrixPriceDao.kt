/*
 * Keeps price configurations in the Room table matrix_prices, keyed by a String id. Reads come as
 * one-shot lists, a row count, a single lookup or a Flow that re-emits on change, and both upserts
 * overwrite any row with the same id.
 */
package com.garrofen.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.garrofen.data.entity.MatrixPriceConfig
import kotlinx.coroutines.flow.Flow

@Dao
interface MatrixPriceDao {

    @Query("SELECT * FROM matrix_prices")
    suspend fun getAllOnce(): List<MatrixPriceConfig>

    @Query("SELECT COUNT(*) FROM matrix_prices")
    suspend fun count(): Int

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM matrix_prices WHERE id = :id LIMIT 1")
    suspend fun getById(id: String): MatrixPriceConfig?

    @Query("SELECT * FROM matrix_prices")
    fun getAll(): Flow<List<MatrixPriceConfig>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(config: MatrixPriceConfig)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(configs: List<MatrixPriceConfig>)

    @Query("DELETE FROM matrix_prices WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM matrix_prices")
    suspend fun deleteAll()
}
