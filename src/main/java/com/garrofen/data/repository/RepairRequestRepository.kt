/*
 * Keeps repair requests and drafts in local Room tables and reconciles them with the server. Local
 * edits pass through numbered and are flagged needsSync. syncPendingOne then pushes one row at a
 * time under pushMutex, creating, updating or deleting it on the server and writing the reply back
 * through fromServer and the DAO. syncWithServer first sends deletions, edits and completions,
 * then pages through the server list, skipping rows with unsent edits and hard-deleting synced
 * rows the server no longer returns. Completion details live in completionDao and are pushed only
 * once the request has a server id; several entry points return early unless UserSession reports
 * server mode.
 */
package com.garrofen.data.repository

import android.content.Context
import com.garrofen.data.api.ApiRepairRequest
import com.garrofen.data.api.ApiRequestCompletion
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.ApiService
import com.garrofen.data.api.CreateRequestBody
import com.garrofen.data.api.SaveRequestAdditionalServiceBody
import com.garrofen.data.api.SaveRequestCompletionBody
import com.garrofen.data.api.UpdateRequestBody
import com.garrofen.data.api.safeApiCall
import com.garrofen.data.dao.ClientVehicleDao
import com.garrofen.data.dao.RepairRequestDao
import com.garrofen.data.dao.RequestCompletionDao
import com.garrofen.data.db.Converters
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestAdditionalService
import com.garrofen.data.entity.RequestCompletionDetail
import com.garrofen.data.entity.RequestCompletionWithServices
import com.garrofen.data.entity.RequestStatus
import com.garrofen.util.ServerDataSyncHelper
import com.garrofen.util.UserSession
import java.time.LocalDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Заявки и черновики: локальная БД + синхронизация с сервером (эндпоинты requests).
 * Удаление мягкое (isDeleted); строка уходит из БД после удаления на сервере.
 */
