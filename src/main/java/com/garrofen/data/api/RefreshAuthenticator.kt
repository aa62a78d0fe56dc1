/*
 * Handles OkHttp authentication challenges by refreshing a bearer token and retrying the original
 * request. authenticate skips non-bearer requests and auth endpoints, reads the error code from
 * the response body, and then gives up, asks for reauthentication, or enters a shared lock. Inside
 * the lock it either reuses a token another thread has already stored, or calls refresh. refresh
 * posts the refresh token on a separate client and maps the reply to a RefreshResult. A successful
 * result is saved through UserSession before the request is rebuilt, and a rejected one goes
 * through requireReauthentication.
 */
package com.garrofen.data.api

import android.content.Context
import com.garrofen.util.DeviceDiagnostics
import com.garrofen.util.UserSession
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Authenticator
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.Route
import org.json.JSONObject

class RefreshAuthenticator(
    context: Context,
) : Authenticator {

    private val appContext = context.applicationContext

    override fun authenticate(route: Route?, response: Response): Request? {
        val request = response.request
        val authorization = request.header("Authorization") ?: return null
        if (!authorization.startsWith("Bearer ")) return null

        val path = request.url.encodedPath
        // Failures on these endpoints go back to the caller unchanged, so a failed refresh or
        // login never triggers another refresh.
        if (path.endsWith("/auth/refresh") || path.endsWith("/auth/login") || path.endsWith("/auth/register")) {
            return null
        }

        // This is the token the server rejected, and it is compared inside the lock to detect a
        // refresh done by another thread.
        val failingToken = authorization.removePrefix("Bearer ").trim()
        val errorCode = authErrorCode(response)
        // Only the three access-token codes go on to a refresh; any other code, including the
        // blank one from an unreadable body, returns the response as is.
        when (errorCode) {
            "AUTH_REQUIRED", "ACCESS_TOKEN_EXPIRED", "ACCESS_TOKEN_INVALID" -> Unit
            "REFRESH_TOKEN_EXPIRED", "REFRESH_TOKEN_REVOKED", "USER_INACTIVE" -> {
                requireReauthentication(errorCode)
                return null
            }

            else -> return null
        }

        // A first challenge counts 1; if the retried request is challenged again, its
        // priorResponse makes the count 2 and the loop stops here.
        if (responseCount(response) >= 2) {
            requireReauthentication("ACCESS_TOKEN_REJECTED_AFTER_REFRESH")
            return null
        }

        // LOCK lives in the companion object, so refreshes are serialized across every instance.
        synchronized(LOCK) {
            // Another request may already have refreshed the token while this one waited.
            val currentToken = UserSession.getApiToken(appContext)
            if (!currentToken.isNullOrBlank() && currentToken != failingToken) {
                return request.newBuilder()
                    .header("Authorization", "Bearer $currentToken")
                    .build()
            }

            val refreshToken = UserSession.getRefreshToken(appContext)
            if (refreshToken.isNullOrBlank()) {
                requireReauthentication("REFRESH_TOKEN_MISSING")
                return null
            }

            // TemporaryFailure returns null, so the caller sees the original response and the
            // stored session is left as it was.
            return when (val result = refresh(refreshToken)) {
                is RefreshResult.Success -> {
                    UserSession.saveApiToken(appContext, result.accessToken)
                    UserSession.saveRefreshSession(
                        appContext,
                        result.refreshToken,
                        result.refreshExpiresAt,
                        result.sessionId
                    )
                    request.newBuilder()
                        .header("Authorization", "Bearer ${result.accessToken}")
                        .build()
                }

                is RefreshResult.ReauthenticationRequired -> {
                    requireReauthentication(result.code)
                    null
                }

                RefreshResult.TemporaryFailure -> null
            }
        }
    }

    /**
     * BARE_CLIENT has no authenticator, so a 401 from the refresh call cannot re-enter
     * authenticate.
     */
    private fun refresh(refreshToken: String): RefreshResult {
        val body = JSONObject()
            .put("refresh_token", refreshToken)
            .put("device_id", DeviceDiagnostics.deviceId(appContext))
            .put("client_version", "1.2")
            .toString()
            .toRequestBody(JSON)

        val request = Request.Builder()
            .url("${ApiClient.BASE_URL}auth/refresh")
            .post(body)
            .header("Accept", "application/json")
            .build()

        return try {
            BARE_CLIENT.newCall(request).execute().use { refreshResponse ->
                val payload = refreshResponse.body?.string().orEmpty()
                // A body that is not JSON leaves json null, which the branches below treat as
                // missing fields.
                val json = runCatching { JSONObject(payload) }.getOrNull()

                if (refreshResponse.isSuccessful) {
                    val accessToken = json?.optString("token").orEmpty()
                    val nextRefreshToken = json?.optString("refresh_token").orEmpty()
                    // A 2xx reply without both tokens counts as temporary, not as a reason to log
                    // out.
                    if (accessToken.isNotBlank() && nextRefreshToken.isNotBlank()) {
                        RefreshResult.Success(
                            accessToken = accessToken,
                            refreshToken = nextRefreshToken,
                            refreshExpiresAt = json?.optString("refresh_expires_at")?.takeIf { it.isNotBlank() },
                            sessionId = json?.optString("session_id")?.takeIf { it.isNotBlank() }
                        )
                    } else {
                        RefreshResult.TemporaryFailure
                    }
                } else if (refreshResponse.code == 401 || refreshResponse.code == 403) {
                    RefreshResult.ReauthenticationRequired(
                        json?.optString("code").orEmpty().ifBlank { "REFRESH_REJECTED" }
                    )
                } else {
                    RefreshResult.TemporaryFailure
                }
            }
        } catch (_: IOException) {
            RefreshResult.TemporaryFailure
        } catch (_: Exception) {
            RefreshResult.TemporaryFailure
        }
    }

    private fun requireReauthentication(reason: String) {
        // Returns early if UserSession already reports that reauthentication is required, so
        // repeated failures do not mark or broadcast again.
        if (UserSession.requiresReauthentication(appContext)) return
        UserSession.markReauthenticationRequired(appContext, reason)
        AuthInterceptor.broadcastAuthRequired(appContext, reason)
    }

    private fun authErrorCode(response: Response): String =
        runCatching {
            // peekBody reads at most 64 KiB from a copy, which leaves the response body readable
            // for the caller.
            JSONObject(response.peekBody(64 * 1024L).string()).optString("code").trim()
        }.getOrDefault("")

    /**
     * Counts this response and every earlier one linked through priorResponse.
     */
    private fun responseCount(response: Response): Int {
        var count = 1
        var current = response.priorResponse
        while (current != null) {
            count += 1
            current = current.priorResponse
        }
        return count
    }

    /**
     * These are the three outcomes of refresh, and authenticate handles each one exhaustively.
     */
    private sealed class RefreshResult {
        data class Success(
            val accessToken: String,
            val refreshToken: String,
            val refreshExpiresAt: String?,
            val sessionId: String?
        ) : RefreshResult()

        data class ReauthenticationRequired(val code: String) : RefreshResult()
        object TemporaryFailure : RefreshResult()
    }

    companion object {
        private val LOCK = Any()
        private val JSON = "application/json; charset=utf-8".toMediaType()
        /**
         * This is a separate client with its own timeouts and no interceptors or authenticator
         * attached.
         */
        private val BARE_CLIENT = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build()
    }
}
