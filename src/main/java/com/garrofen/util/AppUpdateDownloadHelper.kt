/*
 * Downloads an update APK through the system DownloadManager into the app's external Downloads
 * folder, then passes it to the Android package installer. downloadApk (interactive, with a
 * progress dialog) and downloadApkSilently (background, ending in a notification) first reuse a
 * finished file whose stored version code matches. Otherwise they delete it and call
 * startDownload, which enqueues the request and starts a main-thread poller in
 * showDownloadProgress. All state lives in one private SharedPreferences file: the finished APK
 * path and version code, written only on STATUS_SUCCESSFUL, and a pending-install path set when
 * install permission is missing. resumePendingInstallIfPossible continues an install after the
 * user returns from the unknown-sources settings, and cleanupIfAlreadyInstalled drops a file that
 * is not newer than the running build.
 */
package com.garrofen.util

import android.app.Activity
import android.app.DownloadManager
import android.app.PendingIntent
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.FileProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garrofen.BuildConfig
import com.garrofen.MainActivity
import com.garrofen.R
import com.garrofen.data.repository.UserNotificationInbox
import com.garrofen.receiver.UpdateNotificationDismissReceiver
import java.io.File
import java.util.Locale

/**
 * Singleton with no instance fields, so every piece of state is read back from preferences on each
 * call and survives process restarts.
 */
object AppUpdateDownloadHelper {

    /**
     * Name of the private preferences file that holds every key below.
     */
    private const val PREFS = "app_update_download"
    private const val KEY_LAST_DOWNLOAD_URL = "last_download_url"
    private const val KEY_LAST_APK_PATH = "last_apk_path"
    /**
     * Stored as Int, and 0 (the getInt default) means nothing is downloaded, which is why every
     * reuse check requires a value above 0.
     */
    private const val KEY_LAST_APK_VERSION = "last_apk_version_code"
    /**
     * Set only by installApk when install permission is missing, and cleared on a successful
     * download, on resume and on "download again".
     */
    private const val KEY_PENDING_INSTALL_PATH = "pending_install_path"

    /**
     * Used as the notification id and as the request code of both PendingIntents, so a new ready
     * notification replaces the old one and its intents are updated rather than duplicated.
     */
    private const val UPDATE_NOTIFICATION_ID = 9421
    private const val APK_MIME = "application/vnd.android.package-archive"
    /**
     * Every download writes to this one name, so at most one update APK is kept on disk.
     */
    private const val UPDATE_APK_FILE_NAME = "GarroFen_update.apk"

    /** Начать загрузку APK (или использовать уже скачанный файл). */
    fun downloadApk(activity: Activity, url: String, versionCode: Int = 0) {
        // Trimming makes whitespace-only input count as blank and keeps the stored and enqueued
        // URL identical.
        val normalizedUrl = url.trim()
        if (normalizedUrl.isBlank()) {
            Toast.makeText(activity, "Ссылка на APK не найдена", Toast.LENGTH_LONG).show()
            return
        }

        saveLastDownloadUrl(activity, normalizedUrl)

        val savedFile = getLastDownloadedFile(activity)
        val savedVersionCode = getLastDownloadedVersionCode(activity)

        // Reuse needs a known requested version, equal to the stored one, and a non-empty file
        // that still exists. For example, stored 42, requested 42 and a 5 MB file opens the
        // install dialog, while requested 43 or 0 starts a fresh download.
        if (
            versionCode > 0 &&
            savedVersionCode > 0 &&
            savedVersionCode == versionCode &&
            savedFile != null &&
            savedFile.exists() &&
            savedFile.length() > 0L
        ) {
            showInstallDialog(
                activity = activity,
                file = savedFile,
                downloadUrl = normalizedUrl,
                versionCode = versionCode,
                title = "Обновление уже загружено",
                message = "APK-файл уже скачан. Можно перейти к установке без повторной загрузки."
            )
            return
        }

        // The mismatched file is deleted and its path and version are cleared, so until the new
        // download succeeds no stored version code points at the old file. Deletion errors are
        // ignored through runCatching.
        if (savedFile != null && savedFile.exists()) {
            runCatching { savedFile.delete() }
        }
        clearLastApkPath(activity)
        clearLastApkVersionCode(activity)
        startDownload(activity, normalizedUrl, versionCode)
    }

