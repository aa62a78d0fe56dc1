/*
 * Room access to damage_photos, tracking each photo's upload and deletion state. A photo with no
 * uploadedAt waits in getPendingUpload until markUploaded stores its server id and URL.
 * markPendingDelete hides a photo from the per-request reads and queues it in getPendingDeletes
 * until hardDeleteById removes the row.
 */
package com.garrofen.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Upsert
import com.garrofen.data.entity.DamagePhoto
import kotlinx.coroutines.flow.Flow

@Dao
interface DamagePhotoDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPhoto(photo: DamagePhoto): Long

    @Delete
    suspend fun deletePhoto(photo: DamagePhoto)

    /** Zdjęcia lokalne dla danego zlecenia (obserwacja) */
    @Query("SELECT * FROM damage_photos WHERE repairRequestId = :requestId AND isDeleteRequested = 0 ORDER BY createdAt ASC")
    fun getPhotosByRequest(requestId: Long): Flow<List<DamagePhoto>>

    /** Zdjęcia lokalne dla danego zlecenia (jednorazowe pobranie) */
    @Query("SELECT * FROM damage_photos WHERE repairRequestId = :requestId AND isDeleteRequested = 0 ORDER BY createdAt ASC")
    suspend fun getPhotosByRequestOnce(requestId: Long): List<DamagePhoto>

    /** Zdjęcia oczekujące na upload */
    @Query("SELECT * FROM damage_photos WHERE uploadedAt IS NULL AND isDeleteRequested = 0 ORDER BY createdAt ASC")
    suspend fun getPendingUpload(): List<DamagePhoto>

    /** Zdjęcia oczekujące na usunięcie z serwera */
    @Query("SELECT * FROM damage_photos WHERE isDeleteRequested = 1 ORDER BY createdAt ASC")
    suspend fun getPendingDeletes(): List<DamagePhoto>

    /** Oznacza zdjęcie jako wysłane — nadaje serverId i URL */
    @Query("UPDATE damage_photos SET uploadedAt = CAST(strftime('%s', 'now') AS INTEGER) * 1000, serverId = :serverId, url = :url WHERE id = :id")
    suspend fun markUploaded(id: Long, serverId: Long, url: String)

    @Upsert
    suspend fun upsert(photo: DamagePhoto)

    @Upsert
    suspend fun upsertAll(photos: List<DamagePhoto>)

    /**
     * Only flags the row; hardDeleteById removes it locally once it is no longer needed.
     */
    @Query("UPDATE damage_photos SET isDeleteRequested = 1 WHERE id = :id")
    suspend fun markPendingDelete(id: Long)

    @Query("DELETE FROM damage_photos WHERE id = :id")
    suspend fun hardDeleteById(id: Long)

    /**
     * Includes photos queued for deletion, unlike the per-request reads.
     */
    @Query("SELECT * FROM damage_photos ORDER BY createdAt ASC")
    suspend fun getAllPhotosOnce(): List<DamagePhoto>

    /** Jednorazowe pobranie wysłanych zdjęć serwerowych dla danego zlecenia */
    @Query("SELECT * FROM damage_photos WHERE repairRequestId = :requestId AND serverId IS NOT NULL ORDER BY createdAt ASC")
    suspend fun getServerPhotosForRequest(requestId: Long): List<DamagePhoto>

    /** Usuwa wszystkie zdjęcia danego zlecenia. */
    @Query("DELETE FROM damage_photos WHERE repairRequestId = :requestId")
    suspend fun deleteAllPhotosForRequest(requestId: Long)
}
