/*
 * Keeps the workshop profile stored through WorkshopProfilePrefs in step with the server when the
 * session is in server mode. The three public entry points (sync, pushPending and refreshIfClean)
 * each take one shared Mutex, then either upload through pushLocked or download through
 * pullLocked. Both paths pass the server's answer to saveApiProfile, which writes it to prefs and
 * returns the saved profile. A pending-sync flag and the account id stored with it decide the
 * direction: local edits go up before anything comes down. Each outcome is returned as a
 * SyncResult value.
 */
package com.garrofen.util

import android.content.Context
import android.util.Log
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.ApiService
import com.garrofen.data.api.ApiWorkshopDirectionComplex
import com.garrofen.data.api.ApiWorkshopProfile
import com.garrofen.data.api.ApiWorkshopServiceDirection
import com.garrofen.data.api.UpdateWorkshopProfileRequest
import com.garrofen.data.api.safeApiCall
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object WorkshopProfileSyncManager {
    private const val TAG = "PDR_WORKSHOP_SYNC"
    /**
     * Serialises every entry point, so a push and a pull never interleave their writes to prefs.
     * The *Locked helpers expect the caller to hold it, and a kotlinx Mutex is not reentrant, so
     * calling a public entry point from inside a helper would suspend forever.
     */
    private val mutex = Mutex()

    /**
     * LocalMode means no request was made. Synced carries the profile as it was saved locally.
     * Pending means local data still has to be sent or the network is down. Failed comes only from
     * a pull that got an error.
     */
    sealed class SyncResult {
        object LocalMode : SyncResult()
        data class Synced(val profile: WorkshopProfile) : SyncResult()
        data class Pending(val message: String) : SyncResult()
        data class Failed(val message: String) : SyncResult()
    }

    /** Полный набор полей для отправки на сервер. */
    fun buildUpdateRequest(context: Context): UpdateWorkshopProfileRequest {
        val p = WorkshopProfilePrefs.get(context)
        return UpdateWorkshopProfileRequest(
            legalName = WorkshopProfilePrefs.getLegalName(context).trim(),
            brandName = p.name.trim(),
            inn = p.inn.trim(),
            ogrn = p.ogrn.trim(),
            address = p.address.trim(),
            phone = p.phone.trim(),
            email = WorkshopProfilePrefs.getEmail(context).trim().lowercase(),
            bankDetails = p.bankDetails.trim(),
            stampText = p.stampText.trim(),
            vatText = p.vatText.trim(),
            logoDataUrl = WorkshopProfilePrefs.logoDataUrl(p.logoPath),
            logoFileName = WorkshopProfilePrefs.logoFileName(p.logoPath),
            serviceDirections = p.serviceDirections.map {
                ApiWorkshopServiceDirection(it.code, it.name, it.isCustom)
            },
            directionElementSettings = p.directionElementSettings,
            directionComplexes = p.directionComplexes.map {
                ApiWorkshopDirectionComplex(
                    clientUid = it.clientUid,
                    directionCode = it.directionCode,
                    directionName = it.directionName,
                    name = it.name,
                    elementIds = it.elementIds,
                    elementNames = it.elementNames
                )
            }
        )
    }

    /**
     * Example: pending flag set with owner "42" and current id "42" pushes. A blank id on either
     * side also counts as a match. Owner "42" with current id "7" drops the flag and pulls account
     * 7's profile over the local one. With no pending flag it just pulls.
     */
    suspend fun sync(context: Context, api: ApiService): SyncResult = mutex.withLock {
        val app = context.applicationContext
        if (!UserSession.isServerMode(app)) return SyncResult.LocalMode

        val currentOwner = UserSession.getServerId(app)
        val pendingOwner = WorkshopProfilePrefs.pendingOwner(app)
        when {
            WorkshopProfilePrefs.hasPendingSync(app) &&
                (pendingOwner.isBlank() || currentOwner.isBlank() || pendingOwner == currentOwner) -> {
                return pushLocked(app, api)
            }
            // Reached only when both ids are non-blank and differ. Clearing the flag keeps one
            // account's edits from being uploaded to another.
            WorkshopProfilePrefs.hasPendingSync(app) && pendingOwner.isNotBlank() && pendingOwner != currentOwner -> {
                Log.w(TAG, "pending profile belongs to another account; remote profile will be loaded")
                WorkshopProfilePrefs.clearPendingSync(app)
            }
        }
        return pullLocked(app, api)
    }

    /**
     * Pushes whether or not the pending flag is set and whatever account owns it.
     */
    suspend fun pushPending(context: Context, api: ApiService): SyncResult = mutex.withLock {
        val app = context.applicationContext
        if (!UserSession.isServerMode(app)) return SyncResult.LocalMode
        return pushLocked(app, api)
    }

    /**
     * Never pulls while the flag is set, so unsent local edits are not overwritten by the server
     * copy.
     */
    suspend fun refreshIfClean(context: Context, api: ApiService): SyncResult = mutex.withLock {
        val app = context.applicationContext
        if (!UserSession.isServerMode(app)) return SyncResult.LocalMode
        if (WorkshopProfilePrefs.hasPendingSync(app)) {
            return SyncResult.Pending("Есть несинхронизированные локальные изменения")
        }
        return pullLocked(app, api)
    }

    private suspend fun pushLocked(context: Context, api: ApiService): SyncResult {
        // A snapshot taken before the upload. It supplies the fallbacks that saveApiProfile uses
        // for fields the server leaves null.
        val local = WorkshopProfilePrefs.get(context)
        val request = buildUpdateRequest(context)
        when (val result = safeApiCall { api.updateWorkshopProfile(request) }) {
            is ApiResult.Success -> {
                // keepFallbackLogo is true only when a logo was sent. If the server then returns
                // no logo, the local file is kept rather than deleted.
                val saved = saveApiProfile(
                    context,
                    result.data.profile,
                    fallbackLogoPath = local.logoPath,
                    keepFallbackLogo = request.logoDataUrl.isNotBlank(),
                    fallbackServiceDirections = local.serviceDirections,
                    fallbackElementSettings = local.directionElementSettings,
                    fallbackComplexes = local.directionComplexes
                )
                // A null in any of the three fields means the server did not echo it back. The
                // profile is still saved with local fallbacks, but the flag is set again so the
                // next sync pushes once more.
                if (result.data.profile.serviceDirections == null ||
                    result.data.profile.directionElementSettings == null ||
                    result.data.profile.directionComplexes == null
                ) {
                    WorkshopProfilePrefs.markPendingSync(context)
                    Log.w(TAG, "server did not confirm workshop service directions")
                    return SyncResult.Pending("сервер не подтвердил сохранение направлений мастерской")
                } else WorkshopProfilePrefs.clearPendingSync(context)
                Log.i(TAG, "workshop profile uploaded")
                return SyncResult.Synced(saved)
            }
            // Neither failure branch touches the pending flag, so a later sync retries the push.
            ApiResult.NoNetwork -> {
                Log.i(TAG, "workshop profile remains pending: no network")
                return SyncResult.Pending("Нет подключения к интернету")
            }
            is ApiResult.Error -> {
                Log.w(TAG, "workshop profile remains pending: ${result.code} ${result.message}")
                return SyncResult.Pending(result.message)
            }
        }
    }

    private suspend fun pullLocked(context: Context, api: ApiService): SyncResult {
        val local = WorkshopProfilePrefs.get(context)
        when (val result = safeApiCall { api.getWorkshopProfile() }) {
            is ApiResult.Success -> {
                val saved = saveApiProfile(
                    context,
                    result.data.profile,
                    fallbackServiceDirections = local.serviceDirections,
                    fallbackElementSettings = local.directionElementSettings,
                    fallbackComplexes = local.directionComplexes
                )
                // Only serviceDirections is checked here. A null is treated as a loss only when
                // local directions exist. In that case the flag is set so the next sync pushes
                // them up. With an empty local list, the null is accepted and the flag cleared.
                if (result.data.profile.serviceDirections == null && local.serviceDirections.isNotEmpty()) {
                    WorkshopProfilePrefs.markPendingSync(context)
                    Log.w(TAG, "server response has no workshop service directions; local value preserved")
                    return SyncResult.Pending("сервер не вернул направления мастерской")
                } else WorkshopProfilePrefs.clearPendingSync(context)
                Log.i(TAG, "workshop profile downloaded")
                return SyncResult.Synced(saved)
            }
            // A network loss is Pending, but a server error on pull is Failed, unlike on push.
            ApiResult.NoNetwork -> return SyncResult.Pending("Нет подключения к интернету")
            is ApiResult.Error -> return SyncResult.Failed(result.message)
        }
    }

    /**
     * The default fallbacks re-read prefs only when the caller omits them. Both callers pass the
     * list fallbacks from their own snapshot.
     */
    private fun saveApiProfile(
        context: Context,
        api: ApiWorkshopProfile,
        fallbackLogoPath: String = "",
        keepFallbackLogo: Boolean = false,
        fallbackServiceDirections: List<WorkshopServiceDirection> = WorkshopProfilePrefs.get(context).serviceDirections,
        fallbackElementSettings: Map<String, List<String>> = WorkshopProfilePrefs.get(context).directionElementSettings,
        fallbackComplexes: List<WorkshopDirectionComplex> = WorkshopProfilePrefs.get(context).directionComplexes
    ): WorkshopProfile {
        // There are three cases. If the server sent a logo, it is written to a file; if that write
        // fails, the local path is used when keepFallbackLogo is set, otherwise the path is empty.
        // If no server logo came but the sent one should be kept, the local path stays. Otherwise
        // the stored logo (the fallback path, or the current prefs path) is deleted. So a pull
        // without a server logo removes the local one.
        val logoPath = if (api.logoDataUrl.isNotBlank()) {
            runCatching {
                WorkshopProfilePrefs.saveLogoDataUrl(context, api.logoDataUrl, api.logoFileName)
            }.onFailure { Log.e(TAG, "cannot save server logo", it) }
                .getOrElse { if (keepFallbackLogo) fallbackLogoPath else "" }
        } else if (keepFallbackLogo && fallbackLogoPath.isNotBlank()) {
            fallbackLogoPath
        } else {
            WorkshopProfilePrefs.deleteStoredLogo(
                context,
                fallbackLogoPath.ifBlank { WorkshopProfilePrefs.get(context).logoPath }
            )
            ""
        }

        // Scalar fields always take the server's values. Only the three nullable collections fall
        // back to local data.
        val profile = WorkshopProfile(
            name = api.brandName,
            phone = api.phone,
            address = api.address,
            inn = api.inn,
            ogrn = api.ogrn,
            bankDetails = api.bankDetails,
            stampText = api.stampText,
            vatText = api.vatText,
            logoPath = logoPath,
            serviceDirections = api.serviceDirections?.map {
                WorkshopServiceDirection(it.code, it.name, it.isCustom)
            } ?: fallbackServiceDirections,
            directionElementSettings = api.directionElementSettings ?: fallbackElementSettings,
            directionComplexes = api.directionComplexes?.map {
                WorkshopDirectionComplex(
                    clientUid = it.clientUid,
                    directionCode = it.directionCode,
                    directionName = it.directionName,
                    name = it.name,
                    elementIds = it.elementIds,
                    elementNames = it.elementNames
                )
            } ?: fallbackComplexes
        )
        // Legal name and email are not part of WorkshopProfile, so they are stored alongside it
        // through saveExtended.
        WorkshopProfilePrefs.saveExtended(context, profile, api.legalName, api.email)
        return profile
    }
}