    /**
     * Фоновая загрузка APK без диалога прогресса.
     */
    fun downloadApkSilently(
        activity: Activity,
        url: String,
        versionCode: Int,
        versionName: String,
        changelogText: String
    ) {
        val normalizedUrl = url.trim()
        // Unlike downloadApk, a missing version code (0 or less) aborts without any toast, because
        // reuse and the ready notification both depend on matching it.
        if (normalizedUrl.isBlank() || versionCode <= 0) return
        saveLastDownloadUrl(activity, normalizedUrl)

        val savedFile = getLastDownloadedFile(activity)
        val savedVersionCode = getLastDownloadedVersionCode(activity)

        // The file is already in place, so only the ready notification is posted again; no dialog
        // or installer is opened.
        if (
            savedVersionCode > 0 &&
            savedVersionCode == versionCode &&
            savedFile != null &&
            savedFile.exists() &&
            savedFile.length() > 0L
        ) {
            showUpdateReadyNotification(activity, versionName, changelogText)
            return
        }

        if (savedFile != null && savedFile.exists()) {
            runCatching { savedFile.delete() }
        }
        clearLastApkPath(activity)
        clearLastApkVersionCode(activity)
        // silentFinish suppresses the dialog, toasts and browser fallback, and success ends in
        // showUpdateReadyNotification.
        startDownload(
            activity = activity,
            url = normalizedUrl,
            versionCode = versionCode,
            silentFinish = true,
            silentVersionName = versionName,
            silentChangelogText = changelogText
        )
    }

