/*
 * Serves the reads and writes of repair requests in the Room table repair_requests. List queries
 * hide soft-deleted rows (isDeleted = 1). Many of them take an employee phone and either add
 * unassigned rows to that employee's rows or return only that employee's rows, and the history
 * queries also drop drafts. The field-editing UPDATE methods set isNeedsSync = 1, which
 * getPendingSync reads to pick rows to send. markSynced and markSyncedWithServerId clear that
 * flag, and storePushedIfUnchanged decides whether a server reply may overwrite the local row.
 */
package com.garrofen.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestStatus
import kotlinx.coroutines.flow.Flow

/**
 * Dates and times are String columns, so ranges, ordering and MAX compare them as text unless CAST
 * is applied. Rows are hidden by setting isDeleted rather than removed, except in hardDelete and
 * deleteCompletelyEmptyPendingDrafts.
 */
@Dao
interface RepairRequestDao {

    // ---- Выборки для списков ----
    @Query("SELECT * FROM repair_requests WHERE isDeleted = 0 ORDER BY isOrder DESC, scheduledDate DESC, scheduledTime DESC")
    fun getAllRequests(): Flow<List<RepairRequest>>

    /**
     * Active rows of one client, with isOrder rows placed before the others and then the newest
     * date first.
     */
    @Query("SELECT * FROM repair_requests WHERE clientId = :clientId AND isDeleted = 0 ORDER BY isOrder DESC, scheduledDate DESC")
    fun getRequestsByClient(clientId: Long): Flow<List<RepairRequest>>

    // Однократная загрузка всех заявок
    @Query("SELECT * FROM repair_requests WHERE isDeleted = 0")
    suspend fun getAllRequestsOnce(): List<RepairRequest>

    /**
     * The day list leaves out canceled and soft-deleted rows. Ascending isOrder puts rows without
     * the flag first, then sorts by time of day.
     */
    @Query("SELECT * FROM repair_requests WHERE scheduledDate = :date AND status != 'CANCELED' AND isDeleted = 0 ORDER BY isOrder ASC, scheduledTime ASC")
    fun getRequestsByDate(date: String): Flow<List<RepairRequest>>

    /**
     * Same day list for one employee, also showing rows with no assignee. A request assigned to
     * another phone is hidden.
     */
    @Query("SELECT * FROM repair_requests WHERE scheduledDate = :date AND status != 'CANCELED' AND isDeleted = 0 AND (assignedTo = :phone OR assignedTo IS NULL) ORDER BY isOrder ASC, scheduledTime ASC")
    fun getRequestsByDateFiltered(date: String, phone: String): Flow<List<RepairRequest>>

    /**
     * Each date that has at least one active request, returned once as the stored string.
     */
    @Query("SELECT DISTINCT scheduledDate FROM repair_requests WHERE status != 'CANCELED' AND isDeleted = 0 ORDER BY scheduledDate ASC")
    fun getBusyDates(): Flow<List<String>>

    /**
     * Per-employee form of getBusyDates, where unassigned requests still mark a date as busy.
     */
    @Query("SELECT DISTINCT scheduledDate FROM repair_requests WHERE status != 'CANCELED' AND isDeleted = 0 AND (assignedTo = :phone OR assignedTo IS NULL) ORDER BY scheduledDate ASC")
    fun getBusyDatesByEmployee(phone: String): Flow<List<String>>

    /**
     * Returns the time of every active request on the date across all employees. There is no
     * DISTINCT, so two requests in one slot give that slot twice.
     */
    @Query("SELECT scheduledTime FROM repair_requests WHERE scheduledDate = :date AND status != 'CANCELED' AND isDeleted = 0")
    suspend fun getBusySlots(date: String): List<String>

    // Заявки назначенного сотрудника + общие (сначала активные, потом завершённые)
    @Query("SELECT * FROM repair_requests WHERE (assignedTo = :phone OR assignedTo IS NULL) AND isDeleted = 0 ORDER BY CASE WHEN status IN ('DONE','MATRIX_OUTPUT_DONE','COMPLETED') THEN 1 ELSE 0 END ASC, scheduledDate DESC")
    fun getByAssigneeOrUnassigned(phone: String): Flow<List<RepairRequest>>

    // Мои заявки — только назначенные на этого сотрудника
    @Query("SELECT * FROM repair_requests WHERE assignedTo = :phone AND isDeleted = 0 ORDER BY CASE WHEN status IN ('DONE','MATRIX_OUTPUT_DONE','COMPLETED') THEN 1 ELSE 0 END ASC, scheduledDate DESC")
    fun getByAssignee(phone: String): Flow<List<RepairRequest>>

