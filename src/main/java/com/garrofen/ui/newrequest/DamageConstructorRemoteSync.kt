/*
 * Keeps the damage constructor settings in step with the server and records the last known server
 * settings version in a private SharedPreferences file. pull reads the server copy and imports it
 * when it is non-empty; if it is empty, an admin uploads the local settings through push, and any
 * other role only records the version. push exports the local settings, sends them with the stored
 * version as base, and stores the version the server returns. Both run on the IO dispatcher and
 * return any failure as a failed Result instead of throwing.
 */
package com.garrofen.ui.newrequest

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.JsonParser
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.DamageConstructorSettingsRequest
import com.garrofen.util.UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object DamageConstructorRemoteSync {
    private const val PREFS = "damage_constructor_server_sync"
    private const val KEY_VERSION = "settings_version"

    internal fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Yields 0 until pull or push has stored a server version.
     */
    fun localVersion(context: Context): Long = prefs(context).getLong(KEY_VERSION, 0L)

    /**
     * Загрузить настройки с сервера. Если на сервере ещё не сохранено — отправить локальный шаблон (только админ).
     */
    suspend fun pull(context: Context): Result<Long> = withContext(Dispatchers.IO) {
        runCatching {
            val api = ApiClient.get(context)
            val resp = api.getDamageConstructorSettings()
            if (!resp.isSuccessful) {
                error("HTTP ${resp.code()}")
            }
            val body = resp.body() ?: error("Пустой ответ")
            // An empty settings object means the server holds nothing yet, so the branch falls to
            // the role check.
            if (body.settings.entrySet().isNotEmpty()) {
                DamageConstructorSettings.importJson(context, JSONObject(body.settings.toString()))
                val version = body.version
                // The version is written only after importJson returns, so a failed import keeps
                // the previous version.
                prefs(context).edit().putLong(KEY_VERSION, version).apply()
                version
            } else if (UserSession.getRole(context) == UserSession.Role.ADMIN) {
                // getOrThrow rethrows a push failure, and the outer runCatching turns it into this
                // pull's failed Result.
                push(context).getOrThrow()
            } else {
                prefs(context).edit().putLong(KEY_VERSION, body.version).apply()
                body.version
            }
        }
    }

    suspend fun push(context: Context): Result<Long> = withContext(Dispatchers.IO) {
        runCatching {
            val json = JsonParser.parseString(DamageConstructorSettings.exportJson(context).toString())
                .asJsonObject
            val api = ApiClient.get(context)
            // baseVersion is the last stored server version, or 0 before any sync.
            val request = DamageConstructorSettingsRequest(
                settings = json,
                baseVersion = localVersion(context)
            )
            val resp = api.saveDamageConstructorSettings(request)
            if (!resp.isSuccessful) {
                // Prefers the server's error body text and falls back to the bare status code, for
                // example "HTTP 409".
                error(resp.errorBody()?.string() ?: "HTTP ${resp.code()}")
            }
            val saved = resp.body() ?: error("Пустой ответ")
            prefs(context).edit().putLong(KEY_VERSION, saved.version).apply()
            saved.version
        }
    }
}
