package com.garrofen.ui.settings

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.garrofen.databinding.FragmentSettingsBinding
import com.garrofen.ui.newrequest.DamageConstructorSettingsUi
import com.garrofen.ui.newrequest.UniversalServiceCatalog
import com.garrofen.util.UserSession
import com.garrofen.util.WorkshopProfilePrefs
import com.garrofen.util.WorkshopServiceDirection
import java.text.NumberFormat
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.launch

class SettingsFragment : Fragment() {

    private var _binding: FragmentSettingsBinding? = null
    private var backupLogsExpanded = false
    private var autoBackupListExpanded = false
    private var lastAutoBackupCount = 0

    private enum class BackupFileAction { PREVIEW, RESTORE }

    /**
     * Uses Russian grouping and decimal comma, e.g. 1234.5 formats as "1 234,5".
     */
    private fun formatMoneyPlain(amount: Double): String =
        NumberFormat.getNumberInstance(Locale("ru", "RU")).format(amount)

    private fun setupWorkshopProfile() {
        binding.btnWorkshopProfile.setOnClickListener { showWorkshopProfileDialog() }
    }

    private fun setupWorkshopDirections() {
        updateWorkshopDirectionsButton()
        binding.btnWorkshopDirections.setOnClickListener {
            val selection = WorkshopProfilePrefs.get(requireContext())
                .serviceDirections
                .associateBy { it.code }
                .toMutableMap()
            showWorkshopDirectionsDialog(selection)
        }
    }

    private fun updateWorkshopDirectionsButton() {
        // Guards calls made after the view is gone, when the binding is null.
        if (_binding == null) return
        val selected = WorkshopProfilePrefs.get(requireContext()).serviceDirections.size
        binding.btnWorkshopDirections.text = if (selected > 0) {
            "Направления мастерской · выбрано $selected"
        } else {
            "Направления мастерской"
        }
    }