    // Все заявки, без фильтра по сотруднику
    @Query("SELECT * FROM repair_requests WHERE isDeleted = 0 ORDER BY scheduledDate DESC, scheduledTime DESC")
    fun getAllForClientHistory(): Flow<List<RepairRequest>>

    /**
     * One-shot snapshot with the same filter and order as getAllForClientHistory.
     */
    @Query("SELECT * FROM repair_requests WHERE isDeleted = 0 ORDER BY scheduledDate DESC, scheduledTime DESC")
    suspend fun getAllForClientHistoryOnce(): List<RepairRequest>

    // Ближайшие заявки
    @Query("SELECT * FROM repair_requests WHERE scheduledDate BETWEEN :today AND :tomorrow AND status != 'COMPLETED' AND isDeleted = 0 ORDER BY scheduledDate, scheduledTime")
    fun getUpcomingRequests(today: String, tomorrow: String): Flow<List<RepairRequest>>

    // ---- Выборки для истории заказов (сортировка по дате создания) ----
    // Внутри одной даты создания — по id, новые сверху.
    @Query("SELECT * FROM repair_requests WHERE isDeleted = 0 AND isDraft = 0 ORDER BY createdAt DESC, id DESC")
    fun getAllByCreatedAt(): Flow<List<RepairRequest>>

    // Черновики по дате создания
    @Query("SELECT * FROM repair_requests WHERE isDeleted = 0 AND isDraft = 1 ORDER BY createdAt DESC, id DESC")
    fun getDraftsByCreatedAt(): Flow<List<RepairRequest>>

    // История — по запланированной дате (scheduledDate)
    @Query("SELECT * FROM repair_requests WHERE isDeleted = 0 AND isDraft = 0 ORDER BY scheduledDate DESC, scheduledTime DESC")
    fun getAllByScheduledDate(): Flow<List<RepairRequest>>

    /**
     * Scheduled-date history for one employee plus unassigned requests, with drafts excluded.
     */
    @Query("SELECT * FROM repair_requests WHERE (assignedTo = :phone OR assignedTo IS NULL) AND isDeleted = 0 AND isDraft = 0 ORDER BY scheduledDate DESC, scheduledTime DESC")
    fun getByAssigneeOrUnassignedByScheduled(phone: String): Flow<List<RepairRequest>>

    /**
     * Scheduled-date history of this employee's requests only, with drafts excluded.
     */
    @Query("SELECT * FROM repair_requests WHERE assignedTo = :phone AND isDeleted = 0 AND isDraft = 0 ORDER BY scheduledDate DESC, scheduledTime DESC")
    fun getByAssigneeByScheduled(phone: String): Flow<List<RepairRequest>>

    // История — по дате завершения (completedAt)
    @Query("SELECT * FROM repair_requests WHERE isDeleted = 0 AND isDraft = 0 ORDER BY completedAt DESC, id DESC")
    fun getAllByCompletedAt(): Flow<List<RepairRequest>>

    /**
     * Same rows as getByAssigneeOrUnassignedByScheduled, ordered by completedAt. The id breaks
     * ties, so rows sharing a completion time keep a fixed order.
     */
    @Query("SELECT * FROM repair_requests WHERE (assignedTo = :phone OR assignedTo IS NULL) AND isDeleted = 0 AND isDraft = 0 ORDER BY completedAt DESC, id DESC")
    fun getByAssigneeOrUnassignedByCompleted(phone: String): Flow<List<RepairRequest>>

    /**
     * This employee's requests only, ordered by completedAt and then newest id.
     */
    @Query("SELECT * FROM repair_requests WHERE assignedTo = :phone AND isDeleted = 0 AND isDraft = 0 ORDER BY completedAt DESC, id DESC")
    fun getByAssigneeByCompleted(phone: String): Flow<List<RepairRequest>>

    // История — по номеру заказа как числу; заявки без номера в конце
    @Query("SELECT * FROM repair_requests WHERE (assignedTo = :phone OR assignedTo IS NULL) AND isDeleted = 0 AND isDraft = 0 ORDER BY (newRequestNumber = '') ASC, CAST(newRequestNumber AS INTEGER) DESC, id DESC")
    fun getByAssigneeOrUnassignedByNumber(phone: String): Flow<List<RepairRequest>>

