package com.garrofen.ui.settings

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.garrofen.data.api.AutoBackupFile
import com.garrofen.util.AccessManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Server auto-backup section: loading the backup list, creating a backup now,
// rendering the list, downloading a backup, and a few small formatting and theme helpers.
class SettingsFragment : Fragment() {

    private var lastAutoBackupCount = 0

    private fun loadAutoBackups(showLoading: Boolean) {
        val ctx = requireContext()
        // Without a subscription no request is made, and any previously rendered list is cleared.
        if (!AccessManager.hasActiveSubscription(ctx)) {
            binding.tvAutoBackupStatus.visibility = View.VISIBLE
            binding.tvAutoBackupStatus.text = "Серверные резервные копии доступны при активной подписке."
            binding.llAutoBackupList.removeAllViews()
            return
        }
        if (showLoading) {
            binding.tvAutoBackupStatus.visibility = View.VISIBLE
            binding.tvAutoBackupStatus.text = "Загрузка списка резервных копий..."
        }
        lifecycleScope.launch {
            // The context is captured before launching. A thrown error becomes a failed Result,
            // shown as status text rather than escaping the coroutine.
            val result = withContext(Dispatchers.IO) { runCatching { fetchAutoBackupList(ctx) } }
            result.fold(
                onSuccess = { data ->
                    binding.tvAutoBackupStatus.visibility = View.GONE
                    renderAutoBackupFiles(data.files)
                },
                onFailure = { e ->
                    binding.tvAutoBackupStatus.visibility = View.VISIBLE
                    binding.tvAutoBackupStatus.text = "Не удалось загрузить серверные копии: ${e.message}"
                    binding.llAutoBackupList.removeAllViews()
                }
            )
        }
    }

