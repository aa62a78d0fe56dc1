/*
 * Backs the detail screen for one repair request: `loadRequest` sets a request id, and every
 * exposed LiveData stream (request, client, photos, history, completion) is derived from that id
 * through `switchMap`, so all of them stay empty until it is called. User actions first write
 * through the local repositories and log a history event. Then, only when an `Application` was
 * supplied and the session is in server mode, they push the change to the server through
 * `ApiClient`. Photo uploads first go through `ensureRequestServerId` so the parent request has a
 * server id. Planning queries need the app to be a `PDRApplication` and otherwise return fixed
 * defaults.
 */
package com.garrofen.ui.detail

import android.app.Application
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.garrofen.PDRApplication
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.ApiService
import com.garrofen.data.api.safeApiCall
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.DamagePhoto
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestCompletionWithServices
import com.garrofen.data.entity.RequestHistoryEvent
import com.garrofen.data.entity.RequestStatus
import com.garrofen.data.repository.ClientRepository
import com.garrofen.data.repository.DamagePhotoRepository
import com.garrofen.data.repository.PlanningAvailabilityInfo
import com.garrofen.data.repository.RepairRequestRepository
import com.garrofen.data.repository.RequestHistoryRepository
import com.garrofen.data.repository.WorkloadDaySchedule
import com.garrofen.data.repository.WorkloadPlanningRepository
import com.garrofen.util.PhoneUtils
import com.garrofen.util.PhotoFileHelper
import com.garrofen.util.UserSession
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import kotlin.Pair
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The repositories are injected by the caller; when `app` is null, every server sync path and
 * planning lookup returns early and only local work is done.
 */
