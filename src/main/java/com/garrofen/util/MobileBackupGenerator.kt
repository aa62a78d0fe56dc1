/*
 * Writes a snapshot of the workshop's records to one pretty-printed JSON file in the app cache and
 * turns that file into a shareable content URI. Callers pass already-loaded lists to createBackup,
 * which stamps the current local time, wraps everything in BackupData, writes it under
 * cacheDir/exports and returns a BackupFile. uriFor is then called with that result, so the file
 * must be written first.
 */
package com.garrofen.util

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import com.google.gson.GsonBuilder
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.DamagePhoto
import com.garrofen.data.entity.Expense
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestAdditionalService
import com.garrofen.data.entity.RequestCompletionDetail
import com.garrofen.data.entity.RequestHistoryEvent
import com.garrofen.data.entity.WorkScheduleDay
import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

object MobileBackupGenerator {

    data class BackupData(
        val schema: String = "pdr-mobile-backup-v2",
        val generatedAt: String,
        val clients: List<Client>,
        val repairRequests: List<RepairRequest>,
        val damagePhotos: List<DamagePhoto>,
        val requestHistory: List<RequestHistoryEvent>,
        val requestCompletionDetails: List<RequestCompletionDetail>,
        val requestAdditionalServices: List<RequestAdditionalService>,
        val workSchedule: List<WorkScheduleDay>,
        val expenses: List<Expense>,
        val workshopProfile: WorkshopProfile
    )

    data class BackupFile(
        val file: File,
        val mimeType: String = "application/json"
    )

    fun createBackup(
        context: Context,
        clients: List<Client>,
        repairRequests: List<RepairRequest>,
        damagePhotos: List<DamagePhoto>,
        requestHistory: List<RequestHistoryEvent>,
        requestCompletionDetails: List<RequestCompletionDetail>,
        requestAdditionalServices: List<RequestAdditionalService>,
        workSchedule: List<WorkScheduleDay>,
        expenses: List<Expense>,
        workshopProfile: WorkshopProfile
    ): BackupFile {
        /**
         * Local time with no zone or offset, in the form yyyy-MM-ddTHH:mm:ss plus any fraction of
         * a second.
         */
        val generatedAt = LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
        val data = BackupData(
            generatedAt = generatedAt,
            clients = clients,
            repairRequests = repairRequests,
            damagePhotos = damagePhotos,
            requestHistory = requestHistory,
            requestCompletionDetails = requestCompletionDetails,
            requestAdditionalServices = requestAdditionalServices,
            workSchedule = workSchedule,
            expenses = expenses,
            workshopProfile = workshopProfile
        )
        val json = GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create()
            .toJson(data)
        // First 10 characters of the ISO timestamp are the date (yyyy-MM-dd)
        val date = generatedAt.take(10)
        /**
         * The name holds only the date, so a second backup on the same day truncates and replaces
         * the first.
         */
        val fileName = "pdr_backup_$date.json"
        /**
         * mkdirs' result is ignored; an existing directory is simply reused.
         */
        val exportDir = File(context.cacheDir, "exports").apply { mkdirs() }
        val file = File(exportDir, fileName)
        file.writeText(json, Charsets.UTF_8)
        return BackupFile(file)
    }

    /**
     * FileProvider throws IllegalArgumentException if the file lies outside the paths configured
     * for this authority.
     */
    fun uriFor(context: Context, backupFile: BackupFile): Uri =
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", backupFile.file)
}
