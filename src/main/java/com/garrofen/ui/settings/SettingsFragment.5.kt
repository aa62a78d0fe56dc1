package com.garrofen.ui.settings

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.garrofen.data.api.BackupLogEntry
import com.garrofen.util.AccessManager
import com.garrofen.util.MobileBackupRestoreManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsFragment : Fragment() {

    private fun loadBackupLogs(showLoading: Boolean) {
        // The context is taken here, on the main thread, before the coroutine starts. This call
        // throws if the fragment is not attached.
        val context = requireContext()

        // Without a subscription this returns before any request is made, so the status line only
        // ever shows this notice.
        if (!AccessManager.hasActiveSubscription(context)) {
            binding.tvBackupLogsStatus.visibility = View.VISIBLE
            binding.tvBackupLogsStatus.text = "История восстановлений доступна в активной подписке."
            return
        }

        // When showLoading is false, the previous text stays on screen until the result replaces
        // it.
        if (showLoading) {
            binding.tvBackupLogsStatus.visibility = View.VISIBLE
            binding.tvBackupLogsStatus.text = "Загрузка истории восстановлений..."
        }

        lifecycleScope.launch {
            // The fetch runs on the IO dispatcher. The result is handled back on the main thread,
            // where it is safe to touch the binding.
            val result = withContext(Dispatchers.IO) {
                fetchBackupLogs(context)
            }

            result
                .onSuccess { response ->
                    binding.tvBackupLogsStatus.visibility = View.VISIBLE
                    binding.tvBackupLogsStatus.text = formatBackupLogs(response.logs)
                }
                .onFailure { e ->
                    binding.tvBackupLogsStatus.visibility = View.VISIBLE
                    binding.tvBackupLogsStatus.text =
                        "Не удалось загрузить историю восстановлений: ${e.message}"
                }
        }
    }

    private fun formatBackupLogs(logs: List<BackupLogEntry>): String {
        if (logs.isEmpty()) {
            return "История восстановлений пока пустая."
        }

        val builder = StringBuilder()

        // Only the 10 most recent entries are shown
        val recentLogs = logs.take(10)

        recentLogs.forEachIndexed { index, log ->
            val insertedCount = log.inserted.values.sum()
            val skippedCount = log.skipped.values.sum()
            val errorsCount = log.errors.size

            builder.append(formatBackupLogStatus(log.status))
                .append(" · ")
                .append(formatBackupLogDate(log.createdAt))
                .append("\n")

            builder.append("Режим: ")
                .append(formatBackupMode(log.mode))
                .append("\n")

            builder.append("Пользователь: ")
                .append(formatBackupActor(log.actorType))
                .append("\n")

            if (!log.ip.isNullOrBlank()) {
                builder.append("IP: ")
                    .append(log.ip)
                    .append("\n")
            }

            builder.append("Добавлено: ").append(insertedCount).append("\n")
            builder.append("Пропущено как дубликаты: ").append(skippedCount).append("\n")
            builder.append("Ошибок: ").append(errorsCount)

            // Blank lines go only between entries, so the text never ends with a trailing blank
            // line.
            if (index != recentLogs.lastIndex) {
                builder.append("\n\n")
            }
        }

        return builder.toString()
    }

    private fun formatBackupLogStatus(status: String): String {
        // Matching ignores case. An unknown status is shown as received, and a blank one becomes a
        // dash.
        return when (status.lowercase()) {
            "success", "ok", "done" -> "✅ Готово"
            "failed", "error", "fail" -> "❌ Ошибка"
            else -> status.ifBlank { "—" }
        }
    }

    private fun formatBackupMode(mode: String?): String {
        // Only "skip-existing" has a translation. Any other non-empty mode is shown unchanged.
        return when (mode) {
            "skip-existing" -> "без перезаписи"
            "", null -> "—"
            else -> mode
        }
    }

    private fun formatBackupActor(actorType: String?): String {
        // An unrecognised actor type is shown as received rather than hidden.
        return when (actorType) {
            "admin" -> "администратор"
            "user" -> "пользователь"
            "system" -> "система"
            "", null -> "—"
            else -> actorType
        }
    }

    /**
     * Turns an ISO-like timestamp into "yyyy-MM-dd HH:mm": every "T" becomes a space, everything
     * from the first "." on is cut, and then the first 16 characters are kept. So
     * "yyyy-MM-ddTHH:mm:ss.SSS" loses its seconds, and any offset that follows them is dropped
     * too. A value with no "." is only cut to 16 characters.
     */
    private fun formatBackupLogDate(value: String): String {
        if (value.isBlank()) return "—"

        return value
            .replace("T", " ")
            .substringBefore(".")
            .take(16)
    }
    private fun formatBackupPreview(preview: MobileBackupRestoreManager.BackupPreview): String {
        val builder = StringBuilder()

        builder.append(
            if (preview.ok) {
                "✅ Файл резервной копии можно использовать"
            } else {
                "❌ Файл резервной копии содержит ошибки"
            }
        )

        builder.append("\n\n")
        builder.append("База не изменялась. Это только проверка.")
        builder.append("\n")

        // A missing or blank date or format line is left out entirely instead of showing an empty
        // value.
        preview.generatedAt
            ?.takeIf { it.isNotBlank() }
            ?.let {
                builder.append("Дата резервной копии: ")
                    .append(it)
                    .append("\n")
            }

        preview.schema
            ?.takeIf { it.isNotBlank() }
            ?.let {
                builder.append("Формат: ")
                    .append(it)
                    .append("\n")
            }

        builder.append("\n")
        builder.append("Всего записей в резервной копии: ").append(preview.totalRows).append("\n")
        builder.append("Будет добавлено новых: ").append(preview.totalNew).append("\n")
        builder.append("Уже есть в базе: ").append(preview.totalExisting).append("\n")
        builder.append("Отличаются от текущих: ").append(preview.totalChanged)

        builder.append("\n\n")
        builder.append("По разделам:\n")

        preview.tables.forEach { (tableName, stats) ->
            builder.append("• ")
                .append(tableName)
                .append(": всего ")
                .append(stats.total)
                .append(", новых ")
                .append(stats.newItems)
                .append(", дублей ")
                .append(stats.existing)
                .append(", изменённых ")
                .append(stats.changed)
                .append("\n")
        }

        if (preview.warnings.isNotEmpty()) {
            builder.append("\n")
            builder.append("Предупреждения:\n")

            preview.warnings.forEach { warning ->
                builder.append("• ").append(warning).append("\n")
            }
        }

        if (preview.errors.isNotEmpty()) {
            builder.append("\n")
            builder.append("Ошибки:\n")

            preview.errors.forEach { error ->
                builder.append("• ").append(error).append("\n")
            }
        }

        // The trim removes the newline left after the last table, warning or error line.
        return builder.toString().trim()
    }
    private fun formatBackupRestoreStatus(
        result: MobileBackupRestoreManager.RestoreResult
    ): String {
        val insertedCount = result.inserted.values.sum()
        val skippedCount = result.skipped.values.sum()
        val errorsCount = result.errors.size

        val builder = StringBuilder()

        builder.append(
            if (result.ok) {
                "✅ Статус восстановления: Готово"
            } else {
                "❌ Статус восстановления: Есть ошибки"
            }
        )

        builder.append("\n\n")
        builder.append("Добавлено записей: ").append(insertedCount).append("\n")

        // An empty map gets a placeholder line, so the total is never followed by nothing.
        if (result.inserted.isEmpty()) {
            builder.append("• Ничего не добавлено").append("\n")
        } else {
            result.inserted.forEach { (tableName, count) ->
                builder.append("• ")
                    .append(tableName)
                    .append(": ")
                    .append(count)
                    .append("\n")
            }
        }

        builder.append("\n")
        builder.append("Пропущено как дубликаты: ").append(skippedCount).append("\n")

        if (result.skipped.isEmpty()) {
            builder.append("• Дублей нет").append("\n")
        } else {
            result.skipped.forEach { (tableName, count) ->
                builder.append("• ")
                    .append(tableName)
                    .append(": ")
                    .append(count)
                    .append("\n")
            }
        }

        builder.append("\n")
        builder.append("Ошибок: ").append(errorsCount).append("\n")

        if (result.errors.isEmpty()) {
            builder.append("Где возникли ошибки: ошибок нет").append("\n")
        } else {
            builder.append("Где возникли ошибки:").append("\n")

            result.errors.forEach { error ->
                builder.append("• ")
                    .append(error.table)
                    .append(", ID ")
                    .append(error.id)
                    .append(": ")
                    .append(error.message)
                    .append("\n")
            }
        }

        builder.append("\n")
        builder.append("Режим: ").append(formatBackupMode(result.mode))

        return builder.toString().trim()
    }

    /**
     * This mirrors the layout of the restore status with fixed counts of 0, 0 and 1. That way a
     * thrown failure reads the same as a reported one.
     */
    private fun formatBackupRestoreError(error: Throwable): String {
        val builder = StringBuilder()

        builder.append("❌ Статус восстановления: Ошибка")
        builder.append("\n\n")
        builder.append("Добавлено записей: 0").append("\n")
        builder.append("Пропущено как дубликаты: 0").append("\n")
        builder.append("Ошибок: 1").append("\n")
        builder.append("Где возникли ошибки:").append("\n")
        // If the exception has no message, its class name is shown instead.
        builder.append("• Общая ошибка: ")
            .append(error.message ?: error.javaClass.simpleName)
            .append("\n")

        return builder.toString().trim()
    }
}
