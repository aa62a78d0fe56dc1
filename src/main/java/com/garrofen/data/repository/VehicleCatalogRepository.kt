/*
 * Keeps a local Room copy of a vehicle catalog. The copy is first filled from a bundled JSON seed
 * asset, and a server download can replace it when the user session is in server mode. Both load
 * paths run under one mutex and validate the catalog before swapping the whole table in a
 * transaction. That transaction also writes a meta row holding version, publish time, entry count
 * and SHA-256 checksum. Query methods without "Loaded" in their name make sure the seed is in
 * place first, while the "Loaded" variants read the stored rows as they are.
 */
package com.garrofen.data.repository

import android.content.Context
import androidx.room.withTransaction
import com.google.gson.Gson
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.ApiService
import com.garrofen.data.api.VehicleCatalogResponse
import com.garrofen.data.api.safeApiCall
import com.garrofen.data.dao.VehicleCatalogDao
import com.garrofen.data.db.AppDatabase
import com.garrofen.data.entity.VehicleCatalogEntry
import com.garrofen.data.entity.VehicleCatalogMakeModel
import com.garrofen.data.entity.VehicleCatalogMeta
import com.garrofen.util.UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.security.MessageDigest
import java.time.OffsetDateTime
import java.time.Year

class VehicleCatalogRepository(
    private val database: AppDatabase,
    private val context: Context
) {
    private val dao = database.vehicleCatalogDao()
    private val gson = Gson()
    /**
     * Serializes seed import and remote refresh so two callers cannot clear and refill the table
     * at once; because Mutex is not reentrant, code already holding it calls
     * ensureSeedLoadedLocked instead of ensureSeedLoaded.
     */
    private val catalogMutex = Mutex()
    /**
     * Set once the seed has been compared with the stored catalog; it lives only in this instance,
     * so each new repository rereads the seed asset once.
     */
    @Volatile
    private var seedFreshnessChecked = false

    suspend fun ensureSeedLoaded() = withContext(Dispatchers.IO) {
        catalogMutex.withLock {
            ensureSeedLoadedLocked()
        }
    }

    suspend fun refreshIfNeeded(api: ApiService) = withContext(Dispatchers.IO) {
        catalogMutex.withLock {
            ensureSeedLoadedLocked()
            // Sessions not in server mode keep whatever the seed produced and never contact the
            // API.
            if (!UserSession.isServerMode(context)) return@withLock
            val versionResult = safeApiCall { api.getVehicleCatalogVersion() }
            if (versionResult !is ApiResult.Success) return@withLock

            val remote = versionResult.data
            val local = dao.getMeta()
            val localPublishedAt = local?.publishedAt
                ?.let { runCatching { OffsetDateTime.parse(it) }.getOrNull() }
            val remotePublishedAt = runCatching {
                OffsetDateTime.parse(remote.publishedAt)
            }.getOrNull()
            // A remote catalog published strictly earlier than the stored one is ignored; if
            // either timestamp fails to parse, this check is skipped.
            if (localPublishedAt != null && remotePublishedAt != null && remotePublishedAt.isBefore(localPublishedAt)) {
                return@withLock
            }
            val remoteChecksum = remote.checksumSha256.trim().lowercase()
            // The download is skipped when version and entry count match and the server either
            // gives no checksum or one equal to the stored checksum.
            if (local != null && local.version == remote.version && local.entryCount == remote.entryCount &&
                (remoteChecksum.isBlank() || local.checksumSha256.equals(remoteChecksum, ignoreCase = true))
            ) return@withLock

            // A thrown exception, a non-successful response or an unreadable body each end the
            // refresh quietly, leaving the current catalog untouched.
            val rawResponse = try {
                api.getVehicleCatalogRaw()
            } catch (e: Exception) {
                return@withLock
            }
            if (!rawResponse.isSuccessful) return@withLock
            val bytes = try {
                rawResponse.body()?.bytes()
            } catch (e: Exception) {
                null
            } ?: return@withLock
            // A positive sizeBytes must equal the exact byte length; zero or negative disables the
            // size check.
            if (remote.sizeBytes > 0L && bytes.size.toLong() != remote.sizeBytes) return@withLock
            val checksum = sha256(bytes)
            // The computed lowercase hex digest is later stored in meta so the next version check
            // at the top can compare against it.
            if (remoteChecksum.isNotBlank() && !checksum.equals(remoteChecksum, ignoreCase = true)) return@withLock
            val catalog = try {
                gson.fromJson(bytes.toString(Charsets.UTF_8), VehicleCatalogResponse::class.java)
            } catch (e: Exception) {
                return@withLock
            }
            // The parsed catalog must carry the version the version endpoint announced and, when
            // entryCount is positive, exactly that many entries.
            if (!isValidCatalog(catalog!!, remote.version, remote.entryCount)) return@withLock

            replaceCatalog(catalog, checksum)
        }
    }

    // Imports the bundled seed when no catalog is stored or the seed is newer than the stored one.
    private suspend fun ensureSeedLoadedLocked() {
        val meta = dao.getMeta()
        // Entries without a meta row do not count as a catalog, so the seed is imported again over
        // them.
        val hasCatalog = dao.countEntries() > 0 && meta != null
        if (hasCatalog && seedFreshnessChecked) return
        val seedBytes = context.assets.open("vehicle_catalog_seed.json").use { it.readBytes() }
        val seedCatalog = gson.fromJson(seedBytes.toString(Charsets.UTF_8), VehicleCatalogResponse::class.java)!!
        // The seed is checked against its own version and size, so only emptiness, unique ids and
        // field rules can fail. When nothing is stored, hasCatalog stays false and the seed is
        // reread on the next call despite the flag.
        if (!isValidCatalog(seedCatalog, seedCatalog.version, seedCatalog.entries.size)) {
            seedFreshnessChecked = true
            return
        }
        if (hasCatalog) {
            val localPublishedAt = meta!!.publishedAt
                ?.let { runCatching { OffsetDateTime.parse(it) }.getOrNull() }
            val seedPublishedAt = runCatching { OffsetDateTime.parse(seedCatalog.publishedAt) }.getOrNull()
            // Over a stored catalog the seed wins only when both timestamps parse and the seed is
            // strictly later; equal or unparseable times keep the stored data.
            if (localPublishedAt == null || seedPublishedAt == null || !seedPublishedAt.isAfter(localPublishedAt)) {
                seedFreshnessChecked = true
                return
            }
        }
        val checksum = sha256(seedBytes)
        replaceCatalog(seedCatalog, checksum)
        seedFreshnessChecked = true
    }

    private fun isValidCatalog(
        catalog: VehicleCatalogResponse,
        expectedVersion: String,
        expectedEntryCount: Int
    ): Boolean {
        val allowedCategories = setOf("passenger", "commercial")
        // The allowed year range runs up to next calendar year, so in year N an entry for N+1
        // passes and one for N+2 is rejected.
        val currentYear = Year.now().value + 1
        if (catalog.version != expectedVersion || catalog.entries.isEmpty()) return false
        if (expectedEntryCount > 0 && catalog.entries.size != expectedEntryCount) return false
        val ids = catalog.entries.map { it.id }.toSet()
        // A duplicate id makes the set smaller than the list, which rejects the whole catalog.
        if (ids.size != catalog.entries.size) return false
        return catalog.entries.all { entry ->
            entry.id > 0L &&
                entry.make.isNotBlank() &&
                entry.model.isNotBlank() &&
                entry.body.isNotBlank() &&
                entry.year in 1990..currentYear &&
                entry.category in allowedCategories
        }
    }

    /**
     * Names are trimmed, and searchText falls back to "make model" when search is blank. It is
     * always lowercased so it lines up with the lowercased queries passed to the DAO.
     */
    private suspend fun replaceCatalog(catalog: VehicleCatalogResponse, checksum: String) {
        val entries = catalog.entries.map { entry ->
            VehicleCatalogEntry(
                catalogEntryId = entry.id,
                makeName = entry.make.trim(),
                modelName = entry.model.trim(),
                vehicleYear = entry.year,
                bodyType = entry.body.trim(),
                category = entry.category,
                searchText = entry.search.ifBlank { "${entry.make} ${entry.model}" }.lowercase()
            )
        }
        // Clearing, inserting and writing meta commit together, so a failure partway leaves the
        // previous catalog and meta in place.
        database.withTransaction {
            dao.clearEntries()
            // Rows go in batches of 1,000, for example 2,500 entries become inserts of 1,000,
            // 1,000 and 500.
            entries.chunked(1_000).forEach { dao.insertEntries(it) }
            dao.saveMeta(
                VehicleCatalogMeta(
                    version = catalog.version,
                    publishedAt = catalog.publishedAt,
                    entryCount = entries.size,
                    checksumSha256 = checksum,
                    updatedAt = OffsetDateTime.now().toString()
                )
            )
        }
    }

    private fun sha256(bytes: ByteArray): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(bytes)
        // Each byte becomes two lowercase hex digits, giving a 64-character string.
        return digest.joinToString("") { byte -> "%02x".format(byte) }
    }

    suspend fun getMakes(query: String = ""): List<String> {
        ensureSeedLoaded()
        val search = query.trim().lowercase()
        return dao.getMakes(search)
    }

    suspend fun searchMakeModels(query: String, limit: Int = 40): List<VehicleCatalogMakeModel> {
        ensureSeedLoaded()
        val search = query.trim().lowercase()
        // Queries under two characters after trimming return nothing without touching the DAO;
        // limit is clamped, so 0 becomes 1 and 500 becomes 100.
        if (search.length < 2) return emptyList()
        return dao.searchMakeModels(search, limit.coerceIn(1, 100))
    }

    /**
     * The make is passed unchanged, unlike getMakes, which trims and lowercases its query.
     */
    suspend fun getModels(make: String): List<String> {
        ensureSeedLoaded()
        return dao.getModels(make)
    }

    suspend fun getYears(make: String, model: String): List<Int> {
        ensureSeedLoaded()
        return dao.getYears(make, model)
    }

    suspend fun getBodies(make: String, model: String, year: Int): List<String> {
        ensureSeedLoaded()
        return dao.getBodies(make, model, year)
    }

    suspend fun findEntry(make: String, model: String, year: Int, body: String): VehicleCatalogEntry? {
        ensureSeedLoaded()
        return dao.findEntry(make, model, year, body)
    }

    /**
     * These variants skip ensureSeedLoaded and the mutex, so they can return empty results before
     * the seed is imported and do not wait for a running refresh.
     */
    suspend fun getLoadedMakes(query: String = ""): List<String> {
        val search = query.trim().lowercase()
        return dao.getMakes(search)
    }

    suspend fun searchLoadedMakeModels(query: String, limit: Int = 40): List<VehicleCatalogMakeModel> {
        val search = query.trim().lowercase()
        if (search.length < 2) return emptyList()
        return dao.searchMakeModels(search, limit.coerceIn(1, 100))
    }

    suspend fun getLoadedModels(make: String): List<String> = dao.getModels(make)

    suspend fun getLoadedYears(make: String, model: String): List<Int> = dao.getYears(make, model)

    suspend fun getLoadedBodies(make: String, model: String, year: Int): List<String> =
        dao.getBodies(make, model, year)

    suspend fun findLoadedEntry(
        make: String,
        model: String,
        year: Int,
        body: String
    ): VehicleCatalogEntry? = dao.findEntry(make, model, year, body)
}
