package com.garrofen

import android.content.Context

import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.SessionUpgradeRequest
import com.garrofen.util.DeviceDiagnostics
import com.garrofen.util.UserSession

class LegacySessionUpgrader(private val appCtx: Context, private val activity: MainActivity) {
    suspend operator fun invoke() {
        // All exceptions are swallowed.
        try {
            val api = ApiClient.get(appCtx)
            val deviceId = DeviceDiagnostics.deviceId(appCtx)
            val response = api.upgradeSession(SessionUpgradeRequest(deviceId, "1.2"))
            if (response.isSuccessful) {
                val body = response.body()
                // A successful response without a body leaves the stored session untouched.
                if (body != null) {
                    UserSession.saveApiToken(appCtx, body.token)
                    UserSession.saveRefreshSession(appCtx, body.refreshToken, body.refreshExpiresAt, body.sessionId)
                }
            }
        } catch (_: Exception) {
        } finally {
            // Cleared on every path, including exceptions, so the in-progress flag never stays
            // set.
            activity.sessionUpgradeInProgress = false
        }
    }
}