    private fun runAutoBackupNow() {
        val ctx = requireContext()
        if (!ensureProForBackupTools()) return
        binding.tvAutoBackupStatus.visibility = View.VISIBLE
        binding.tvAutoBackupStatus.text = "Создаём резервную копию..."
        // Disabled so a second backup cannot be started while this one is still running.
        binding.btnAutoBackupRun.isEnabled = false
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) { runCatching { runAutoBackup(ctx) } }
            // Re-enabled before the result is read, so the button comes back after both success
            // and failure.
            binding.btnAutoBackupRun.isEnabled = true
            // On success the list is reloaded with showLoading false, so the creation message
            // stays visible instead of being replaced by the loading text.
            result.fold(
                onSuccess = { data ->
                    binding.tvAutoBackupStatus.visibility = View.VISIBLE
                    binding.tvAutoBackupStatus.text = "Резервная копия создана: ${data.backup?.filename ?: "готово"}"
                    loadAutoBackups(false)
                },
                onFailure = { e ->
                    binding.tvAutoBackupStatus.visibility = View.VISIBLE
                    binding.tvAutoBackupStatus.text = "Не удалось создать резервную копию: ${e.message}"
                }
            )
        }
    }

    private fun renderAutoBackupFiles(files: List<AutoBackupFile>) {
        val ctx = requireContext()
        binding.llAutoBackupList.removeAllViews()
        // Records the full server count, not the shown count: with 15 files this is 15 while only
        // 10 blocks are added below.
        lastAutoBackupCount = files.size
        if (files.isEmpty()) {
            binding.llAutoBackupList.addView(TextView(ctx).apply {
                text = "Серверные резервные копии пока не созданы."
                setTextColor(resolveThemeColor(android.R.attr.textColorSecondary))
                textSize = 14f
                setPadding(0, dp(6), 0, dp(6))
            })
            // Called on the empty path too, so the collapsed state always reflects the new count.
            updateAutoBackupCollapsedUi()
            return
        }
        // Only the first 10 files are listed, separated by thin dividers.
        val visibleFiles = files.take(10)
        visibleFiles.forEachIndexed { index, file ->
            val block = android.widget.LinearLayout(ctx).apply {
                orientation = android.widget.LinearLayout.VERTICAL
                setPadding(0, dp(10), 0, dp(10))
                layoutParams = android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }
            val title = TextView(ctx).apply {
                text = "Копия от ${formatBackupLogDate(file.createdAt)}"
                textSize = 14f
                setTypeface(typeface, android.graphics.Typeface.BOLD)
                setTextColor(resolveThemeColor(android.R.attr.textColorPrimary))
            }
            val details = TextView(ctx).apply {
                text = "${file.filename}\n${formatAutoBackupSize(file.sizeBytes)}"
                textSize = 12f
                setTextColor(resolveThemeColor(android.R.attr.textColorSecondary))
                setPadding(0, dp(3), 0, 0)
            }
            val downloadButton = MaterialButton(ctx).apply {
                text = "Скачать копию"
                isAllCaps = false
                textSize = 13f
                contentDescription = "Скачать резервную копию"
                icon = androidx.core.content.ContextCompat.getDrawable(ctx, com.garrofen.R.drawable.ic_save)
                iconGravity = MaterialButton.ICON_GRAVITY_START
                iconPadding = dp(12)
                iconTint = ColorStateList.valueOf(Color.parseColor("#26A69A"))
                gravity = android.view.Gravity.START or android.view.Gravity.CENTER_VERTICAL
                // A transparent tint with no stroke draws the button as a flat full-width row.
                backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
                strokeWidth = 0
                setTextColor(resolveThemeColor(android.R.attr.textColorPrimary))
                // Both minimum heights are zeroed so the 48dp height from the layout params is the
                // only height constraint.
                minHeight = 0
                minimumHeight = 0
                setPadding(dp(16), 0, dp(16), 0)
                layoutParams = android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                    dp(48)
                ).apply {
                    topMargin = dp(8)
                }
                // Each listener captures its own file, so every button downloads its own backup.
                setOnClickListener { downloadAutoBackup(file) }
            }
            block.addView(title)
            block.addView(details)
            block.addView(downloadButton)
            binding.llAutoBackupList.addView(block)
            // Dividers go only between blocks: 3 files give 2 dividers and a single file gives
            // none.
            if (index < visibleFiles.lastIndex) {
                binding.llAutoBackupList.addView(View(ctx).apply {
                    alpha = 0.25f
                    setBackgroundColor(resolveThemeColor(android.R.attr.textColorSecondary))
                    layoutParams = android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                        1
                    )
                })
            }
        }
        updateAutoBackupCollapsedUi()
    }

    private fun downloadAutoBackup(file: AutoBackupFile) {
        val ctx = requireContext()
        binding.tvAutoBackupStatus.visibility = View.VISIBLE
        binding.tvAutoBackupStatus.text = "Скачиваем резервную копию..."
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) { runCatching { downloadBackupFile(ctx, file) } }
            result.fold(
                onSuccess = { localFile ->
                    binding.tvAutoBackupStatus.visibility = View.VISIBLE
                    binding.tvAutoBackupStatus.text = "Резервная копия готова к сохранению: ${localFile.name}"
                    val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", localFile)
                    val sendIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "application/json"
                        putExtra(Intent.EXTRA_STREAM, uri)
                        // Lets the app picked in the chooser read the content URI without a
                        // storage permission.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    startActivity(Intent.createChooser(sendIntent, "Сохранить резервную копию"))
                },
                onFailure = { e ->
                    binding.tvAutoBackupStatus.visibility = View.VISIBLE
                    binding.tvAutoBackupStatus.text = "Не удалось скачать резервную копию: ${e.message}"
                }
            )
        }
    }

    private fun formatAutoBackupSize(sizeBytes: Long): String {
        return when {
            // Example: 1536 bytes gives "1.5 КБ" and 1048576 gives "1.0 МБ". The decimal separator
            // follows the default locale.
            sizeBytes >= 1024 * 1024 -> "%.1f МБ".format(sizeBytes / 1024.0 / 1024.0)
            sizeBytes >= 1024 -> "%.1f КБ".format(sizeBytes / 1024.0)
            else -> "$sizeBytes Б"
        }
    }

    /**
     * Truncates toward zero: at density 2.75, dp(6) is 16.5, which becomes 16.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    private fun resolveThemeColor(attr: Int): Int {
        val tv = TypedValue()
        // Passing true follows attribute references, so tv.data holds the resolved value rather
        // than a reference.
        requireContext().theme.resolveAttribute(attr, tv, true)
        return tv.data
    }
}
