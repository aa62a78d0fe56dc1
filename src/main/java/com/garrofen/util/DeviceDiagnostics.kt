/*
 * Builds a device diagnostics report and sends it to the server, along with counts of local
 * records still waiting to sync. reportAsync starts the work in the application's coroutine scope
 * on the IO dispatcher. report reads the pending counts from the database DAOs and posts one body
 * through the API, with a two-second limit on the send. deviceId supplies the identifier.
 * Exceptions while gathering or sending are swallowed by runCatching.
 */
package com.garrofen.util

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.garrofen.PDRApplication
import com.garrofen.data.api.ApiService
import com.garrofen.data.api.DeviceDiagnosticsBody
import com.garrofen.data.entity.RequestStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

object DeviceDiagnostics {

    /**
     * Returns ANDROID_ID when present and not blank; otherwise builds a fallback such as
     * "unknown-Google-Pixel 7" from the Build fields.
     */
    fun deviceId(ctx: Context): String {
        val androidId = Settings.Secure.getString(
            ctx.contentResolver,
            Settings.Secure.ANDROID_ID
        )?.takeIf { it.isNotBlank() }
        if (androidId != null) return androidId
        return "unknown-${Build.MANUFACTURER}-${Build.MODEL}"
    }

    /** Отправить отчёт в фоне (не блокирует sync). Безопасно вызывать с Main. */
    fun reportAsync(
        ctx: Context,
        api: ApiService,
        syncStatus: String = "heartbeat",
        errorText: String = ""
    ) {
        // If the application object is not PDRApplication, no report is sent.
        val pdr = ctx.applicationContext as? PDRApplication ?: return
        pdr.applicationScope.launch(Dispatchers.IO) {
            // Passes the application context, so the launched work keeps no reference to the
            // caller's context.
            report(ctx.applicationContext, api, syncStatus, errorText)
        }
    }

    suspend fun report(
        ctx: Context,
        api: ApiService,
        syncStatus: String = "heartbeat",
        errorText: String = ""
    ) {
        // Reports go out only in server mode; otherwise this returns silently.
        if (!UserSession.isServerMode(ctx)) return

        // Failures in the DAO queries or the network call end up in the discarded Result, so
        // report does not throw them.
        runCatching {
            val pdr = ctx.applicationContext as? PDRApplication ?: return@runCatching
            val db = pdr.database

            val repairDao = db.repairRequestDao()
            val unsyncedActive = repairDao.getPendingSync()
            val unsyncedDeleted = repairDao.getPendingDeleted()
            val completionOnly = db.requestCompletionDao().getPendingRequestIds().toSet()

            // Deleted but unsynced requests are counted together with active ones.
            val activeRequestIds = unsyncedActive + unsyncedDeleted
            val draftIds = activeRequestIds
                .filter { it.status == RequestStatus.DRAFT }
                .map { it.requestId }
                .toSet()

            val pendingRequestIds = activeRequestIds
                .filter { it.status != RequestStatus.DRAFT }
                .map { it.requestId }
                .toMutableSet()
            // Requests with only a pending completion are added unless they are drafts; the set
            // drops duplicates, so a request pending both ways counts once.
            pendingRequestIds += completionOnly.filter { it !in draftIds }

            val pendingClients = db.clientDao().getPendingSync().size
            val pendingVehicles = db.clientVehicleDao().getPendingSync().size
            val photoDao = db.damagePhotoDao()
            // Pending uploads and deletes are merged by photoId, so a photo in both lists counts
            // once.
            val pendingPhotos = photoDao.getPendingUpload()
                .map { it.photoId }
                .plus(photoDao.getPendingDeletes().map { it.photoId })
                .toSet()
                .size
            val pendingDocuments = db.financeDocumentsDao().getPendingDocuments().size

            // Не блокировать sync
            withTimeoutOrNull(2_000) {
                // On timeout the send is abandoned and report just ends; errorText is cut to 4000
                // characters, and blank Build parts are left out of deviceModel.
                api.sendDeviceDiagnostics(
                    DeviceDiagnosticsBody(
                        deviceId = deviceId(ctx),
                        fcmToken = FcmHelper.getSavedToken(ctx).orEmpty(),
                        platform = "android",
                        appVersion = "1.2",
                        appVersionCode = 24,
                        deviceModel = listOf(Build.MANUFACTURER, Build.MODEL)
                            .filter { it.isNotBlank() }
                            .joinToString(" "),
                        osVersion = "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})",
                        syncStatus = syncStatus,
                        errorText = errorText.take(4000),
                        pendingRequests = pendingRequestIds.size,
                        pendingDrafts = draftIds.size,
                        pendingClients = pendingClients,
                        pendingVehicles = pendingVehicles,
                        pendingPhotos = pendingPhotos,
                        pendingDocuments = pendingDocuments
                    )
                )
            }
        }
    }
}
