package com.garrofen.ui.settings

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garrofen.PDRApplication
import com.garrofen.databinding.FragmentSettingsBinding
import com.garrofen.util.AccessManager
import com.garrofen.util.MobileBackupRestoreManager
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsFragment : Fragment() {

    private enum class BackupFileAction {
        PREVIEW,
        RESTORE
    }

    private var _binding: FragmentSettingsBinding? = null
    /**
     * Throws if used while _binding is null, so every access must happen while the view exists.
     */
    private val binding get() = _binding!!

    /**
     * Registered as a property initializer because the launcher must exist before the fragment is
     * started. The callback runs only when the picker returns, with a null uri if the user
     * cancels.
     */
    private val backupFileLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri ->
        val action = pendingBackupFileAction
        // The pending action is consumed before the null check, so a cancelled pick does not carry
        // the action over to the next result. The field is not saved, so a new fragment instance
        // receives a null action and ignores the file.
        pendingBackupFileAction = null
        if (uri != null && action != null) {
            handleBackupFile(uri, action)
        }
    }
    private var pendingBackupFileAction: BackupFileAction? = null
    private var lastBackupLogsCount: Int = 0
    private var backupLogsExpanded: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * showLoading = true expands the history panel. false keeps the current expansion state and
     * only refreshes the text and count.
     */
    private fun loadBackupLogs(showLoading: Boolean) {
        if (showLoading) {
            backupLogsExpanded = true
            updateBackupLogsCollapsedUi()
            binding.tvBackupLogsStatus.visibility = View.VISIBLE
            binding.tvBackupLogsStatus.text = "Загрузка истории восстановлений..."
        } else {
            binding.tvBackupLogsStatus.visibility = View.VISIBLE
            binding.tvBackupLogsStatus.text = "Обновление..."
        }
        binding.btnBackupLogsRefresh.isEnabled = false
        // The context is captured before launching, so the coroutine never calls requireContext
        // after detachment.
        val context = requireContext()
        lifecycleScope.launch {
            val logs = withContext(Dispatchers.IO) {
                MobileBackupRestoreManager.listSyncRestoreLogs(context)
            }
            // The fragment may be detached while the IO call runs. In that case the binding must
            // not be touched.
            if (!isAdded) return@launch
            binding.btnBackupLogsRefresh.isEnabled = true
            logs.fold(
                onSuccess = { items ->
                    if (backupLogsExpanded && items.isNotEmpty()) {
                        lastBackupLogsCount = items.size
                        binding.tvBackupLogsStatus.text = items.joinToString("\n\n")
                    } else if (items.isEmpty()) {
                        lastBackupLogsCount = 0
                        binding.tvBackupLogsStatus.text = "Записей пока нет."
                    } else {
                        lastBackupLogsCount = items.size
                    }
                    updateBackupLogsCollapsedUi()
                },
                onFailure = {
                    if (backupLogsExpanded) {
                        binding.tvBackupLogsStatus.text =
                            "Не удалось открыть историю: ${it.message ?: it::class.java.simpleName}"
                    }
                    updateBackupLogsCollapsedUi()
                }
            )
        }
    }

    /**
     * Builds the button label from the expansion state and the last count. For example, collapsed
     * with 3 entries gives "Показать историю восстановлений (3)". The status view is hidden only
     * when collapsed and never shown here.
     */
    private fun updateBackupLogsCollapsedUi() {
        binding.btnBackupLogsRefresh.text = when {
            backupLogsExpanded -> "Скрыть историю восстановлений"
            lastBackupLogsCount > 0 -> "Показать историю восстановлений ($lastBackupLogsCount)"
            else -> "Показать историю восстановлений"
        }
        if (!backupLogsExpanded) {
            binding.tvBackupLogsStatus.visibility = View.GONE
        }
    }

    private fun exportData(clients: Boolean) {
        val context = requireContext()
        if (!AccessManager.canUseDataExport(context)) {
            MaterialAlertDialogBuilder(context)
                .setTitle("Подписка требуется")
                .setMessage("Экспорт клиентов и заявок доступен в активной подписке.")
                .setPositiveButton("Понятно", null)
                .show()
            return
        }
        // The cast fails unless the application class is PDRApplication.
        val app = requireActivity().application as PDRApplication
        lifecycleScope.launch {
            performDataExport(context, this@SettingsFragment, app, clients)
        }
    }

    private fun exportBackup() {
        val context = requireContext()
        if (!AccessManager.canUseBackups(context)) {
            MaterialAlertDialogBuilder(context)
                .setTitle("Подписка требуется")
                .setMessage("Резервное копирование доступно в активной подписке.")
                .setPositiveButton("Понятно", null)
                .show()
            return
        }
        val app = requireActivity().application as PDRApplication
        lifecycleScope.launch {
            performBackupExport(context, this@SettingsFragment, app)
        }
    }

    /**
     * Returns false after showing the dialog. Callers must stop on false.
     */
    private fun ensureProForBackupTools(): Boolean {
        val context = requireContext()
        if (AccessManager.canUseBackups(context)) return true
        MaterialAlertDialogBuilder(context)
            .setTitle("Подписка требуется")
            .setMessage("Проверка и восстановление резервных копий доступны при активной подписке.")
            .setPositiveButton("Понятно", null)
            .show()
        return false
    }

    private fun openBackupFile(action: BackupFileAction) {
        if (!ensureProForBackupTools()) return
        pendingBackupFileAction = action
        backupFileLauncher.launch(arrayOf(
            "application/json",
            "text/*",
            "*/*"
        ))
    }

    private fun handleBackupFile(uri: Uri, action: BackupFileAction) {
        when (action) {
            BackupFileAction.PREVIEW -> previewBackupFile(uri)
            BackupFileAction.RESTORE -> confirmAndRestoreBackupFile(uri)
        }
    }

    @Throws(IOException::class)
    fun readBackupJson(context: Context, uri: Uri): String {
        // A null stream becomes IllegalStateException rather than IOException. The whole file is
        // read into memory as UTF-8.
        return context.contentResolver.openInputStream(uri)?.use { input ->
            BufferedReader(InputStreamReader(input, Charsets.UTF_8)).use { it.readText() }
        } ?: throw IllegalStateException("Не удалось открыть файл резервной копии")
    }

    private fun previewBackupFile(uri: Uri) {
        val context = requireContext()
        val app = requireActivity().application as PDRApplication
        binding.tvBackupStatus.visibility = View.VISIBLE
        binding.tvBackupStatus.text = "Проверка файла резервной копии..."
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                // Read and parse errors become a failed Result, which is shown in the status text
                // instead of being thrown.
                runCatching {
                    val data = readBackupJson(context, uri)
                    MobileBackupRestoreManager.previewBackupJson(context, data, app)
                }
            }
            result.onSuccess { preview ->
                binding.tvBackupStatus.text = formatBackupPreview(preview)
            }.onFailure { e ->
                binding.tvBackupStatus.text = "❌ Проверка не выполнена\nПричина: ${e.message}"
            }
        }
    }

    private fun confirmAndRestoreBackupFile(uri: Uri) {
        val context = requireContext()
        MaterialAlertDialogBuilder(context)
            .setTitle("Восстановить данные?")
            .setMessage("Режим безопасный: существующие записи не перезаписываются, новые добавляются. Перед восстановлением рекомендуется выполнить проверку файла резервной копии.")
            .setNegativeButton("Отмена", null)
            .setPositiveButton("Восстановить") { _, _ ->
                restoreBackupFile(uri)
            }
            .show()
    }

    private fun restoreBackupFile(uri: Uri) {
        val context = requireContext()
        val app = requireActivity().application as PDRApplication
        binding.tvBackupStatus.visibility = View.VISIBLE
        binding.tvBackupStatus.text = "Восстановление из резервной копии..."
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                runCatching {
                    val data = readBackupJson(context, uri)
                    MobileBackupRestoreManager.restoreFromBackupJson(context, data, app)
                }
            }
            result.onSuccess { restore ->
                binding.tvBackupStatus.text = formatBackupRestoreStatus(restore)
                // Refreshes the history count after a restore without expanding the panel.
                loadBackupLogs(showLoading = false)
            }.onFailure { e ->
                binding.tvBackupStatus.text = formatBackupRestoreError(e)
            }
        }
    }
}
