/*
 * Fetches the server's automatic-backup list as a Result. A non-successful HTTP status, a null
 * body or any thrown exception becomes a failure.
 */
package com.garrofen.ui.settings

import android.content.Context
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.AutoBackupListResponse

internal suspend fun loadAutoBackupsResultCoroutine(ctx: Context): Result<AutoBackupListResponse> {
    return try {
        val body = ApiClient.get(ctx.applicationContext).getAutoBackups().let { response ->
            if (!response.isSuccessful) {
                // error throws IllegalStateException with the status code, for example "HTTP 500",
                // and the catch below wraps it.
                error("HTTP ${response.code()}")
            }
        response.body() ?: error("Пустой ответ сервера")
        }
        Result.success(body)
    } catch (error: Throwable) {
        Result.failure(error)
    }
}
