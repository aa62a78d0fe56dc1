/*
 * Fetches backup logs from the server as a Result. A non-successful status or a null body fails.
 */
package com.garrofen.ui.settings

import android.content.Context
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.BackupLogsResponse

internal suspend fun loadBackupLogsResultCoroutine(ctx: Context): Result<BackupLogsResponse> {
    return try {
        val body = ApiClient.get(ctx.applicationContext).getBackupLogs().let { response ->
            if (!response.isSuccessful) {
                error("HTTP ${response.code()}")
            }
        // A successful response with no body still fails, with the empty-response message.
        response.body() ?: error("Пустой ответ сервера")
        }
        Result.success(body)
    } catch (error: Throwable) {
        Result.failure(error)
    }
}