    private fun showWorkshopDirectionsDialog(selection: MutableMap<String, WorkshopServiceDirection>) {
        // This dialog is reopened via post from the add dialog, so the fragment may already be
        // detached.
        if (!isAdded) return
        val standardItems = UniversalServiceCatalog.directions.map { direction ->
            WorkshopServiceDirection(direction.code, direction.name, false)
        }
        // Custom entries and selected codes missing from the catalog are appended so they stay
        // visible and can be unchecked.
        val customSelected = selection.values.filter { it.isCustom || standardItems.none { item -> item.code == it.code } }
        val items = (standardItems + customSelected)
            .distinctBy { it.code }

        val labels = items.map { item -> if (item.isCustom) "${item.name} · своё" else item.name }.toTypedArray()
        val checked = items.map { item -> selection.containsKey(item.code) }.toBooleanArray()

        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle("Направления мастерской")
            .setMultiChoiceItems(labels, checked) { _, which, isChecked ->
                val item = items[which]
                // This only edits the map copied when the button was clicked, so "Отмена" discards
                // the changes and nothing is saved until "Сохранить".
                if (isChecked) selection[item.code] = item else selection.remove(item.code)
            }
            .setNeutralButton("Добавить своё", null)
            .setNegativeButton("Отмена", null)
            .setPositiveButton("Сохранить", null)
            .create()

        // Buttons are wired after show with null builder listeners, so the dialog closes only
        // through the explicit dismiss calls.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener {
                dialog.dismiss()
                // The same map is passed on, so checks made before adding a custom entry survive
                // the round trip.
                showAddWorkshopDirectionDialog(selection)
            }
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                saveWorkshopDirections(selection.values.toList())
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    private fun showAddWorkshopDirectionDialog(selection: MutableMap<String, WorkshopServiceDirection>) {
        if (!isAdded) return
        val input = TextInputEditText(requireContext()).apply {
            hint = "Название направления"
            maxLines = 2
            setPadding(dp(20), dp(12), dp(20), dp(8))
        }
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle("Своё направление")
            .setView(input)
            .setNegativeButton("Назад") { _, _ -> binding.root.post { showWorkshopDirectionsDialog(selection) } }
            .setPositiveButton("Добавить", null)
            .create()

        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // Whitespace runs collapse to one space, e.g. "  Покраска   дисков " becomes
                // "Покраска дисков".
                val name = input.text?.toString().orEmpty().trim().replace(Regex("\\s+"), " ")
                when {
                    name.isBlank() -> input.error = "Введите название"
                    name.length > 120 -> input.error = "Не более 120 символов"
                    // The duplicate check compares names case-insensitively, and only against
                    // directions already selected.
                    selection.values.any { it.name.equals(name, ignoreCase = true) } -> input.error = "Такое направление уже выбрано"
                    // This matches the take(30) cap applied when saving.
                    selection.size >= 30 -> input.error = "Можно выбрать не более 30 направлений"
                    else -> {
                        // A typed name equal to a catalog name reuses the catalog code, so the
                        // same direction is not stored twice under different codes.
                        val standard = UniversalServiceCatalog.directions.find { it.name.equals(name, ignoreCase = true) }
                        val item = standard?.let { WorkshopServiceDirection(it.code, it.name, false) }
                            ?: WorkshopServiceDirection("custom_local_${UUID.randomUUID()}", name, true)
                        selection[item.code] = item
                        dialog.dismiss()
                        // Posted so the list dialog reopens after this one has closed.
                        binding.root.post { showWorkshopDirectionsDialog(selection) }
                    }
                }
            }
        }
        dialog.show()
    }

    private fun saveWorkshopDirections(directions: List<WorkshopServiceDirection>) {
        // The application context is captured for the coroutine, which outlives the click handler.
        val appContext = requireContext().applicationContext
        val clean = directions
            .distinctBy { it.code }
            .take(30)
        val current = WorkshopProfilePrefs.get(appContext)
        WorkshopProfilePrefs.save(appContext, current.copy(serviceDirections = clean))
        // The pending flag is set before the mode check; in local mode it is cleared at once,
        // since nothing will be sent.
        WorkshopProfilePrefs.markPendingSync(appContext)
        updateWorkshopDirectionsButton()
        if (!UserSession.isServerMode(appContext)) {
            WorkshopProfilePrefs.clearPendingSync(appContext)
            Toast.makeText(requireContext(), "Направления сохранены на устройстве", Toast.LENGTH_SHORT).show()
            return
        }
        Toast.makeText(requireContext(), "Сохраняем направления...", Toast.LENGTH_SHORT).show()
        // This scope is cancelled when the fragment's view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            saveWorkshopDirectionsAsync(appContext, this)
        }
    }

    private fun setupWorkloadSettings() {
        binding.btnWorkloadSettings.setOnClickListener {
            WorkloadSettingsDialog(this).show()
        }
    }

    private fun setupDamageConstructorSettings() {
        binding.btnDamageConstructorSettings.setOnClickListener {
            DamageConstructorSettingsUi(this).show()
        }
    }

    private fun openHiddenParkingPricesIfRequested() {
        // The flag is removed after first use so a recreated fragment, which keeps its arguments,
        // does not open the prices again.
        if (arguments?.getBoolean("open_hidden_parking_base_prices", false) != true) return
        arguments?.remove("open_hidden_parking_base_prices")
        binding.root.post { openHiddenParkingBasePrices() }
    }

    fun openHiddenParkingBasePrices() {
        if (_binding == null || !isAdded) return
        DamageConstructorSettingsUi(this).showHiddenParkingBasePrices()
    }

    private fun setupDataExport() {
        binding.btnExportClients.setOnClickListener { exportData(true) }
        binding.btnExportRequests.setOnClickListener { exportData(false) }
        binding.btnBackupData.setOnClickListener { exportBackup() }
        binding.btnBackupPreview.setOnClickListener { openBackupFile(BackupFileAction.PREVIEW) }
        binding.btnBackupRestore.setOnClickListener { openBackupFile(BackupFileAction.RESTORE) }
        binding.btnBackupLogsRefresh.setOnClickListener { toggleBackupLogs() }
        binding.btnAutoBackupRun.setOnClickListener { runAutoBackupNow() }
        binding.btnAutoBackupRefresh.setOnClickListener {
            autoBackupListExpanded = true
            updateAutoBackupCollapsedUi()
            loadAutoBackups(showLoading = true)
        }
        binding.tvAutoBackupTitle.setOnClickListener { toggleAutoBackupList() }
        loadAutoBackups(showLoading = false)
        binding.tvBackupLogsStatus.visibility = View.GONE
        updateAutoBackupCollapsedUi()
        updateBackupLogsCollapsedUi()
    }

    private fun toggleAutoBackupList() {
        autoBackupListExpanded = !autoBackupListExpanded
        updateAutoBackupCollapsedUi()
        // The list is fetched lazily, only on the first expand while it is still empty.
        if (autoBackupListExpanded && binding.llAutoBackupList.childCount == 0) {
            loadAutoBackups(showLoading = true)
        }
    }

    private fun updateAutoBackupCollapsedUi() {
        // The count is appended only when positive, e.g. " (3)"; zero shows no suffix.
        val count = lastAutoBackupCount.takeIf { it > 0 }?.let { " ($it)" }.orEmpty()
        binding.tvAutoBackupTitle.text =
            (if (autoBackupListExpanded) "▾ " else "▸ ") + "Серверные резервные копии" + count
        binding.llAutoBackupList.visibility = if (autoBackupListExpanded) View.VISIBLE else View.GONE
        binding.btnAutoBackupRefresh.text =
            if (autoBackupListExpanded) "Обновить список копий" else "Показать список копий"
    }

    private fun toggleBackupLogs() {
        backupLogsExpanded = !backupLogsExpanded
        if (backupLogsExpanded) {
            loadBackupLogs(showLoading = true)
        } else {
            updateBackupLogsCollapsedUi()
        }
    }

}