    // Одна заявка по ID
    @Query("SELECT * FROM repair_requests WHERE id = :id")
    suspend fun getRequestById(id: Long): RepairRequest?

    // Конфликтующая заявка в том же слоте. Если assignedTo задан — учитываются только
    // заявки этого сотрудника, если null — любые.
    @Query("SELECT * FROM repair_requests WHERE scheduledDate = :date AND scheduledTime = :timeSlot AND status != 'CANCELED' AND isDeleted = 0 AND id != :excludeId AND (:assignedTo IS NULL OR assignedTo = :assignedTo) LIMIT 1")
    suspend fun getConflictingRequest(date: String, timeSlot: String, assignedTo: String? = null, excludeId: Long = -1L): RepairRequest?

    // Все активные заявки на дату для планирования; при заданном assignedTo — только этого сотрудника.
    @Query("SELECT * FROM repair_requests " +
           "WHERE scheduledDate = :date AND status != 'CANCELED' AND isDeleted = 0 AND id != :excludeId " +
           "AND (:assignedTo IS NULL OR assignedTo = :assignedTo) " +
           "ORDER BY scheduledTime ASC")
    /**
     * With assignedTo = null the first OR is true, so every employee's requests on the date are
     * returned. With a phone, unassigned rows are left out because NULL = phone is never true. The
     * default excludeId of -1 removes nothing unless a row has id -1. Passing the id of the
     * request being edited keeps it from appearing as its own candidate.
     */
    suspend fun getPlanningCandidates(date: String, assignedTo: String? = null, excludeId: Long = -1L): List<RepairRequest>

    // Максимальный номер заказа. newRequestNumber хранится как TEXT, поэтому сравниваем как число.
    @Query("SELECT MAX(CAST(newRequestNumber AS INTEGER)) FROM repair_requests WHERE newRequestNumber != ''")
    suspend fun getMaxRequestNumber(): Int?

    // Локальный id по серверному id и обратно.
    @Query("SELECT id FROM repair_requests WHERE serverId = :serverId ORDER BY id DESC LIMIT 1")
    suspend fun getLocalIdByServerId(serverId: Long): Long?

    @Query("SELECT serverId FROM repair_requests WHERE id = :localId")
    suspend fun getServerIdByLocalId(localId: Long): Long?

    // Завершение почасовой заявки: время работы, суммы, статус и дата завершения.
    @Query("UPDATE repair_requests SET status = :status, workMinutes = :workMinutes, laborAmount = :laborAmount, totalAmount = :totalAmount, isNeedsSync = 1, updatedAt = :completedAt, completedAt = :completedAt WHERE id = :id")
    suspend fun completeHourlyRequest(id: Long, workMinutes: Int, laborAmount: Double, totalAmount: Double, status: RequestStatus, completedAt: String)