    /** Открыть системный установщик для уже скачанного APK (данные не удаляются). */
    fun installDownloadedApk(activity: Activity) {
        // Only the stored path is checked, not the version, so this installs whatever download
        // last finished successfully.
        val file = getLastDownloadedFile(activity)
        if (file != null && file.exists() && file.length() > 0L) {
            installApk(activity, file)
        } else {
            Toast.makeText(
                activity,
                "Файл обновления не найден, скачайте его заново",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /** После возврата из настроек «Разрешить из этого источника» — продолжить установку. */
    fun resumePendingInstallIfPossible(activity: Activity) {
        val pendingFile = getPendingInstallFile(activity) ?: return
        // A missing or empty file discards the pending state so it is not offered again.
        if (!pendingFile.exists() || pendingFile.length() == 0L) {
            clearPendingInstall(activity)
            return
        }
        // Permission is still not granted, so the pending path is kept for a later call.
        if (!activity.packageManager.canRequestPackageInstalls()) return

        // The path is cleared before the dialog, so choosing "Позже" drops the pending install and
        // a later attempt goes through installApk again.
        clearPendingInstall(activity)
        MaterialAlertDialogBuilder(activity)
            .setTitle("Разрешение получено")
            .setMessage("Теперь можно установить уже скачанное обновление.")
            .setPositiveButton("Установить") { _, _ ->
                installApk(activity, pendingFile)
            }
            .setNegativeButton("Позже", null)
            .show()
    }

    /**
     * Если скачанная версия не новее установленной — удалить старый файл
     * и сбросить сохранённые данные о загрузке.
     */
    fun cleanupIfAlreadyInstalled(activity: Activity) {
        val savedVersionCode = getLastDownloadedVersionCode(activity)
        // Zero means nothing has been recorded, so there is nothing to clean.
        if (savedVersionCode <= 0) return
        val installedCode = BuildConfig.VERSION_CODE
        // The file is kept only when its version is strictly newer than the build. For example,
        // saved 43 over installed 42 is kept, while saved 42 over installed 42 is deleted.
        if (savedVersionCode > installedCode) return

        val file = getLastDownloadedFile(activity)
        if (file != null && file.exists()) {
            runCatching { file.delete() }
        }
        clearLastApkPath(activity)
        clearLastApkVersionCode(activity)
    }

    private fun startDownload(
        activity: Activity,
        url: String,
        versionCode: Int = 0,
        silentFinish: Boolean = false,
        silentVersionName: String = "",
        silentChangelogText: String = ""
    ) {
        // Any setup failure lands in the catch, including DownloadManager.Request rejecting a URI
        // that is not HTTP or HTTPS.
        try {
            val downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // getExternalFilesDir returns null when shared storage is unavailable. Interactive
            // mode then falls back to the browser, and silent mode simply stops.
            val destDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            if (destDir == null) {
                if (!silentFinish) openInBrowser(activity, url)
                return
            }
            if (!destDir.exists()) destDir.mkdirs()

            val file = File(destDir, UPDATE_APK_FILE_NAME)
            // The poller later records this exact path as the finished APK, so no older file may
            // remain under the name.
            if (file.exists()) file.delete()

            // Metered and roaming networks are allowed, and the system download notification stays
            // visible during the download and after it completes.
            val request = DownloadManager.Request(Uri.parse(url))
                .setTitle("Обновление 4PDR")
                .setDescription("Загрузка APK")
                .setMimeType(APK_MIME)
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true)
                .setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                )
                .setDestinationUri(Uri.fromFile(file))

            // The returned id is what the poller queries and what the cancel button removes.
            val downloadId = downloadManager.enqueue(request)
            showDownloadProgress(
                activity = activity,
                downloadManager = downloadManager,
                downloadId = downloadId,
                file = file,
                downloadUrl = url,
                versionCode = versionCode,
                silentFinish = silentFinish,
                silentVersionName = silentVersionName,
                silentChangelogText = silentChangelogText
            )
        } catch (e: Exception) {
            if (!silentFinish) {
                Toast.makeText(
                    activity,
                    "Не удалось начать загрузку APK",
                    Toast.LENGTH_LONG
                ).show()
                openInBrowser(activity, url)
            }
        }
    }

    private fun showDownloadProgress(
        activity: Activity,
        downloadManager: DownloadManager,
        downloadId: Long,
        file: File,
        downloadUrl: String,
        versionCode: Int = 0,
        silentFinish: Boolean = false,
        silentVersionName: String = "",
        silentChangelogText: String = ""
    ) {
        // Polling runs on the main looper, so the runnable may update the dialog views directly.
        // The nullable locals are captured by the closure.
        val handler = Handler(Looper.getMainLooper())
        var progressDialog: AlertDialog? = null
        var progressBar: ProgressBar? = null
        var percentText: TextView? = null

        // Only interactive mode builds UI; in silent mode these stay null and the ?. updates below
        // do nothing.
        if (!silentFinish) {
            val container = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(8, 8, 8, 0)
            }
            percentText = TextView(activity).apply {
                text = "Подготовка загрузки..."
                textSize = 14f
            }
            progressBar = ProgressBar(
                activity,
                null,
                android.R.attr.progressBarStyleHorizontal
            ).apply {
                max = 100
                progress = 0
                // The bar stays indeterminate until a poll reports a known total size.
                isIndeterminate = true
            }
            container.addView(percentText)
            container.addView(
                progressBar,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = 18 }
            )

            // Cancel removes the download from DownloadManager. Closing the dialog also fires the
            // dismiss listener set below, which stops the poller.
            progressDialog = MaterialAlertDialogBuilder(activity)
                .setTitle("Загрузка обновления")
                .setView(container)
                .setNegativeButton("Отмена") { _, _ ->
                    runCatching { downloadManager.remove(downloadId) }
                    Toast.makeText(activity, "Загрузка отменена", Toast.LENGTH_SHORT).show()
                }
                .create()
        }

