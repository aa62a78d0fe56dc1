/*
 * Stores the line items attached to repair requests in the Room table matrix_items. Items are read
 * and bulk-deleted by requestId but removed singly by their own id, and inserting a row whose key
 * already exists replaces it.
 */
package com.garrofen.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.garrofen.data.entity.MatrixLineItem
import kotlinx.coroutines.flow.Flow

@Dao
interface MatrixItemDao {
    /**
     * Room re-runs this query and emits a new list after each change to matrix_items.
     */
    @Query("SELECT * FROM matrix_items WHERE requestId = :requestId")
    fun getItemsForRequest(requestId: Long): Flow<List<MatrixLineItem>>

    @Query("SELECT * FROM matrix_items WHERE requestId = :requestId")
    suspend fun getItemsForRequestOnce(requestId: Long): List<MatrixLineItem>

    // все позиции всех заявок одним запросом
    @Query("SELECT * FROM matrix_items")
    suspend fun getAllItemsOnce(): List<MatrixLineItem>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<MatrixLineItem>)

    @Query("DELETE FROM matrix_items WHERE id = :itemId")
    suspend fun deleteById(itemId: Long)

    @Query("DELETE FROM matrix_items WHERE requestId = :requestId")
    suspend fun deleteForRequest(requestId: Long)
}