    // Удаляет несинхронизированные черновики, в которых не заполнено ни одно поле.
    @Query("DELETE FROM repair_requests WHERE isDraft = 1 AND isNeedsSync = 1 AND (workDate IS NULL OR workDate = '') AND (startTime IS NULL OR startTime = '') AND (endTime IS NULL OR endTime = '') AND (receiptPaymentType IS NULL OR receiptPaymentType = '') AND (workCompletionStatus IS NULL OR workCompletionStatus = '') AND (workDescription IS NULL OR workDescription = '') AND (workMinutes IS NULL OR workMinutes = 0) AND (hourlyRate IS NULL OR hourlyRate = 0.0) AND (machineBrand IS NULL OR machineBrand = '') AND (paidPhone IS NULL OR paidPhone = '') AND (freePhone IS NULL OR freePhone = '') AND (machinePower IS NULL OR machinePower = '') AND (currentHours IS NULL OR currentHours = '') AND (currentSpeed IS NULL OR currentSpeed = '') AND (fuelGoodConsumption IS NULL OR fuelGoodConsumption = '') AND (fuelBadConsumption IS NULL OR fuelBadConsumption = '') AND (fuelPercentage IS NULL OR fuelPercentage = '') AND (thermometerWater IS NULL OR thermometerWater = '') AND (thermometerOil IS NULL OR thermometerOil = '') AND (thermometerTransmission IS NULL OR thermometerTransmission = '') AND (antifreezeType IS NULL OR antifreezeType = '') AND (nitroPuncture IS NULL OR nitroPuncture = '') AND (oilAnalysisComplaint IS NULL OR oilAnalysisComplaint = '') AND (electricalMeasurementType IS NULL OR electricalMeasurementType = '') AND (electricalMeasurementVoltage IS NULL OR electricalMeasurementVoltage = '') AND (electricalMeasurementRating IS NULL OR electricalMeasurementRating = '') AND (deliveryDispatcherName IS NULL OR deliveryDispatcherName = '') AND (deliveryDriverName IS NULL OR deliveryDriverName = '') AND (deliveryDriverPhone IS NULL OR deliveryDriverPhone = '') AND (deliveryMachinePickup IS NULL OR deliveryMachinePickup = '') AND (deliverySource IS NULL OR deliverySource = '') AND (deliveryDestination IS NULL OR deliveryDestination = '') AND (deliveryPhone IS NULL OR deliveryPhone = '') AND (deliveryContact IS NULL OR deliveryContact = '') AND (deliveryStartTime IS NULL OR deliveryStartTime = '') AND (deliveryCompletionStatus IS NULL OR deliveryCompletionStatus = '') AND (haasCylinder IS NULL OR haasCylinder = '') AND (haasRiddingStartTime IS NULL OR haasRiddingStartTime = '') AND (haasRiddingSpeed IS NULL OR haasRiddingSpeed = '') AND (haasRiddingEndTime IS NULL OR haasRiddingEndTime = '') AND (haasStandStartTime IS NULL OR haasStandStartTime = '') AND (haasStandFuelConsumption IS NULL OR haasStandFuelConsumption = '') AND (haasStandLoadPower IS NULL OR haasStandLoadPower = '') AND (haasStandEndTime IS NULL OR haasStandEndTime = '') AND (matrixPlate IS NULL OR matrixPlate = '') AND (matrixStandHours IS NULL OR matrixStandHours = '') AND (matrixFuelConsumption IS NULL OR matrixFuelConsumption = '') AND (matrixClientContact IS NULL OR matrixClientContact = '') AND (matrixComplaint IS NULL OR matrixComplaint = '') AND (matrixTirePressure IS NULL OR matrixTirePressure = '') AND (diagnosticsVolume IS NULL OR diagnosticsVolume = '') AND (diagnosticsCarId IS NULL OR diagnosticsCarId = '') AND (diagnosticsReason IS NULL OR diagnosticsReason = '') AND (diagnosticsTripMinutes IS NULL OR diagnosticsTripMinutes = 0) AND (diagnosticsPreliminaryCost IS NULL OR diagnosticsPreliminaryCost = 0.0) AND (newDraftNumber IS NULL OR newDraftNumber = 0) AND (newRequestNumber IS NULL OR newRequestNumber = '')")
    /**
     * Room returns the number of rows deleted, 0 when none qualify. A row goes only if it is a
     * draft still flagged isNeedsSync = 1 and every listed column is NULL, an empty string or
     * zero, so one filled field such as machineBrand keeps the whole draft. A column missing from
     * this WHERE clause does not protect a draft whose only filled field is that column.
     */
    suspend fun deleteCompletelyEmptyPendingDrafts(): Int

    /**
     * Returns the row id of the inserted row. With REPLACE, a row that collides on the primary key
     * or a unique index is deleted and a new one is inserted, so every column takes the values of
     * request.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRequest(request: RepairRequest): Long

    /**
     * Finds the stored row by primary key and overwrites all its columns. If no row has that key,
     * nothing is written and no error is raised.
     */
    @Update
    suspend fun updateRequest(request: RepairRequest)

    /**
     * Writes the server's row for a pushed request if the stored row is still the one pushed; a row changed
     * since keeps its values (and server id, if it has one) and stays pending. The check and the write are one transaction.
     */
    @Transaction
    suspend fun storePushedIfUnchanged(pushed: RepairRequest, server: RepairRequest) {
        // If the row no longer exists, the server reply is dropped and nothing is written.
        val now = getRequestById(pushed.requestId) ?: return
        // When the current row equals pushed, the server row is written whole. Otherwise the local
        // values stay, needsSync is set true and only serverId may change. Example: a local
        // serverId of 0 with a server serverId of 57 stores 57, while a local serverId of 12 stays
        // 12.
        updateRequest(if (now == pushed) server else now.copy(serverId = now.serverId.takeIf { it != 0L } ?: server.serverId, needsSync = true))
    }

    /**
     * Besides status, this writes a fresh random 32-character hex string to updatedAt, so each
     * call leaves a different value there, and it flags the row for sync.
     */
    @Query("UPDATE repair_requests SET status = :status, isNeedsSync = 1, updatedAt = lower(hex(randomblob(16))) WHERE id = :id")
    suspend fun updateStatus(id: Long, status: RequestStatus)