        // Polls every 700 ms and reschedules itself at the end of run until it reaches a terminal
        // status or an error.
        val poller = object : Runnable {
            override fun run() {
                // Interactive polling stops once the activity is finishing or destroyed; silent
                // polling ignores the activity state.
                if (!silentFinish && (activity.isFinishing || activity.isDestroyed)) return

                val query = DownloadManager.Query().setFilterById(downloadId)
                try {
                    // use is inline, so each return inside it exits run and skips the final
                    // postDelayed. The empty-cursor branch therefore reschedules explicitly. A
                    // null cursor skips the block and reaches the normal reschedule.
                    downloadManager.query(query)?.use { cursor ->
                        if (!cursor.moveToFirst()) {
                            handler.postDelayed(this, 700L)
                            return
                        }

                        val status = cursor.getInt(
                            cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)
                        )
                        val downloaded = cursor.getLong(
                            cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                        )
                        val total = cursor.getLong(
                            cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                        )

                        when (status) {
                            // Path and version are recorded only here, and the later reuse checks
                            // and installDownloadedApk read them. A pending install referring to
                            // an earlier file is cleared.
                            DownloadManager.STATUS_SUCCESSFUL -> {
                                saveLastApkPath(activity, file.absolutePath)
                                saveLastApkVersionCode(activity, versionCode)
                                clearPendingInstall(activity)
                                if (silentFinish) {
                                    showUpdateReadyNotification(
                                        context = activity,
                                        versionName = silentVersionName,
                                        changelogText = silentChangelogText
                                    )
                                } else {
                                    progressDialog?.dismiss()
                                    showInstallDialog(
                                        activity = activity,
                                        file = file,
                                        downloadUrl = downloadUrl,
                                        versionCode = versionCode,
                                        title = "Обновление загружено",
                                        message = "APK-файл загружен. Установить обновление сейчас?"
                                    )
                                }
                                // Terminal status: returning without postDelayed ends the polling
                                // loop.
                                return
                            }

                            // Failure is only reported in interactive mode, and no download state
                            // is stored.
                            DownloadManager.STATUS_FAILED -> {
                                if (!silentFinish) {
                                    progressDialog?.dismiss()
                                    Toast.makeText(
                                        activity,
                                        "Не удалось скачать обновление",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                                return
                            }

                            DownloadManager.STATUS_PENDING,
                            DownloadManager.STATUS_RUNNING,
                            DownloadManager.STATUS_PAUSED -> {
                                // Multiplying before dividing keeps integer precision. For
                                // example, 3,670,016 of 14,680,064 bytes gives 25 and "25% · 3.5
                                // МБ из 14.0 МБ". coerceIn caps overshoot, and an unknown total
                                // (not above 0) switches to indeterminate.
                                if (!silentFinish && total > 0L) {
                                    val pct = ((downloaded * 100L) / total).toInt().coerceIn(0, 100)
                                    progressBar?.isIndeterminate = false
                                    progressBar?.progress = pct
                                    percentText?.text = "Загружено: $pct% · ${formatMb(downloaded)} из ${formatMb(total)}"
                                } else if (!silentFinish) {
                                    progressBar?.isIndeterminate = true
                                    percentText?.text = "Загрузка обновления..."
                                }
                            }
                        }
                    }
                } catch (_: Exception) {
                    // A query or column error ends polling for good, with a toast only in
                    // interactive mode.
                    if (!silentFinish) {
                        progressDialog?.dismiss()
                        Toast.makeText(
                            activity,
                            "Ошибка загрузки обновления",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    return
                }

                handler.postDelayed(this, 700L)
            }
        }

        // Silent mode polls at once. Interactive polling starts when the dialog appears and is
        // removed on any dismissal, including cancel, success and failure.
        if (silentFinish) {
            handler.post(poller)
        } else {
            progressDialog?.setOnShowListener { handler.post(poller) }
            progressDialog?.setOnDismissListener { handler.removeCallbacks(poller) }
            progressDialog?.show()
        }
    }

    /**
     * Binary megabytes with one decimal. Locale.US forces a dot, so 1,572,864 bytes gives "1.5
     * МБ".
     */
    private fun formatMb(bytes: Long): String =
        String.format(Locale.US, "%.1f МБ", bytes / 1024.0 / 1024.0)

    private fun showInstallDialog(
        activity: Activity,
        file: File,
        downloadUrl: String,
        versionCode: Int = 0,
        title: String,
        message: String
    ) {
        // A cached file may have been deleted since it was checked, so its absence also clears the
        // stored path and version.
        if (!file.exists() || file.length() <= 0L) {
            clearLastApkPath(activity)
            clearLastApkVersionCode(activity)
            Toast.makeText(activity, "Файл обновления не найден", Toast.LENGTH_LONG).show()
            return
        }

        MaterialAlertDialogBuilder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("Установить") { _, _ ->
                installApk(activity, file)
            }
            .setNeutralButton("Скачать заново") { _, _ ->
                clearLastApkPath(activity)
                clearLastApkVersionCode(activity)
                clearPendingInstall(activity)
                if (file.exists()) {
                    runCatching { file.delete() }
                }
                startDownload(activity, downloadUrl, versionCode)
            }
            .setNegativeButton("Позже", null)
            .show()
    }

    /** Скачивание в фоне завершено — уведомление «Установить» без установщика пакетов. */
    private fun showUpdateReadyNotification(
        context: Context,
        versionName: String,
        changelogText: String
    ) {
        // The notification and its "Установить" action both open MainActivity with the
        // install_update_now extra and never launch the installer directly. SINGLE_TOP lets an
        // instance already on top receive the intent.
        val openIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("install_update_now", true)
        }
        val openPi = PendingIntent.getActivity(
            context,
            UPDATE_NOTIFICATION_ID,
            openIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // "Позже" sends the notification id to the dismiss receiver.
        val dismissIntent = Intent(context, UpdateNotificationDismissReceiver::class.java).apply {
            putExtra("extra_update_notif_id", UPDATE_NOTIFICATION_ID)
        }
        val dismissPi = PendingIntent.getBroadcast(
            context,
            UPDATE_NOTIFICATION_ID,
            dismissIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // The title falls back to generic text when no version name is given.
        val title = if (versionName.isNotBlank()) "Готова версия $versionName" else "Обновление готово к установке"
        val body = "Скачано в фоне. Нажмите, чтобы установить."
        val readyText = "Обновление скачано в фоне и готово к установке."
        // Posted on the "pdr_app_updates" channel. The "Описание версии пока не заполнено."
        // placeholder changelog is treated the same as a blank one, both here and in the inbox
        // text.
        val notification = NotificationCompat.Builder(context, "pdr_app_updates")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(
                NotificationCompat.BigTextStyle().bigText(
                    if (changelogText.isNotBlank() && changelogText != "Описание версии пока не заполнено.") {
                        "$readyText\n\nЧто нового:\n$changelogText"
                    } else readyText
                )
            )
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(openPi)
            .addAction(0, "Установить", openPi)
            .addAction(0, "Позже", dismissPi)
            .build()
        // notify can throw SecurityException, for example when notification permission is denied.
        // It is swallowed, and the inbox record is then skipped because it follows notify in the
        // same try.
        try {
            NotificationManagerCompat.from(context).notify(UPDATE_NOTIFICATION_ID, notification)
            UserNotificationInbox.recordLocal(
                context,
                "app_update_ready",
                title,
                if (changelogText.isNotBlank() && changelogText != "Описание версии пока не заполнено.") {
                    "$readyText Что нового: $changelogText"
                } else readyText
            )
        } catch (_: SecurityException) {
        }
    }

    /**
     * Runs in order: file check, install permission check, then ACTION_INSTALL_PACKAGE with
     * ACTION_VIEW as the fallback. Any exception clears the stored download state.
     */
    private fun installApk(activity: Activity, file: File) {
        try {
            if (!file.exists() || file.length() <= 0L) {
                clearLastApkPath(activity)
                clearLastApkVersionCode(activity)
                Toast.makeText(activity, "Файл обновления не найден", Toast.LENGTH_LONG).show()
                return
            }

            // Without install permission, the path is saved as pending and the user is offered the
            // per-app unknown-sources settings screen. resumePendingInstallIfPossible continues
            // from there.
            if (!activity.packageManager.canRequestPackageInstalls()) {
                val skipUri = Uri.parse("package:${activity.packageName}")
                val settingsIntent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                    .setData(skipUri)
                savePendingInstallPath(activity, file.absolutePath)
                MaterialAlertDialogBuilder(activity)
                    .setTitle("Разрешение установки")
                    .setMessage(
                        "Android требует разрешить установку APK из этого приложения. " +
                            "После выдачи разрешения вернитесь в 4PDR — установка продолжится без повторной загрузки."
                    )
                    .setPositiveButton("Открыть настройки") { _, _ ->
                        activity.startActivity(settingsIntent)
                    }
                    .setNegativeButton("Позже", null)
                    .show()
                return
            }

            // getUriForFile throws when the file lies outside the provider's configured paths.
            // That is caught below and clears the stored state.
            val apkUri = FileProvider.getUriForFile(
                activity,
                fileProviderAuthority(activity),
                file
            )
            val pm = activity.packageManager
            val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

            val installIntent = Intent(Intent.ACTION_INSTALL_PACKAGE).apply {
                setDataAndType(apkUri, APK_MIME)
                // The URI is placed in ClipData as well, so the read-grant flag also covers it
                // there.
                clipData = ClipData.newRawUri(UPDATE_APK_FILE_NAME, apkUri)
                addFlags(flags)
                putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
                putExtra(Intent.EXTRA_RETURN_RESULT, true)
            }

            // Read permission is granted explicitly to every resolving app, because the chosen
            // target may differ from the one setPackage picks.
            val queriedInstallers = pm.queryIntentActivities(installIntent, 0)
            queriedInstallers.forEach { info ->
                activity.grantUriPermission(info.activityInfo.packageName, apkUri, flags)
            }

            // Prefer the system package installer when several apps handle the intent
            val installer = queriedInstallers.firstOrNull { info ->
                val pkg = info.activityInfo.packageName.lowercase(Locale.US)
                pkg.contains("packageinstaller") || pkg.contains("permissioncontroller")
            }
            // If no system-like installer matches, the intent stays implicit.
            installer?.let { installIntent.setPackage(it.activityInfo.packageName) }

            // When nothing resolves the install intent, the code falls back to a plain ACTION_VIEW
            // with the same URI and grants.
            if (installIntent.resolveActivity(pm) != null) {
                Toast.makeText(activity, "Открывается установщик Android", Toast.LENGTH_LONG).show()
                activity.startActivity(installIntent)
                return
            }

            val viewIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(apkUri, APK_MIME)
                clipData = ClipData.newRawUri(UPDATE_APK_FILE_NAME, apkUri)
                addFlags(flags)
            }
            pm.queryIntentActivities(viewIntent, 0).forEach { info ->
                activity.grantUriPermission(info.activityInfo.packageName, apkUri, flags)
            }
            if (viewIntent.resolveActivity(pm) != null) {
                Toast.makeText(activity, "Открывается установщик Android", Toast.LENGTH_LONG).show()
                activity.startActivity(viewIntent)
            } else {
                Toast.makeText(
                    activity,
                    "Установщик APK не найден. Откройте скачанный файл вручную.",
                    Toast.LENGTH_LONG
                ).show()
            }
        } catch (_: Exception) {
            // Any failure forgets the stored path and version, so the next downloadApk downloads
            // again. The file itself is not deleted here.
            clearLastApkPath(activity)
            clearLastApkVersionCode(activity)
            Toast.makeText(
                activity,
                "Не удалось открыть установщик. Скачайте APK заново или установите вручную",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * FileProvider requires this authority to match the provider declared for the app.
     */
    private fun fileProviderAuthority(activity: Activity): String =
        activity.applicationContext.packageName + ".fileprovider"

    /**
     * The browser fallback uses a BROWSABLE view intent. A missing handler or any other exception
     * only shows a toast.
     */
    private fun openInBrowser(activity: Activity, url: String) {
        try {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                addCategory(Intent.CATEGORY_BROWSABLE)
            }
            activity.startActivity(browserIntent)
        } catch (_: Exception) {
            Toast.makeText(activity, "Не удалось открыть ссылку на APK", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Every key shares one private file, and apply() writes asynchronously.
     */
    private fun prefs(activity: Activity): SharedPreferences =
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun saveLastDownloadUrl(activity: Activity, url: String) {
        prefs(activity).edit().putString(KEY_LAST_DOWNLOAD_URL, url).apply()
    }

    private fun saveLastApkPath(activity: Activity, path: String) {
        prefs(activity).edit().putString(KEY_LAST_APK_PATH, path).apply()
    }

    private fun clearLastApkPath(activity: Activity) {
        prefs(activity).edit().remove(KEY_LAST_APK_PATH).apply()
    }

    private fun saveLastApkVersionCode(activity: Activity, versionCode: Int) {
        prefs(activity).edit().putInt(KEY_LAST_APK_VERSION, versionCode).apply()
    }

    private fun clearLastApkVersionCode(activity: Activity) {
        prefs(activity).edit().remove(KEY_LAST_APK_VERSION).apply()
    }

    private fun getLastDownloadedVersionCode(activity: Activity): Int =
        prefs(activity).getInt(KEY_LAST_APK_VERSION, 0)

    /**
     * Only builds a File from the stored path; callers check that it exists and is not empty.
     */
    private fun getLastDownloadedFile(activity: Activity): File? {
        val path = prefs(activity).getString(KEY_LAST_APK_PATH, null) ?: return null
        return File(path)
    }

    private fun savePendingInstallPath(activity: Activity, path: String) {
        prefs(activity).edit().putString(KEY_PENDING_INSTALL_PATH, path).apply()
    }

    private fun clearPendingInstall(activity: Activity) {
        prefs(activity).edit().remove(KEY_PENDING_INSTALL_PATH).apply()
    }

    /**
     * Like getLastDownloadedFile, this returns null only when no pending path is stored.
     */
    private fun getPendingInstallFile(activity: Activity): File? {
        val path = prefs(activity).getString(KEY_PENDING_INSTALL_PATH, null) ?: return null
        return File(path)
    }
}
