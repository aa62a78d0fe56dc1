/*
 * Gathers a full local data snapshot and builds a mobile backup file from it. Rows are read with
 * one-shot DAO queries from the application database, and the workshop profile comes from
 * preferences. Everything is passed to MobileBackupGenerator.createBackup, and any exception from
 * a query or the generator becomes a failed Result.
 */
package com.garrofen.ui.settings

import android.content.Context
import com.garrofen.PDRApplication
import com.garrofen.util.MobileBackupGenerator
import com.garrofen.util.WorkshopProfilePrefs

suspend fun exportBackupResult(app: PDRApplication, context: Context): Result<MobileBackupGenerator.BackupFile> = runCatching {
    // The database comes from the application instance, while the context is used only for its
    // applicationContext.
    val database = app.database
    // The queries run one after another as arguments are evaluated, and both completion details
    // and additional services come from requestCompletionDao.
    MobileBackupGenerator.createBackup(
        context = context.applicationContext,
        clients = database.clientDao().getAllClientsOnce(),
        repairRequests = database.repairRequestDao().getAllRequestsOnce(),
        damagePhotos = database.damagePhotoDao().getAllPhotosOnce(),
        requestHistory = database.requestHistoryDao().getAllHistoryOnce(),
        requestCompletionDetails = database.requestCompletionDao().getAllDetailsOnce(),
        requestAdditionalServices = database.requestCompletionDao().getAllServicesOnce(),
        workSchedule = database.workScheduleDao().getAllOnce(),
        expenses = database.analyticsDao().getAllExpensesOnce(),
        workshopProfile = WorkshopProfilePrefs.get(context.applicationContext)
    )
}