    /**
     * A null phone clears the assignment, so the request shows up in the queries that include
     * assignedTo IS NULL. assignedToName is left unchanged.
     */
    @Query("UPDATE repair_requests SET assignedTo = :phone, isNeedsSync = 1, updatedAt = lower(hex(randomblob(16))) WHERE id = :id")
    suspend fun updateAssignedTo(id: Long, phone: String?)

    // Назначить сотрудника по телефону вместе с его именем.
    @Query("UPDATE repair_requests SET assignedTo = :phone, assignedToName = :name, " +
           "isNeedsSync = 1, updatedAt = lower(hex(randomblob(16))) WHERE id = :id")
    /**
     * Writes phone and display name in one statement. Unlike updateAssignedTo, the phone here
     * cannot be null.
     */
    suspend fun updateAssignedToWithName(id: Long, phone: String, name: String)

    /**
     * Changes actualCost only. totalAmount and laborAmount stay as they were, unlike in
     * completeHourlyRequest.
     */
    @Query("UPDATE repair_requests SET actualCost = :cost, isNeedsSync = 1, updatedAt = lower(hex(randomblob(16))) WHERE id = :id")
    suspend fun updateActualCost(id: Long, cost: Double)

    /**
     * Takes a non-null completion time and also replaces updatedAt with a random token, whereas
     * updateCompletedAtNullable keeps updatedAt.
     */
    @Query("UPDATE repair_requests SET completedAt = :completedAt, isNeedsSync = 1, updatedAt = lower(hex(randomblob(16))) WHERE id = :id")
    suspend fun updateCompletedAt(id: Long, completedAt: String)

    // Задать или сбросить completedAt (допускается null); updatedAt не трогаем.
    @Query("UPDATE repair_requests SET completedAt = :completedAt, isNeedsSync = 1 WHERE id = :id")
    suspend fun updateCompletedAtNullable(id: Long, completedAt: String?)

    /**
     * Returns null when no row passes the filter, because MAX over no rows gives NULL. CAST makes
     * the values compare as integers.
     */
    @Query("SELECT MAX(CAST(newDraftNumber AS INTEGER)) FROM repair_requests WHERE newDraftNumber != ''")
    suspend fun getMaxDraftNumber(): Int?

    // В корзину: помечаем удалённой и отменённой, требует синхронизации
    @Query("UPDATE repair_requests SET isDeleted = 1, status = 'CANCELLED', isNeedsSync = 1, updatedAt = lower(hex(randomblob(16))) WHERE id = :id")
    suspend fun markDeleted(id: Long)

    // Пометить заявку как требующую синхронизации
    @Query("UPDATE repair_requests SET isNeedsSync = 1 WHERE id = :id")
    suspend fun markNeedsSync(id: Long)

    /**
     * Same REPLACE behavior as insertRequest without returning the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(request: RepairRequest)

    /**
     * List form of upsert, with rows written in list order. A later element with the same key
     * replaces an earlier one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(requests: List<RepairRequest>)

    // Пометить синхронизировано
    @Query("UPDATE repair_requests SET isNeedsSync = 0, isSynced = 1 WHERE id = :id")
    suspend fun markSynced(id: Long)

    // Пометить синхронизировано и сохранить серверный id
    @Query("UPDATE repair_requests SET isNeedsSync = 0, isSynced = 1, serverId = :serverId WHERE id = :id")
    suspend fun markSyncedWithServerId(id: Long, serverId: Long)

    // Заявки, ожидающие синхронизации. Удалённые берутся, только если это черновик или у заявки
    // есть неотправленные фото. Сначала идут заявки без серверного id (serverId = 0).
    @Query("SELECT * FROM repair_requests WHERE (isNeedsSync = 1 OR isDraft = 1) AND (isDeleted = 0 OR isDraft = 1 OR EXISTS(SELECT 1 FROM pending_photos WHERE pending_photos.requestId = repair_requests.id)) ORDER BY CASE WHEN serverId = 0 THEN 0 ELSE 1 END, isDraft ASC, id ASC")
    suspend fun getPendingSync(): List<RepairRequest>

    // Удалённые заявки, которые надо удалить и на сервере
    @Query("SELECT * FROM repair_requests WHERE isDeleted = 1 AND serverId > 0")
    suspend fun getPendingDeleted(): List<RepairRequest>

    // Полное удаление
    @Query("DELETE FROM repair_requests WHERE id = :id")
    suspend fun hardDelete(id: Long)
}