class RepairRequestRepository(
    private val dao: RepairRequestDao,
    private val completionDao: RequestCompletionDao,
    private val vehicleDao: ClientVehicleDao
) {

    /** Все неудалённые заявки вместе с черновиками. */
    @get:JvmName("getAllWithDrafts")
    val allRequests: Flow<List<RepairRequest>> = dao.getAllForClientHistory()

    /**
     * Held by syncPendingOne so only one request push runs at a time; storePushed's comparison
     * against the current row relies on pushes not overlapping.
     */
    private val pushMutex = Mutex()

    fun getAllRequests(): Flow<List<RepairRequest>> = dao.getAllRequests()
    fun getDraftRequests(): Flow<List<RepairRequest>> = dao.getDraftsByCreatedAt()
    fun getAllByCreatedAt(): Flow<List<RepairRequest>> = dao.getAllByCreatedAt()
    fun getAllByScheduledDate(): Flow<List<RepairRequest>> = dao.getAllByScheduledDate()
    fun getByAssigneeOrUnassigned(phone: String) = dao.getByAssigneeOrUnassigned(phone)
    fun getByAssigneeOrUnassignedByNumber(phone: String) = dao.getByAssigneeOrUnassignedByNumber(phone)
    fun getByAssigneeOrUnassignedByScheduled(phone: String) = dao.getByAssigneeOrUnassignedByScheduled(phone)
    fun getRequestsByDate(date: String): Flow<List<RepairRequest>> = dao.getRequestsByDate(date)
    fun getUpcomingRequests(today: String, tomorrow: String) = dao.getUpcomingRequests(today, tomorrow)
    fun getBusyDates(): Flow<List<String>> = dao.getBusyDates()
    fun getBusyDatesByEmployee(phone: String): Flow<List<String>> = dao.getBusyDatesByEmployee(phone)

    suspend fun getById(id: Long): RepairRequest? = dao.getRequestById(id)
    /**
     * A missing row and a row never uploaded both give 0, which delete treats as nothing to remove
     * on the server.
     */
    suspend fun getServerIdByLocalId(localId: Long): Long = dao.getServerIdByLocalId(localId) ?: 0L
    suspend fun getLocalIdByServerId(serverId: Long): Long? = dao.getLocalIdByServerId(serverId)
    /**
     * Soft-deleted rows waiting for server removal are left out.
     */
    suspend fun getAllForMigration(): List<RepairRequest> = dao.getAllRequestsOnce().filter { !it.isDeleted }

    /**
     * Both counters are max + 1, with no rows counting as 0, so the first number is 1 and a
     * highest number of 41 gives 42.
     */
    suspend fun getNextRequestNumber(): Int = (dao.getMaxRequestNumber() ?: 0) + 1
    suspend fun getNextDraftNumber(): Int = (dao.getMaxDraftNumber() ?: 0) + 1

    /** Черновик получает draftNumber, заявка — requestNumber (и черновик, ставший заявкой, тоже). */
    private suspend fun numbered(r: RepairRequest): RepairRequest = when {
        // Only drafts take a draftNumber, and only once: a draft already numbered 5 is returned
        // unchanged.
        r.status == RequestStatus.DRAFT -> if (r.draftNumber == 0) r.copy(draftNumber = getNextDraftNumber()) else r
        // A non-draft without a requestNumber gets the next one. A draftNumber above 0 shows it
        // was a draft, so draftConvertedAt is set to now unless already present. For example,
        // draft 3 saved as PLANNED gets requestNumber = max + 1 and a conversion time.
        r.requestNumber == 0 -> r.copy(
            requestNumber = getNextRequestNumber(),
            draftConvertedAt = if (r.draftNumber > 0) r.draftConvertedAt ?: now() else r.draftConvertedAt
        )
        else -> r
    }

    /**
     * Every local insert is numbered and flagged needsSync, so the next push picks it up; the Long
     * is the new local id.
     */
    suspend fun insert(request: RepairRequest): Long = dao.insertRequest(numbered(request).copy(needsSync = true))

    suspend fun insertAndSync(request: RepairRequest, api: ApiService, ctx: Context, clientRepo: ClientRepository): Long {
        // The row is saved before any network call, so the local id is returned even when the push
        // fails or server mode is off.
        val id = insert(request)
        if (UserSession.isServerMode(ctx)) syncPendingById(id, api, ctx, clientRepo)
        return id
    }

    /**
     * Applies the same numbering and needsSync flag as insert, so a draft turned into a request
     * gets its requestNumber here.
     */
    suspend fun update(request: RepairRequest) = dao.updateRequest(numbered(request).copy(needsSync = true))

    /** completedAt: время завершения для DONE/CLOSED, время отмены для CANCELLED, иначе сбрасывается. */
    suspend fun updateStatus(id: Long, status: RequestStatus, at: String? = null) {
        // An unknown id is ignored.
        val r = dao.getRequestById(id) ?: return
        // For example, DONE sets completedAt to at or now. Moving back to IN_PROGRESS clears
        // completedAt but keeps the first workStartedAt, which is filled only while still null.
        update(r.copy(
            status = status,
            completedAt = if (status in setOf(RequestStatus.DONE, RequestStatus.CLOSED, RequestStatus.CANCELLED)) at ?: now() else null,
            workStartedAt = if (status == RequestStatus.IN_PROGRESS) r.workStartedAt ?: at ?: now() else r.workStartedAt
        ))
    }

    suspend fun updateActualCost(id: Long, cost: Double) {
        // Bypasses numbered: the cost is written directly, and markNeedsSync queues the row for
        // the next push.
        dao.updateActualCost(id, cost)
        dao.markNeedsSync(id)
    }

    suspend fun updateAssignedTo(id: Long, phone: String, name: String? = null) {
        // Without a name only the phone is written, through updateAssignedTo; with one, both are
        // written.
        if (name != null) dao.updateAssignedToWithName(id, phone, name) else dao.updateAssignedTo(id, phone)
        dao.markNeedsSync(id)
    }

    suspend fun updateSchedule(id: Long, date: String, time: String) {
        // Goes through update, so the change is numbered and flagged needsSync; an unknown id does
        // nothing.
        dao.getRequestById(id)?.let { update(it.copy(scheduledDate = date, scheduledTimeSlot = time)) }
    }

    /** Мягкое удаление: строка скрыта из списков и ждёт удаления на сервере; не выгруженная удаляется сразу. */
    suspend fun delete(request: RepairRequest) = request.requestId.let {
        // A server id of 0 means nothing exists on the server, so the row is removed at once.
        // Otherwise markDeleted leaves a tombstone that pushDelete later sends and then removes.
        if (getServerIdByLocalId(it) == 0L) dao.hardDelete(it) else dao.markDeleted(it)
    }

    /**
     * Removes the row without any server call, even if it has a server id.
     */
    suspend fun hardDeleteByLocalId(localId: Long) = dao.hardDelete(localId)

    // ── Завершение ───────────────────────────────────────────────────────────

    fun observeCompletion(requestId: Long): Flow<RequestCompletionWithServices?> = completionDao.observeByRequestId(requestId)

    suspend fun getCompletion(requestId: Long): RequestCompletionWithServices? = completionDao.getByRequestId(requestId)

    suspend fun completeRequestWithDetails(
        requestId: Long,
        workMinutes: Int,
        totalAmount: Double,
        additionalServices: List<Pair<String, Double>>,
        completedAt: String,
        workDurationPattern: String
    ) {
        // For an unknown request nothing is saved.
        val r = dao.getRequestById(requestId) ?: return
        val extra = additionalServices.sumOf { it.second }
        // Hourly labor is rate × minutes / 60, e.g. 1200 × 90 / 60 = 1800. Otherwise labor is the
        // estimate minus the hail-matrix part, floored at 0: estimate 10000 with matrix 4000 gives
        // 6000, and estimate 3000 with matrix 4000 gives 0.
        val labor = if (r.pricingMode == "hourly") r.hourlyRateRub * workMinutes / 60.0
            else (r.estimatedCost - r.hailMatrixAppliedTotal).coerceAtLeast(0.0)
        // The matrix part is added back, so a fixed-price request with no extras whose estimate
        // covers the matrix part gets a calculated total equal to its estimate.
        val calculated = labor + r.hailMatrixAppliedTotal + extra
        // finalAmount is the confirmed total. It counts as overridden only when it differs from
        // the calculated total by at least 0.01, so 6000 against 6000.004 is not overridden. The
        // pattern argument is stored as clientVersion, and needsSync = true queues the detail for
        // pushCompletion.
        val detail = RequestCompletionDetail(
            requestId = requestId, serverRequestId = r.serverId, pricingMode = r.pricingMode,
            workStartedAt = r.workStartedAt, workCompletedAt = completedAt,
            confirmedWorkDurationMinutes = workMinutes, hourlyRateRub = r.hourlyRateRub, laborAmount = labor,
            matrixAmount = r.hailMatrixAppliedTotal, additionalServicesAmount = extra,
            calculatedTotalAmount = calculated, finalAmount = totalAmount,
            finalAmountOverridden = kotlin.math.abs(totalAmount - calculated) >= 0.01,
            clientVersion = workDurationPattern, needsSync = true
        )
        // position keeps the order in which services were given, starting at 0.
        val services = additionalServices.mapIndexed { i, (name, price) ->
            RequestAdditionalService(requestId = requestId, name = name, price = price, position = i)
        }
        // The detail, its services and completedAt are saved together through completionDao.
        completionDao.saveLocalCompletion(detail, services, completedAt)
    }

    suspend fun refreshCompletionFromServer(requestId: Long, api: ApiService, ctx: Context) {
        if (!UserSession.isServerMode(ctx)) return
        // Offline mode, an unknown request or a request never uploaded returns before any network
        // call.
        val r = dao.getRequestById(requestId)?.takeIf { it.serverId != 0L } ?: return
        // Неотправленное локальное завершение не затираем.
        if (completionDao.getByRequestId(requestId)?.completion?.needsSync == true) return
        // Any failure or empty response leaves local data untouched, and a completion the server
        // reports as not persisted is ignored too.
        val c = (safeApiCall { fetchRequestCompletion(api, r) } as? ApiResult.Success)?.data?.completion ?: return
        if (c.persisted) storeCompletion(c, r)
    }

    suspend fun syncPendingCompletionById(requestId: Long, api: ApiService, ctx: Context, clientRepo: ClientRepository) {
        if (!UserSession.isServerMode(ctx)) return
        // The request is pushed first so it can obtain a server id, since pushCompletion gives up
        // while that id is still 0.
        syncPendingById(requestId, api, ctx, clientRepo)
        pushCompletion(requestId, api)
    }

    private suspend fun pushCompletion(requestId: Long, api: ApiService) {
        // Only a completion still flagged needsSync is sent.
        val local = completionDao.getByRequestId(requestId)?.takeIf { it.completion.needsSync } ?: return
        // A request without a server id, or one awaiting deletion, is skipped, and its completion
        // stays pending.
        val r = dao.getRequestById(requestId)?.takeIf { it.serverId != 0L && !it.isDeleted } ?: return
        val d = local.completion
        val body = SaveRequestCompletionBody(
            workDurationMinutes = d.confirmedWorkDurationMinutes,
            finalAmount = d.finalAmount,
            additionalServices = local.additionalServices.map { SaveRequestAdditionalServiceBody(it.name, it.price) },
            workCompletedAt = d.workCompletedAt,
            source = d.source,
            clientVersion = d.clientVersion
        )
        // On failure this returns early, and the completion stays flagged for the next sync.
        val res = safeApiCall { saveRequestCompletionResult(api, r, body) } as? ApiResult.Success ?: return
        // If the server echoes a completion, it replaces the local one; otherwise the local detail
        // is stored again with persistedOnServer = true.
        res.data.completion?.let { storeCompletion(it, r) }
            ?: completionDao.replaceFromServer(d.copy(persistedOnServer = true), local.additionalServices)
    }

    /**
     * Builds the local copy entirely from the server's values, keyed to the local request id; its
     * extra services take the server's ids and positions.
     */
    private suspend fun storeCompletion(c: ApiRequestCompletion, r: RepairRequest) = completionDao.replaceFromServer(
        RequestCompletionDetail(
            requestId = r.requestId, serverRequestId = r.serverId, persistedOnServer = c.persisted,
            pricingMode = c.pricingMode, workStartedAt = c.workStartedAt, workCompletedAt = c.workCompletedAt,
            trackedWorkDurationMinutes = c.trackedWorkDurationMinutes,
            confirmedWorkDurationMinutes = c.confirmedWorkDurationMinutes,
            workDurationOverridden = c.workDurationOverridden, hourlyRateRub = c.hourlyRateRub,
            laborAmount = c.laborAmount, matrixAmount = c.matrixAmount,
            additionalServicesAmount = c.additionalServicesAmount, calculatedTotalAmount = c.calculatedTotalAmount,
            finalAmount = c.finalAmount, finalAmountOverridden = c.finalAmountOverridden,
            completedByName = c.completedByName, updatedByName = c.updatedByName, source = c.source,
            clientVersion = c.clientVersion, serverCreatedAt = c.createdAt, serverUpdatedAt = c.updatedAt
        ),
        c.additionalServices.map {
            RequestAdditionalService(requestId = r.requestId, serverServiceId = it.serviceId, name = it.name, price = it.price, position = it.position)
        }
    )

    // ── Синхронизация ────────────────────────────────────────────────────────

    suspend fun buildCreateBody(r: RepairRequest, serverClientId: Long) = CreateRequestBody(
        clientId = serverClientId, carMake = r.carMake, clientVehicleId = serverVehicleId(r),
        vehicleCatalogEntryId = r.vehicleCatalogEntryId, vehicleMake = r.vehicleMake, vehicleModel = r.vehicleModel,
        vehicleYear = r.vehicleYear, vehicleBodyType = r.vehicleBodyType, vehicleDisplayName = r.vehicleDisplayName,
        damageDescription = r.damageDescription, scheduledDate = r.scheduledDate, scheduledTimeSlot = r.scheduledTimeSlot,
        scheduledStartAt = r.scheduledStartAt, scheduledEndAt = r.scheduledEndAt,
        plannedDurationMinutes = r.plannedDurationMinutes, estimatedCost = r.estimatedCost,
        hailMatrixAppliedTotal = r.hailMatrixAppliedTotal, source = r.source, selectedZoneIds = r.selectedZoneIds,
        bodyType = r.bodyType, assignedTo = r.assignedTo.ifBlank { null }, pricingMode = r.pricingMode,
        hourlyRateRub = r.hourlyRateRub, workDurationMinutes = r.workDurationMinutes, hourlyAmount = r.hourlyAmount,
        status = r.status.name, actualCost = r.actualCost, prepaymentAmount = r.prepaymentAmount,
        prepaymentDate = r.prepaymentDate, prepaymentMethod = r.prepaymentMethod, prepaymentNote = r.prepaymentNote,
        serviceTypeCode = r.serviceTypeCode, serviceTypeName = r.serviceTypeName, estimateMethod = r.estimateMethod,
        completedAt = r.completedAt
    )

    /**
     * Unlike the create body, assignedTo is sent as is, blank included, and clientId may be null;
     * both bodies send the vehicle only by its server id.
     */
    suspend fun buildUpdateBody(r: RepairRequest, serverClientId: Long?) = UpdateRequestBody(
        clientId = serverClientId, carMake = r.carMake, clientVehicleId = serverVehicleId(r),
        vehicleCatalogEntryId = r.vehicleCatalogEntryId, vehicleMake = r.vehicleMake, vehicleModel = r.vehicleModel,
        vehicleYear = r.vehicleYear, vehicleBodyType = r.vehicleBodyType, vehicleDisplayName = r.vehicleDisplayName,
        damageDescription = r.damageDescription, scheduledDate = r.scheduledDate, scheduledTimeSlot = r.scheduledTimeSlot,
        scheduledStartAt = r.scheduledStartAt, scheduledEndAt = r.scheduledEndAt,
        plannedDurationMinutes = r.plannedDurationMinutes, estimatedCost = r.estimatedCost,
        hailMatrixAppliedTotal = r.hailMatrixAppliedTotal, actualCost = r.actualCost,
        prepaymentAmount = r.prepaymentAmount, prepaymentDate = r.prepaymentDate,
        prepaymentMethod = r.prepaymentMethod, prepaymentNote = r.prepaymentNote, pricingMode = r.pricingMode,
        hourlyRateRub = r.hourlyRateRub, workDurationMinutes = r.workDurationMinutes, hourlyAmount = r.hourlyAmount,
        status = r.status.name, source = r.source, selectedZoneIds = r.selectedZoneIds, bodyType = r.bodyType,
        assignedTo = r.assignedTo, serviceTypeCode = r.serviceTypeCode, serviceTypeName = r.serviceTypeName,
        estimateMethod = r.estimateMethod, completedAt = r.completedAt
    )

    /**
     * Null when the request has no vehicle, the vehicle row is gone, or the vehicle has no server
     * id yet.
     */
    private suspend fun serverVehicleId(r: RepairRequest): Long? =
        r.clientVehicleId?.let { vehicleDao.getById(it)?.serverId }?.takeIf { it != 0L }

    /** Серверный id клиента; null — клиент ещё не выгружен. Черновик без клиента уходит с 0. */
    private suspend fun serverClientIdFor(r: RepairRequest, api: ApiService, ctx: Context, clientRepo: ClientRepository): Long? {
        // Uploads the client first if it is new, so its server id can be read back below.
        clientRepo.syncIfNew(r.clientId, api, ctx)
        val c = clientRepo.getById(r.clientId)
        val sid = c?.serverId ?: 0L
        // Returns the server id when known; 0 is allowed only for a draft whose client has no
        // pending changes. For example, a draft with a placeholder client (serverId 0, not
        // pending) gives 0, while a PLANNED request whose client is not uploaded gives null, and
        // pushOne leaves it pending.
        return sid.takeIf { it != 0L || (r.status == RequestStatus.DRAFT && c?.needsSync != true) }
    }

    /**
     * Отправки заявок идут по одной и вне главного потока: ответ на более старую отправку сверяется
     * со строкой после неё.
     */
    suspend fun syncPendingOne(req: RepairRequest, api: ApiService, ctx: Context, clientRepo: ClientRepository) =
        withContext(Dispatchers.IO) {
            // The row is re-read inside the lock, so the push sends its current state; a row
            // deleted in the meantime is skipped.
            pushMutex.withLock { dao.getRequestById(req.requestId)?.let { pushOne(it, api, ctx, clientRepo) } ?: Unit }
        }

    private suspend fun pushOne(req: RepairRequest, api: ApiService, ctx: Context, clientRepo: ClientRepository) {
        // Tombstones take the delete path and nothing else.
        if (req.isDeleted) return pushDelete(req, api)
        // Null means the client is not on the server yet; the row keeps needsSync and is retried
        // later.
        val serverClientId = serverClientIdFor(req, api, ctx, clientRepo) ?: return
        // With no server id yet the request is created; on failure the row stays pending with
        // serverId 0.
        if (req.serverId == 0L) {
            val res = safeApiCall { createServerRequestResult(api, this, req, serverClientId) }
            if (res is ApiResult.Success) storePushed(res.data.request, req, clientRepo)
            return
        }
        // A client id of 0 is sent as null; any error other than 404 or 403, and any other
        // failure, leaves the row pending.
        when (val res = safeApiCall { pushExistingRequestResult(api, req.serverId, this, req, serverClientId.takeIf { it != 0L }) }) {
            is ApiResult.Success -> storePushed(res.data.request, req, clientRepo)
            // На сервере заявки уже нет — убираем и локально.
            is ApiResult.Error -> if (res.code == 404) dao.hardDelete(req.requestId)
                // Изменение запрещено — возвращаем серверную версию.
                else if (res.code == 403) (safeApiCall { fetchServerSnapshotSecond(api, req.serverId) } as? ApiResult.Success)
                    ?.let { store(it.data.request, req.requestId, clientRepo) }
            else -> Unit
        }
    }

    /**
     * Ответ на отправку req; строка, изменённая после чтения, сохраняет свои значения (и серверный id,
     * если он уже есть) и ждёт отправки. Сверка и запись — одна транзакция после поиска клиента и авто.
     */
    private suspend fun storePushed(s: ApiRepairRequest, req: RepairRequest, clientRepo: ClientRepository) =
        dao.storePushedIfUnchanged(req, fromServer(s, req.requestId, clientRepo))

    suspend fun syncPendingById(id: Long, api: ApiService, ctx: Context, clientRepo: ClientRepository) {
        if (!UserSession.isServerMode(ctx)) return
        val r = dao.getRequestById(id) ?: return
        // Rows with unsent changes, no server copy or a pending deletion are pushed; a clean
        // synced row causes no call.
        if (r.needsSync || r.serverId == 0L || r.isDeleted) syncPendingOne(r, api, ctx, clientRepo)
    }

    private suspend fun pushDelete(r: RepairRequest, api: ApiService) {
        // A row never uploaded has nothing to delete remotely, so res stays null and the row is
        // removed.
        val res = if (r.serverId == 0L) null else safeApiCall { deleteRequestForSync(api, r) }
        // A 404 counts as already deleted; any other error keeps the tombstone for the next sync.
        if (res == null || res is ApiResult.Success || (res as? ApiResult.Error)?.code == 404) dao.hardDelete(r.requestId)
    }

    /** Автостарт: статус IN_PROGRESS на сервер. true — статус остался только локально. */
    suspend fun syncAutomaticStartStatusById(requestId: Long, api: ApiService, pushSync: Boolean): Boolean {
        // A missing row or one with no server id keeps the status local, so this returns true.
        val serverId = dao.getServerIdByLocalId(requestId) ?: 0L
        if (serverId == 0L) return true
        // A failed fetch also reports the status as local-only.
        val snap = (safeApiCall { fetchServerSnapshotFirst(api, serverId) } as? ApiResult.Success)?.data?.request ?: return true
        // На сервере статус уже сменили — его не перезаписываем.
        if (snap.status != RequestStatus.PLANNED.name) {
            // With pushSync the server's status is adopted locally and the row marked synced;
            // either way false is returned, since nothing local needs sending.
            if (pushSync) {
                dao.updateStatus(requestId, Converters().toRequestStatus(snap.status))
                dao.markSynced(requestId)
            }
            return false
        }
        // Only a request still PLANNED on the server is moved to IN_PROGRESS; a failed call
        // reports local-only.
        if (safeApiCall { updateRequestStatusInProgress(api, serverId) } !is ApiResult.Success) return true
        if (pushSync) dao.markSynced(requestId)
        return false
    }

    suspend fun fetchSingleFromServer(serverId: Long, api: ApiService, ctx: Context, clientRepo: ClientRepository): Boolean {
        if (!UserSession.isServerMode(ctx)) return false
        // Returns false when not in server mode or when the fetch fails.
        val s = (safeApiCall { fetchSingleRequestResult(api, serverId) } as? ApiResult.Success)?.data?.request ?: return false
        val localId = dao.getLocalIdByServerId(serverId)
        // A local row with unsent edits is not overwritten, and false is returned.
        if (localId != null && dao.getRequestById(localId)?.needsSync == true) return false
        // When localId is null the request is inserted as a new row.
        store(s, localId ?: 0L, clientRepo)
        return true
    }

    /**
     * Отправка удалений и изменений, затем загрузка всех заявок с сервера. Строки с неотправленными
     * изменениями не перезаписываются; синхронизированные строки, которых нет на сервере, удаляются.
     */
    suspend fun syncWithServer(api: ApiService, ctx: Context, clientRepo: ClientRepository, photoRepo: DamagePhotoRepository? = null) {
        if (!UserSession.isServerMode(ctx)) return
        // Deletions, then pending edits, then pending completions are sent before downloading, so
        // the download reflects local changes already applied on the server.
        dao.getPendingDeleted().forEach { pushDelete(it, api) }
        dao.getPendingSync().forEach { syncPendingOne(it, api, ctx, clientRepo) }
        completionDao.getPendingRequestIds().forEach { pushCompletion(it, api) }

        // Server ids returned by the download, used for the final prune.
        val seen = HashSet<Long>()
        var offset = 0
        while (true) {
            // A failed page returns at once and skips the prune, so a partial download never
            // deletes local rows.
            val page = (safeApiCall { api.getRequests(offset = offset) } as? ApiResult.Success)?.data ?: return
            for (s in page.requests) {
                seen += s.requestId
                val localId = dao.getLocalIdByServerId(s.requestId)
                // Rows with unsent local edits keep their local values.
                if (localId != null && dao.getRequestById(localId)?.needsSync == true) continue
                val id = store(s, localId ?: 0L, clientRepo)
                // Photos are fetched only for requests that are new on this device.
                if (localId == null) photoRepo?.downloadPhotosForRequest(s.requestId, id, api, ctx)
            }
            // Offsets advance by the page size: a total of 120 with pages of 50 reads offsets 0,
            // 50 and 100, then stops when the offset reaches 150. An empty page also ends the
            // loop.
            offset += page.requests.size
            if (page.requests.isEmpty() || offset >= page.total) break
        }
        // Synced rows the server no longer lists are removed; never-uploaded rows and rows with
        // pending edits are kept.
        dao.getAllRequestsOnce()
            .filter { it.serverId != 0L && !it.needsSync && it.serverId !in seen }
            .forEach { dao.hardDelete(it.requestId) }
    }

    /** Записывает серверную версию заявки в локальную строку localId (0 — новая строка). */
    private suspend fun store(s: ApiRepairRequest, localId: Long, clientRepo: ClientRepository): Long {
        // fromServer may create a client row before this write.
        val r = fromServer(s, localId, clientRepo)
        // UPDATE, не REPLACE: REPLACE удалил бы каскадом фото, работы и завершение заявки.
        return if (localId == 0L) dao.insertRequest(r) else localId.also { dao.updateRequest(r) }
    }

    private suspend fun fromServer(s: ApiRepairRequest, localId: Long, clientRepo: ClientRepository): RepairRequest {
        // A placeholder or missing client maps to the draft placeholder client; otherwise the
        // client is found or created from the snapshot's id, name, phone and car make.
        val clientId = if (s.clientIsDraftPlaceholder || s.clientId == 0L) clientRepo.getOrCreateDraftPlaceholderClient().clientId
            else clientRepo.getOrCreateFromServerSnapshot(s.clientId, s.clientName, s.clientPhone, s.carMake)
        // needsSync = false and serverId taken from the response mark the row as matching the
        // server. assignedTo prefers the phone, then assignedTo, then an empty string, and a
        // vehicle unknown locally gives a null clientVehicleId.
        return RepairRequest(
            requestId = localId, clientId = clientId, carMake = s.carMake,
            clientVehicleId = s.clientVehicleId?.let { vehicleDao.getLocalIdByServerId(it) },
            vehicleCatalogEntryId = s.vehicleCatalogEntryId, vehicleMake = s.vehicleMake, vehicleModel = s.vehicleModel,
            vehicleYear = s.vehicleYear, vehicleBodyType = s.vehicleBodyType, vehicleDisplayName = s.vehicleDisplayName,
            damageDescription = s.damageDescription, scheduledDate = s.scheduledDate, scheduledTimeSlot = s.scheduledTimeSlot,
            scheduledStartAt = s.scheduledStartAt, scheduledEndAt = s.scheduledEndAt,
            plannedDurationMinutes = s.plannedDurationMinutes, status = Converters().toRequestStatus(s.status),
            estimatedCost = s.estimatedCost, actualCost = s.actualCost, prepaymentAmount = s.prepaymentAmount,
            prepaymentDate = s.prepaymentDate, prepaymentMethod = s.prepaymentMethod, prepaymentNote = s.prepaymentNote,
            hailMatrixAppliedTotal = s.hailMatrixAppliedTotal, pricingMode = s.pricingMode, hourlyRateRub = s.hourlyRateRub,
            workStartedAt = s.workStartedAt, workCompletedAt = s.workCompletedAt,
            workDurationMinutes = s.workDurationMinutes, hourlyAmount = s.hourlyAmount, createdAt = s.createdAt,
            completedAt = s.completedAt, source = s.source, serviceTypeCode = s.serviceTypeCode,
            serviceTypeName = s.serviceTypeName, estimateMethod = s.estimateMethod, workItemsVersion = s.workItemsVersion,
            selectedZoneIds = s.selectedZoneIds, bodyType = s.bodyType, requestNumber = s.requestNumber,
            draftNumber = s.draftNumber, draftConvertedAt = s.draftConvertedAt,
            assignedTo = s.assignedToPhone ?: s.assignedTo ?: "", assignedToName = s.assignedToName ?: "",
            serverId = s.requestId, needsSync = false
        )
    }

    /**
     * Local wall-clock time in the ServerDataSyncHelper.tsFmt format; it fills draftConvertedAt,
     * completedAt and workStartedAt when no time is given.
     */
    private fun now(): String = LocalDateTime.now().format(ServerDataSyncHelper.tsFmt)
}
