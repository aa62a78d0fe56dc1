/*
 * Loads rows from the database DAOs and writes an export file from them. It returns the file
 * wrapped in a Result, and any thrown error becomes a failure for the caller to fold.
 */
package com.garrofen.ui.settings

import android.content.Context
import com.garrofen.PDRApplication
import com.garrofen.util.MobileExportGenerator

internal suspend fun exportDataResultCoroutine(app: PDRApplication, clients: Boolean, ctx: Context): Result<MobileExportGenerator.ExportFile> {
    return try {
        // Clients are loaded before branching because both exports take them.
        val clientList = app.database.clientDao().getAllClientsOnce()
        val file = if (clients) {
            MobileExportGenerator.exportClients(ctx.applicationContext, clientList)
        } else {
            // The requests export also receives the full client list
            MobileExportGenerator.exportRequests(ctx.applicationContext, app.database.repairRequestDao().getAllRequestsOnce(), clientList)
        }
        Result.success(file)
    } catch (error: Throwable) {
        // Any Throwable from either DAO read or the file write ends up here.
        Result.failure(error)
    }
}
