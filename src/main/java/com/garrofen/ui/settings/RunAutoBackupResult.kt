/*
 * Starts an auto backup on the server through the API client and turns the HTTP response into a
 * Result.
 */
package com.garrofen.ui.settings

import android.content.Context

import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.AutoBackupRunResponse

internal suspend fun runAutoBackupResult(ctx: Context): Result<AutoBackupRunResponse> = runCatching {
    val api = ApiClient.get(ctx.applicationContext)
    val response = api.runAutoBackup()
    // A non-2xx status such as 500 fails with "HTTP 500"; a successful reply with a null body also
    // fails.
    if (!response.isSuccessful) {
        error("HTTP ${response.code()}")
    }
    response.body() ?: error("Пустой ответ сервера")
}