class DetailViewModel(
    internal val requestRepo: RepairRequestRepository,
    internal val clientRepo: ClientRepository,
    internal val photoRepo: DamagePhotoRepository,
    internal val historyRepo: RequestHistoryRepository,
    internal val app: Application? = null
) : ViewModel() {

    /**
     * Sole input of all derived streams; setting a new value makes each `switchMap` drop its old
     * source and observe the new id.
     */
    private val requestIdLiveData = MutableLiveData<Long>()

    /**
     * Observes the whole request list and picks the matching entry, so it emits null when no
     * request has this id, for example after a delete.
     */
    val request: LiveData<RepairRequest?> = requestIdLiveData.switchMap { id ->
        requestRepo.allRequests.asLiveData().map { list ->
            list.firstOrNull { it.requestId == id }
        }
    }

    /**
     * Runs a fresh one-shot client lookup on every request emission; a null request yields a null
     * client instead of a lookup.
     */
    val client: LiveData<Client?> = request.switchMap { req ->
        liveData { emit(req?.let { clientRepo.getById(it.clientId) }) }
    }

    val photos: LiveData<List<DamagePhoto>> = requestIdLiveData.switchMap { id ->
        photoRepo.getPhotosForRequest(id).asLiveData()
    }

    val history: LiveData<List<RequestHistoryEvent>> = requestIdLiveData.switchMap { id ->
        historyRepo.getHistory(id).asLiveData()
    }

    val completion: LiveData<RequestCompletionWithServices?> = requestIdLiveData.switchMap { id ->
        requestRepo.observeCompletion(id).asLiveData()
    }

    /**
     * The id is set before any server check, so the local streams start even offline; the server
     * refresh of the completion runs in the background and `loadRequest` does not wait for it.
     */
    fun loadRequest(id: Long) {
        requestIdLiveData.value = id
        val application = app ?: return
        if (!UserSession.isServerMode(application)) return
        viewModelScope.launch {
            val api = ApiClient.get(application)
            requestRepo.refreshCompletionFromServer(id, api, application)
        }
    }

    /**
     * Returns null when no request has been loaded. In server mode it refreshes from the server
     * before reading, so the snapshot is taken after that refresh has finished.
     */
    suspend fun getCompletionSnapshot(): RequestCompletionWithServices? {
        val requestId = requestIdLiveData.value ?: return null
        val application = app
        if (application != null && UserSession.isServerMode(application)) {
            val api = ApiClient.get(application)
            requestRepo.refreshCompletionFromServer(requestId, api, application)
        }
        return requestRepo.getCompletion(requestId)
    }

    fun updateStatus(status: RequestStatus) {
        val id = requestIdLiveData.value ?: return
        val req = request.value
        // Captured before the coroutine starts, so the history entry records the status shown at
        // tap time; it is empty when the request has not emitted yet.
        val fromDisplayName = req?.status?.displayName ?: ""
        // DONE/CLOSED get the completion time, CANCELLED the cancel time, as the requests list sets them.
        val at = when (status) {
            RequestStatus.DONE, RequestStatus.CLOSED -> completionTimestampFor(req)
            RequestStatus.CANCELLED -> java.time.Instant.now().toString()
            else -> null
        }
        // The status is stored first, then the history entry, then the server sync, so the sync
        // runs after the status change is written.
        viewModelScope.launch {
            requestRepo.updateStatus(id, status, at)
            historyRepo.logStatusChange(id, fromDisplayName, status.displayName)
            autoSync(id)
        }
    }

    /**
     * The default takes the loaded id or 0, and the next line treats 0 as "use the loaded id",
     * returning when none is set.
     */
    fun syncPhotos(localId: Long = requestIdLiveData.value ?: 0L) {
        val id = if (localId != 0L) localId else (requestIdLiveData.value ?: return)
        val application = app ?: return
        if (!UserSession.isServerMode(application)) return
        viewModelScope.launch {
            val api = ApiClient.get(application)
            ensureRequestServerId(id, api, application)
            // The lambda lets the photo repository map each pending photo's local request id to
            // its server id, which is why the server id is made sure of first.
            photoRepo.uploadPendingPhotos(api, application) { localRequestId ->
                requestRepo.getServerIdByLocalId(localRequestId)
            }
        }
    }

    /** Ensures the parent request has a serverId before uploading photos.
     *  Pushes PENDING requests upstream first, then pulls any unsynced server
     *  ones, and finally re-checks the DB. Returns 0 if all sync attempts fail.
     */
    internal suspend fun ensureRequestServerId(
        localId: Long,
        api: ApiService,
        ctx: Context,
    ): Long {
        // A missing server id (null) and 0 both mean the request is not known to the server yet.
        var serverId = requestRepo.getServerIdByLocalId(localId) ?: 0L
        if (serverId != 0L) return serverId

        // Step 1: push the local PENDING request to the server, which assigns serverId.
        requestRepo.syncPendingById(localId, api, ctx, clientRepo)
        serverId = requestRepo.getServerIdByLocalId(localId) ?: 0L
        if (serverId != 0L) return serverId

        // Step 2: as a fallback, pull from server.
        requestRepo.syncWithServer(api, ctx, clientRepo, photoRepo)
        // Still 0 here when neither the push nor the pull produced a server id; the callers in
        // this class do not use the return value.
        return requestRepo.getServerIdByLocalId(localId) ?: 0L
    }

    /**
     * Picks the completion date. Example: scheduled on the 3rd, created on the 5th, completed on
     * the 10th gives the 3rd. Any other combination, including unparsable dates, gives today.
     */
    private fun completionTimestampFor(req: RepairRequest?): String {
        val today = LocalDate.now()
        // `take(10)` keeps only the `yyyy-MM-dd` prefix, so full timestamps parse as dates; a
        // parse failure becomes null instead of throwing.
        val scheduled = req?.scheduledDate?.take(10)?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
        val created = req?.createdAt?.take(10)?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
        // A past scheduled date is used only when the request was created after it
        val date = if (scheduled != null && scheduled.isBefore(today) && created != null && created.isAfter(scheduled)) {
            scheduled
        } else {
            today
        }
        // The chosen date gets the current local clock time in the system zone and is returned as
        // an ISO-8601 UTC instant string.
        return date.atTime(LocalTime.now()).atZone(ZoneId.systemDefault()).toInstant().toString()
    }

    /**
     * Fire-and-forget push of this request's pending completion; it does nothing offline or
     * without an app.
     */
    internal fun autoSync(requestId: Long) {
        val application = app ?: return
        if (!UserSession.isServerMode(application)) return
        viewModelScope.launch {
            val api = ApiClient.get(application)
            requestRepo.syncPendingCompletionById(requestId, api, application, clientRepo)
        }
    }

    /**
     * Uses 0.0 as the estimated cost in the cost history entry when the request has not been
     * loaded.
     */
    fun completeWithActualCost(actualCost: Double) {
        val id = requestIdLiveData.value ?: return
        val req = request.value
        val fromDisplayName = req?.status?.displayName ?: ""
        val estimatedCost = req?.estimatedCost ?: 0.0
        val completedAt = completionTimestampFor(req)
        viewModelScope.launch {
            // The actual cost is written before the status becomes DONE, and both are written
            // before the sync that sends them.
            requestRepo.updateActualCost(id, actualCost)
            requestRepo.updateStatus(id, RequestStatus.DONE, completedAt)
            historyRepo.logStatusChange(id, fromDisplayName, RequestStatus.DONE.displayName)
            historyRepo.logCostSet(id, estimatedCost, actualCost)
            autoSync(id)
        }
    }

    /**
     * Does nothing unless both an id and a loaded request exist. An explicit `completedAt`
     * overrides the derived timestamp.
     */
    fun completeRequestWithDetails(
        workMinutes: Int,
        totalAmount: Double,
        hours: Double,
        additionalServices: List<Pair<String, Double>>,
        completedAt: String? = null,
        onSaved: () -> Unit
    ) {
        val id  = requestIdLiveData.value ?: return
        val req = request.value ?: return
        val fromDisplayName = req.status.displayName
        val estimatedCost = req.estimatedCost
        // A `pricingMode` of "hourly", in any case, decides which history entry follows the status
        // change: an hourly breakdown or a plain cost change.
        val isHourly = "hourly".equals(req.pricingMode, ignoreCase = true)
        val at = completedAt ?: completionTimestampFor(req)
        viewModelScope.launch {
            val application = app
            requestRepo.completeRequestWithDetails(id, workMinutes, totalAmount, additionalServices, at, "1.2")
            historyRepo.logStatusChange(id, fromDisplayName, RequestStatus.DONE.displayName)
            if (isHourly) {
                historyRepo.logHourlyCompletion(id, hours, totalAmount, additionalServices)
            } else {
                historyRepo.logCostSet(id, estimatedCost, totalAmount)
            }
            // Called after the local writes and before the server sync, so the UI can continue
            // without waiting on the network.
            onSaved()
            // The sync is awaited in the same coroutine rather than through `autoSync`, so it
            // starts only after `onSaved` has run.
            if (application != null && UserSession.isServerMode(application)) {
                val api = ApiClient.get(application)
                requestRepo.syncPendingCompletionById(id, api, application, clientRepo)
            }
        }
    }

    /**
     * Rules: DONE and CLOSED requests are never reassigned. CANCELLED ones are reassigned only for
     * the ADMIN or NONE role, and with no app the role is null, so they are refused. A phone equal
     * to the current assignee under `PhoneUtils` comparison does nothing.
     */
    fun reassignAssignee(phone: String, name: String, oldDisplayName: String, newDisplayName: String) {
        val req  = request.value ?: return
        val role = app?.let { UserSession.getRole(it) }
        val editAllowed = role == UserSession.Role.ADMIN || role == UserSession.Role.NONE
        if (req.status == RequestStatus.DONE || req.status == RequestStatus.CLOSED) return
        if (req.status == RequestStatus.CANCELLED && !editAllowed) return
        if (PhoneUtils.equalsPhone(req.assignedTo, phone)) return
        viewModelScope.launch {
            requestRepo.updateAssignedTo(req.requestId, phone, name)
            historyRepo.logAssigneeChange(req.requestId, oldDisplayName, newDisplayName)
            autoSync(req.requestId)
        }
    }

    /**
     * Captures the loaded request before launching; nothing happens if none has emitted yet.
     */
    fun reschedule(newDate: String, newTime: String, eventType: String = "DATE_CHANGED") {
        val req = request.value ?: return
        viewModelScope.launch { reschedule(req, newDate, newTime, eventType) }
    }

    fun updatePlanning(newDate: String, newTime: String, plannedDurationMinutes: Int, onSaved: (RepairRequest) -> Unit = {}) {
        val req = request.value ?: return
        // The callback receives the local copy, and the sync launched by it may still be running.
        viewModelScope.launch { updatePlanning(req, newDate, newTime, plannedDurationMinutes, onSaved) }
    }

    /**
     * Returns null when no request is loaded or the app is not a `PDRApplication`; the query gets
     * the request's assignee and id.
     */
    suspend fun planningAvailability(date: String, startTime: String?): PlanningAvailabilityInfo? {
        val req = request.value ?: return null
        val application = app as? PDRApplication ?: return null
        return application.workloadPlanningRepository
            .planningAvailability(date, startTime, req.assignedTo, req.requestId)
    }

    /**
     * Returns "—" when the planning repository is unavailable.
     */
    suspend fun plannedEndDisplay(date: String, startTime: String, durationMinutes: Int): String {
        val application = app as? PDRApplication ?: return "—"
        return application.workloadPlanningRepository.plannedEndDisplayBySchedule(date, startTime, durationMinutes)
    }

    suspend fun planningStartError(date: String, startTime: String): String? {
        val application = app as? PDRApplication ?: return null
        return application.workloadPlanningRepository.planningStartError(date, startTime)
    }

    /**
     * Returns a day's working capacity as end minus start of its schedule. For example, if
     * `timeToMinutes` gives 480 and 1020, the capacity is 540. The weekday is ISO (1 = Monday),
     * and a null or unparsable date matches no day, so the fallback is used.
     */
    suspend fun planningDayCapacity(date: String?): Int {
        val application = app as? PDRApplication ?: return 480
        val settings = application.workloadSettingsRepository.getCachedOrDefaults()
        val weekday = date?.let { runCatching { LocalDate.parse(it).dayOfWeek.value }.getOrNull() }
        fun capacityOf(day: WorkloadDaySchedule?): Int {
            // Non-working days, unparsable times and an end before the start all count as 0, so
            // they never win the lookup.
            if (day == null || !day.isWorking) return 0
            val start = WorkloadPlanningRepository.timeToMinutes(day.startTime) ?: return 0
            val end = WorkloadPlanningRepository.timeToMinutes(day.endTime) ?: return 0
            return (end - start).coerceAtLeast(0)
        }
        settings.days.firstOrNull { it.weekday == weekday }?.let { day ->
            val capacity = capacityOf(day)
            if (capacity > 0) return capacity
        }
        // Fall back to the first working day of the week with a positive capacity
        return settings.days
            .sortedBy { it.weekday }
            .firstNotNullOfOrNull { day ->
                capacityOf(day).takeIf { it > 0 }
            }
            ?: 480
    }

    /**
     * The photo is stored and logged locally whatever the mode; in server mode the upload follows
     * right away.
     */
    fun addPhoto(uri: Uri) {
        val id = requestIdLiveData.value ?: return
        viewModelScope.launch {
            val application = app!!
            // The picked URI is copied into the app's own storage first, and that local URI is
            // what the photo row stores.
            val localUri = PhotoFileHelper.ensureLocalUri(application, uri)
            photoRepo.insert(DamagePhoto(requestId = id, photoUri = localUri.toString()))
            historyRepo.logPhotoAdded(id)

            if (!UserSession.isServerMode(application)) return@launch

            val api = ApiClient.get(application)
            ensureRequestServerId(id, api, application)
            photoRepo.uploadPendingPhotos(api, application) { localRequestId ->
                requestRepo.getServerIdByLocalId(localRequestId)
            }
        }
    }

    /**
     * An empty list returns before launching, so no history entry with a count of zero is written.
     */
    fun addPhotos(uris: List<Uri>) {
        val id = requestIdLiveData.value ?: return
        if (uris.isEmpty()) return
        viewModelScope.launch {
            val application = app!!
            uris.forEach { uri ->
                val localUri = PhotoFileHelper.ensureLocalUri(application, uri)
                photoRepo.insert(DamagePhoto(requestId = id, photoUri = localUri.toString()))
            }
            // One history entry records the number of photos instead of one entry per photo.
            historyRepo.logPhotoAdded(id, uris.size)

            if (!UserSession.isServerMode(application)) return@launch

            val api = ApiClient.get(application)
            ensureRequestServerId(id, api, application)
            photoRepo.uploadPendingPhotos(api, application) { localRequestId ->
                requestRepo.getServerIdByLocalId(localRequestId)
            }
        }
    }

    /**
     * Runs the delete in `viewModelScope`, so the work does not outlive this ViewModel.
     */
    fun deletePhoto(photo: DamagePhoto) {
        viewModelScope.launch { deletePhotoCoroutine(photo) }
    }

    /**
     * The server is called only in server mode for a request with a non-zero server id. Success or
     * 404 hard-deletes locally. A 403 stops everything, with no photo cleanup and no callback.
     * Other failures fall back to the local `delete`.
     */
    fun deleteRequest(onDeleted: () -> Unit) {
        val req = request.value ?: return
        viewModelScope.launch {
            try {
                val application = app
                if (application == null ||
                    !UserSession.isServerMode(application) ||
                    req.serverId == 0L
                ) {
                    // Never reached the server — just drop locally.
                    requestRepo.delete(req)
                } else {
                    // `safeApiCall` turns the call's outcome into an `ApiResult`, which the `when`
                    // branches on.
                    when (val result = safeApiCall { ApiClient.get(application).deleteRequest(req.serverId) }) {
                        is ApiResult.Success -> {
                            requestRepo.hardDeleteByLocalId(req.requestId)
                        }
                        is ApiResult.Error -> when (result.code) {
                            // Already gone server-side — clean up local too.
                            404 -> requestRepo.hardDeleteByLocalId(req.requestId)
                            // Permission denied — keep the local copy.
                            403 -> return@launch
                            // Other errors — fall back to local-only delete.
                            else -> requestRepo.delete(req)
                        }
                        else -> requestRepo.delete(req)
                    }
                }

                // Clean up local photo files once the request is gone. Use last photos snapshot.
                photos.value?.forEach { PhotoFileHelper.deleteFile(it.photoUri) }
                // Photo rows are removed even when the file loop found no snapshot; files are
                // deleted only for photos in the last emitted list.
                photoRepo.deleteAllForRequest(req.requestId)
                // Invoke the callback on the main thread.
                withContext(Dispatchers.Main) { onDeleted() }
            } catch (e: Exception) {
                // Any exception is only logged, and `onDeleted` is not called.
                Log.e("DetailViewModel", "Error deleting request", e)
            }
        }
    }
}
