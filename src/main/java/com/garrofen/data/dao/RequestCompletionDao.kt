/*
 * Stores a request's completion details and their additional-service rows, and keeps the matching
 * row in requests in step with them. saveLocalCompletion writes a completion made on the device
 * and marks the request unsynced, while replaceFromServer writes server data and marks it synced.
 * Each of the two replaces the detail, swaps the whole service list and then updates requests, all
 * inside one transaction. The restore inserts and the Once queries read or write rows directly and
 * never touch requests.
 */
package com.garrofen.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.garrofen.data.entity.RequestAdditionalService
import com.garrofen.data.entity.RequestCompletionDetail
import com.garrofen.data.entity.RequestCompletionWithServices
import com.garrofen.data.entity.RequestStatus
import kotlinx.coroutines.flow.Flow

@Dao
abstract class RequestCompletionDao {

    /**
     * Transaction keeps the detail row and its related services consistent, because Room loads the
     * relation in more than one query. The Flow emits null while no detail exists for the id.
     */
    @Transaction
    @Query("SELECT * FROM request_completion_details WHERE requestId = :requestId")
    abstract fun observeByRequestId(requestId: Long): Flow<RequestCompletionWithServices?>

    @Transaction
    @Query("SELECT * FROM request_completion_details WHERE requestId = :requestId")
    abstract suspend fun getByRequestId(requestId: Long): RequestCompletionWithServices?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract suspend fun upsertDetail(detail: RequestCompletionDetail)

    /**
     * IGNORE keeps a detail that already exists, so a restore never overwrites current data;
     * insertServiceForRestore below works the same way.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertDetailForRestore(detail: RequestCompletionDetail)

    @androidx.room.Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertServiceForRestore(service: RequestAdditionalService)

    /**
     * These are one-shot reads of every row, not observed like the Flow queries above.
     */
    @Query("SELECT * FROM request_completion_details")
    abstract suspend fun getAllDetailsOnce(): List<RequestCompletionDetail>

    @Query("SELECT * FROM request_additional_services")
    abstract suspend fun getAllServicesOnce(): List<RequestAdditionalService>

    /**
     * Removes only the detail row; service rows and the requests row are left as they are.
     */
    @Query("DELETE FROM request_completion_details WHERE requestId = :requestId")
    abstract suspend fun deleteByRequestId(requestId: Long)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract suspend fun insertServices(services: List<RequestAdditionalService>)

    @Query("SELECT * FROM request_additional_services WHERE requestId = :requestId ORDER BY sortOrder ASC")
    abstract suspend fun getServices(requestId: Long): List<RequestAdditionalService>

    @Query("SELECT * FROM request_completion_details WHERE pendingSync = 1")
    abstract suspend fun getPendingDetails(): List<RequestCompletionDetail>

    @Transaction
    open suspend fun saveLocalCompletion(
        detail: RequestCompletionDetail,
        services: List<RequestAdditionalService>,
        completedAt: String
    ) {
        upsertDetail(detail)
        // Old services are deleted before the new ones go in, so any service the caller dropped
        // disappears. An empty list leaves the request with no services.
        deleteServices(detail.requestId)
        if (services.isNotEmpty()) insertServices(services)
        // The request becomes DONE with isSynced 0. A detail without workCompletedAt takes
        // completedAt, so in that case both columns end up holding the same value.
        updateLegacyRequestForLocalCompletion(
            requestId = detail.requestId,
            workMinutes = detail.confirmedWorkDurationMinutes,
            laborAmount = detail.laborAmount,
            pricingMode = detail.pricingMode,
            totalAmount = detail.finalAmount,
            status = RequestStatus.DONE,
            completedAt = completedAt,
            workCompletedAt = detail.workCompletedAt ?: completedAt
        )
    }

    @Transaction
    open suspend fun replaceFromServer(
        detail: RequestCompletionDetail,
        services: List<RequestAdditionalService>
    ) {
        // Server data is stored as already synced, whatever needsSync the caller passed.
        upsertDetail(detail.copy(needsSync = false))
        deleteServices(detail.requestId)
        if (services.isNotEmpty()) insertServices(services)
        // This update skips any request that has a pendingActionType, so a queued local action
        // keeps its values. The detail and services above are still replaced in that case.
        updateLegacyRequestFromServerCompletion(
            requestId = detail.requestId,
            workStartedAt = detail.workStartedAt,
            workCompletedAt = detail.workCompletedAt,
            workMinutes = detail.confirmedWorkDurationMinutes,
            laborAmount = detail.laborAmount,
            pricingMode = detail.pricingMode,
            totalAmount = detail.finalAmount,
            status = RequestStatus.DONE
        )
    }

    @Query("DELETE FROM request_additional_services WHERE requestId = :requestId")
    protected abstract suspend fun deleteServices(requestId: Long)

    /**
     * Overwrites completedAt unconditionally and sets isSynced to 0, unlike the server variant
     * below, which sets it to 1.
     */
    @Query(
        """
        UPDATE requests SET completedWorkDurationMinutes = :workMinutes,
            completedLaborAmount = :laborAmount,
            completion_pricing_mode = :pricingMode,
            completed_total_amount = :totalAmount,
            status = :status,
            completedAt = :completedAt,
            workCompletedAt = :workCompletedAt,
            isSynced = 0
        WHERE id = :requestId
        """
    )
    protected abstract suspend fun updateLegacyRequestForLocalCompletion(
        requestId: Long,
        workMinutes: Int,
        laborAmount: Double,
        pricingMode: String,
        totalAmount: Double,
        status: RequestStatus,
        completedAt: String,
        workCompletedAt: String
    )

    /**
     * COALESCE keeps the stored timestamp when the server sends null. For example, a null
     * workStartedAt leaves the column unchanged, while a non-null value overwrites it.
     */
    @Query(
        """
        UPDATE requests SET workStartedAt = COALESCE(:workStartedAt, workStartedAt),
            workCompletedAt = COALESCE(:workCompletedAt, workCompletedAt),
            completedWorkDurationMinutes = :workMinutes,
            completedLaborAmount = :laborAmount,
            completion_pricing_mode = :pricingMode,
            completed_total_amount = :totalAmount,
            status = :status,
            isSynced = 1,
            pendingActionType = NULL
        WHERE id = :requestId AND pendingActionType IS NULL
        """
    )
    protected abstract suspend fun updateLegacyRequestFromServerCompletion(
        requestId: Long,
        workStartedAt: String?,
        workCompletedAt: String?,
        workMinutes: Int,
        laborAmount: Double,
        pricingMode: String,
        totalAmount: Double,
        status: RequestStatus
    )

    /**
     * Returns ids of details flagged pendingSync plus details whose request waits on a
     * 'completion' action. A request with such an action but no detail row is not listed, since
     * the ids come from request_completion_details.
     */
    @Query(
        """
        SELECT requestId FROM request_completion_details
        WHERE pendingSync = 1 OR requestId IN (
            SELECT id FROM requests WHERE pendingActionType = 'completion'
        )
        """
    )
    abstract suspend fun getPendingRequestIds(): List<Long>
}
