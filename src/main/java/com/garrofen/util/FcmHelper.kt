package com.garrofen.util

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.safeApiCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

/**
 * Хранит FCM токен в SharedPreferences и отправляет его на сервер в серверном режиме.
 */
object FcmHelper {

    private const val PREFS = "pdr_fcm"

    /**
     * Register FCM token with server. Uses the cached token, or fetches and caches a fresh
     * one from Firebase; on success clears the needs_upload flag.
     */
    suspend fun registerToken(ctx: Context) {
        // Outside server mode nothing is fetched, cached or sent.
        if (!UserSession.isServerMode(ctx)) return
        withContext(Dispatchers.IO) {
            try {
                val sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                // Get cached token or fetch fresh one from Firebase
                val token = sp.getString("fcm_token", null)
                    ?: FirebaseMessaging.getInstance().token.await().also { t ->
                        sp.edit().putString("fcm_token", t).apply()
                    } ?: return@withContext

                // A blank token is never sent.
                if (token.isBlank()) return@withContext

                val api = ApiClient.get(ctx)
                val result = safeApiCall {
                    api.registerFcmToken(mapOf("fcm_token" to token, "platform" to "android"))
                }
                // Any non-success result leaves needs_upload as it was.
                if (result is ApiResult.Success) {
                    sp.edit().putBoolean("needs_upload", false).apply()
                }
            } catch (_: Exception) {
                // Ошибки FCM игнорируются
            }
        }
    }

    /** Registers the cached token when onNewToken left it flagged needs_upload. */
    suspend fun registerPendingToken(ctx: Context) {
        if (ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("needs_upload", false)) registerToken(ctx)
    }

    /** Удалить токен с сервера */
    suspend fun unregisterToken(ctx: Context) {
        if (!UserSession.isServerMode(ctx)) return
        withContext(Dispatchers.IO) {
            try {
                val sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                // With no cached token there is nothing to delete; the stored token stays in prefs
                // whatever the server answers.
                val token = sp.getString("fcm_token", null) ?: return@withContext
                ApiClient.get(ctx).let { api ->
                    safeApiCall {
                        api.deleteFcmToken(mapOf("fcm_token" to token))
                    }
                }
            } catch (_: Exception) {}
        }
    }

    /**
     * Reads only the cache and never asks Firebase, so this is null until a token has been stored.
     */
    fun getSavedToken(ctx: Context): String? =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("fcm_token", null)
}
