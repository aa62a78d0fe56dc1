/*
 * Drives a settings screen covering reminder and SMS schedules, the SMS template with a live
 * preview, the theme, the payment mode, workshop details and service directions, and the export,
 * backup and restore tools. Schedule, template and theme values come from SettingsViewModel
 * LiveData: observers copy them into widgets, and widget listeners push user edits back. Workshop
 * data goes to WorkshopProfilePrefs first and is then synced by suspend calls when the session is
 * in server mode. Backup files and server backup lists are read on the IO dispatcher and turned
 * into plain status text by the format helpers. The setup calls in onViewCreated run in a fixed
 * order, and a role-based hiding pass is posted to run after all of them.
 */
package com.garrofen.ui.settings

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Patterns
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import com.garrofen.PDRApplication
import com.garrofen.R
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.UpdateProfileRequest
import com.garrofen.data.api.AutoBackupFile
import com.garrofen.data.api.BackupLogEntry
import com.garrofen.data.api.safeApiCall
import com.garrofen.databinding.FragmentSettingsBinding
import com.garrofen.ui.newrequest.DamageConstructorSettingsUi
import com.garrofen.ui.newrequest.UniversalServiceCatalog
import com.garrofen.util.AccessManager
import com.garrofen.util.MobileBackupRestoreManager
import com.garrofen.util.SmsHelper
import com.garrofen.util.UserSession
import com.garrofen.util.ViewModelFactory
import com.garrofen.util.WorkshopProfile
import com.garrofen.util.WorkshopProfilePrefs
import com.garrofen.util.WorkshopServiceDirection
import com.garrofen.worker.AlarmScheduler
import com.garrofen.worker.ReminderWorker
import com.garrofen.worker.SmsReminderWorker
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.text.NumberFormat
import java.util.Locale
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every view is reached through the nullable binding. Coroutines started here check _binding or
 * isAdded after they resume, because the view can be destroyed while a network or file call is
 * still running.
 */
class SettingsFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView. Code that can run outside that window
     * tests this field instead of calling binding.
     */
    private var _binding: FragmentSettingsBinding? = null
    /**
     * Throws outside the view's lifetime, so it is only used after a _binding or isAdded check or
     * inside a listener that the view itself owns.
     */
    private val binding get() = _binding!!

    /**
     * Expansion flags for the two collapsible panels. They decide the arrow, the button labels and
     * whether the status text stays visible.
     */
    private var autoBackupListExpanded = false
    private var backupLogsExpanded = false
    /**
     * Count from the last successful load. updateAutoBackupCollapsedUi appends it to the collapsed
     * title; zero appends nothing.
     */
    private var lastAutoBackupCount = 0
    /**
     * Count from the last backup-log load. The collapsed history button shows it in brackets when
     * it is above zero.
     */
    private var lastBackupLogsCount = 0
    /**
     * Set just before the backup picker is launched and read once in its callback, which is how
     * one launcher serves both preview and restore.
     */
    private var pendingBackupFileAction: BackupFileAction? = null
    /**
     * Alive only while the workshop details dialog is open. The dismiss listener sets it back to
     * null, and updateWorkshopLogoDialogPreview does nothing while it is null.
     */
    private var workshopLogoDialogImageView: ImageView? = null
    /**
     * Owned by the dialog preview. It is recycled each time the preview is redrawn and again on
     * dismiss, so at most one decoded logo is kept at a time.
     */
    private var workshopLogoDialogPreviewBitmap: Bitmap? = null

    /**
     * Built lazily on first access, with the role read at that moment from UserSession.
     */
    private val viewModel: SettingsViewModel by viewModels {
        val app = requireActivity().application as PDRApplication
        ViewModelFactory {
            SettingsViewModel(
                app.preferences,
                app.messageTemplateRepository,
                UserSession.getRole(requireContext())
            )
        }
    }

    // Защита от рекурсии при программной установке текста
    private var isUpdatingTemplate = false

    /**
     * Path of the logo now shown in the dialog. It may be a staged file that is not saved yet, the
     * saved file, or blank when the logo was removed.
     */
    private var workshopLogoDialogPath = ""
    /**
     * The saved logo path at the moment the dialog opened. Staged files are discarded only when
     * they differ from this path, so the stored file survives until a save removes it.
     */
    private var workshopLogoDialogOriginalPath = ""

    /**
     * Activity result launchers are registered while the fragment is constructed, as the Activity
     * Result API requires. One launcher serves both backup actions.
     */
    private val backupFileLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        // The pending action is consumed whether or not a file was picked
        val action = pendingBackupFileAction
        pendingBackupFileAction = null
        // A cancelled picker delivers a null uri and does nothing, but the pending action has
        // already been cleared.
        if (uri != null && action != null) {
            handleBackupFile(uri, action)
        }
    }

    /**
     * Copies the picked image through WorkshopProfilePrefs.copyLogoFromUri. The returned path
     * becomes the staged logo and the preview is redrawn.
     */
    private val workshopLogoPickerLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null || !isAdded) return@registerForActivityResult
        val ctx = requireContext()
        // Captured before the copy so that the staged file being replaced can be deleted once the
        // new one exists. If the copy fails, the old staged file is kept.
        val previousPath = workshopLogoDialogPath
        runCatching { WorkshopProfilePrefs.copyLogoFromUri(ctx, uri, true) }
            .onSuccess { path ->
                // Drop the previously staged logo unless it is the saved one
                if (previousPath != workshopLogoDialogOriginalPath) {
                    WorkshopProfilePrefs.discardStagedLogo(ctx, previousPath)
                }
                // The dialog's save and dismiss handlers read this field, so it has to point at
                // the new staged file.
                workshopLogoDialogPath = path
                updateWorkshopLogoDialogPreview()
            }
            .onFailure { error ->
                Toast.makeText(requireContext(), error.message ?: "Не удалось добавить логотип", Toast.LENGTH_LONG).show()
            }
    }
    
    /**
     * Inflates the view binding. The fragment keeps it until onDestroyView.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }
    
    /**
     * The setup calls below each wire one section. observeViewModel comes after the widget setups
     * so that its observers fill widgets whose listeners are already attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Posted so the employee hiding pass runs after every synchronous setup call below. Its
        // GONE then wins over the VISIBLE that observeViewModel and the backup setup set by
        // subscription.
        view.post {
            applyEmployeeSettingsVisibility(view)
        }
        setupWorkerDaysChips()
        setupWorkerTimePicker()
        setupSmsDaysPicker()
        setupSmsTimePicker()
        setupSmsTemplateEditor()
        setupTestSms()
        setupThemeSelector()
        setupProToggle()
        setupPaymentMode()
        setupWorkshopDirections()
        setupWorkshopProfile()
        setupWorkloadSettings()
        setupDamageConstructorSettings()
        setupDataExport()
        observeViewModel()
        // Runs last, after the damage constructor button is wired, and posts its own dialog
        // opening as well.
        openHiddenParkingPricesIfRequested()
    }

    
    /**
     * Called from onViewCreated, from onResume and after a save, so it rereads mode and rate from
     * UserSession each time and resets the click listener.
     */
    private fun setupPaymentMode() {
        // savePaymentMode can call this from a coroutine after the view is gone.
        if (_binding == null) return
        val ctx = requireContext()
        val mode = UserSession.getPricingMode(ctx)
        val rate = UserSession.getHourlyRateRub(ctx)
        // Any stored mode other than "hourly" is shown as fixed.
        binding.tvPaymentMode.text = if (mode == "hourly") "Оплата: почасовая" else "Оплата: фиксированная"
        // Only the hourly mode shows the rate. For example, a rate of 1500.0 is shown through
        // formatMoneyPlain as "1 500" followed by the per-hour suffix.
        binding.tvPaymentRate.text = if (mode == "hourly") "${formatMoneyPlain(rate)} ₽/час · по умолчанию для новых заявок" else "По умолчанию для новых заявок"

        // An expired admin in read-only mode does not see the edit button at all.
        val expiredReadOnly = AccessManager.isExpiredAdminReadOnly(ctx)
        binding.btnEditPayment.visibility = if (expiredReadOnly) View.GONE else View.VISIBLE

        binding.btnEditPayment.setOnClickListener {
            // Checked again on click because the access state can change while the screen stays
            // open.
            if (AccessManager.isExpiredAdminReadOnly(requireContext())) {
                Toast.makeText(requireContext(), AccessManager.readOnlyMessage(), Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            showPaymentModeDialog()
        }
    }

    /**
     * The dialog is built in code: a single-choice list for the mode and a rate field that is
     * visible only for hourly.
     */
    private fun showPaymentModeDialog() {
        val ctx = requireContext()
        val content = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 24, 48, 0)
        }
        val modes = arrayOf("Фиксированный", "Почасовой")
        // Normalised to one of two values, so any unknown stored mode starts on "fixed".
        var selectedMode = if (UserSession.getPricingMode(ctx) == "hourly") "hourly" else "fixed"
        val rateInput = TextInputEditText(ctx).apply {
            // A stored rate of zero or below leaves the field empty instead of showing "0.0".
            setText(UserSession.getHourlyRateRub(ctx).takeIf { it > 0.0 }?.toString() ?: "")
            hint = "Ставка ₽/час"
            inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
            visibility = if (selectedMode == "hourly") View.VISIBLE else View.GONE
        }
        content.addView(rateInput)
        val dialog = MaterialAlertDialogBuilder(ctx)
            .setTitle("Режим оплаты")
            .setSingleChoiceItems(modes, if (selectedMode == "hourly") 1 else 0) { _, which ->
                selectedMode = if (which == 1) "hourly" else "fixed"
                rateInput.visibility = if (selectedMode == "hourly") View.VISIBLE else View.GONE
            }
            .setView(content)
            .setPositiveButton("Сохранить", null)
            .setNegativeButton("Отмена", null)
            .create()
        // The positive button is overridden so the dialog stays open on invalid input
        dialog.setOnShowListener {
            // Replaces the default click handling after show, so returning from the listener keeps
            // the dialog open.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                // A comma is accepted as the decimal mark: "1500,5" becomes 1500.5. Text that
                // cannot be parsed becomes 0.0.
                val rate = rateInput.text?.toString()?.replace(',', '.')?.toDoubleOrNull() ?: 0.0
                // Only hourly mode needs a positive rate. Fixed mode saves whatever rate was
                // parsed, which can be 0.0.
                if (selectedMode == "hourly" && rate <= 0.0) {
                    Toast.makeText(ctx, "Укажите ставку почасовой оплаты", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                dialog.dismiss()
                // Dismissed first, then saved. Later errors are reported by toast, not in the
                // dialog.
                savePaymentMode(selectedMode, rate)
            }
        }
        dialog.show()
    }


    /**
     * In local mode the settings are written straight to UserSession. In server mode the profile
     * is updated through the API, and the outcome decides what is stored locally.
     */
    private fun savePaymentMode(mode: String, rate: Double) {
        val ctx = requireContext()
        // The application context is kept for the coroutine, because the fragment's context may be
        // gone when the call returns.
        val appContext = ctx.applicationContext
        if (!UserSession.isServerMode(appContext)) {
            UserSession.savePricingSettings(appContext, mode, rate)
            setupPaymentMode()
            Toast.makeText(ctx, "Режим оплаты сохранён", Toast.LENGTH_SHORT).show()
            return
        }

        Toast.makeText(ctx, "Сохраняем режим оплаты...", Toast.LENGTH_SHORT).show()
        lifecycleScope.launch {
            val result = safeApiCall {
                ApiClient.get(appContext).updateProfile(UpdateProfileRequest(pricingMode = mode, hourlyRateRub = rate))
            }
            // The network call can outlive the fragment, and requireContext below would then
            // throw.
            if (!isAdded) return@launch
            when (result) {
                is ApiResult.Success -> {
                    // Values echoed by the server take priority. A null user or null fields fall
                    // back to the values that were sent.
                    val user = result.data.user
                    UserSession.savePricingSettings(
                        appContext,
                        user?.pricingMode ?: mode,
                        user?.hourlyRateRub ?: rate
                    )
                    setupPaymentMode()
                    Toast.makeText(requireContext(), "Режим оплаты сохранён на сервере", Toast.LENGTH_SHORT).show()
                }
                is ApiResult.NoNetwork -> {
                    // Without a network connection the choice is stored only on the device, and
                    // the toast says so.
                    UserSession.savePricingSettings(appContext, mode, rate)
                    setupPaymentMode()
                    Toast.makeText(requireContext(), "Нет сети. Режим сохранён только локально", Toast.LENGTH_LONG).show()
                }
                is ApiResult.Error -> {
                    // A server error stores nothing locally, so the screen keeps showing the
                    // previous mode.
                    Toast.makeText(requireContext(), "Не удалось сохранить режим: ${result.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Uses Russian grouping and decimal marks, for example 1500.5 becomes "1 500,5".
     * NumberFormat's default of at most three fraction digits applies.
     */
    private fun formatMoneyPlain(amount: Double): String =
        NumberFormat.getNumberInstance(Locale("ru", "RU")).format(amount)

    private fun setupWorkshopProfile() {
        binding.btnWorkshopProfile.setOnClickListener { showWorkshopProfileDialog() }
    }

    /**
     * The button label is set once here and again after each save of the directions.
     */
    private fun setupWorkshopDirections() {
        updateWorkshopDirectionsButton()
        binding.btnWorkshopDirections.setOnClickListener {
            // Keyed by code and rebuilt from storage on each click. Ticks made in a cancelled
            // dialog are therefore not carried into the next opening.
            val selection = WorkshopProfilePrefs.get(requireContext())
                .serviceDirections
                .associateBy { it.code }
                .toMutableMap()
            showWorkshopDirectionsDialog(selection)
        }
    }

    /**
     * Returns early once the view is gone, so it can be called at any time.
     */
    internal fun updateWorkshopDirectionsButton() {
        if (_binding == null) return
        val selected = WorkshopProfilePrefs.get(requireContext()).serviceDirections.size
        // For example, 4 stored directions give a label ending in "выбрано 4". With none stored,
        // the count is left out.
        binding.btnWorkshopDirections.text = if (selected > 0) {
            "Направления мастерской · выбрано $selected"
        } else {
            "Направления мастерской"
        }
    }

    /**
     * The same mutable map is passed between this dialog and the add-direction dialog, so ticks
     * survive the round trip through "add your own".
     */
    private fun showWorkshopDirectionsDialog(selection: MutableMap<String, WorkshopServiceDirection>) {
        if (!isAdded) return
        val standardItems = UniversalServiceCatalog.directions.map { direction ->
            WorkshopServiceDirection(direction.code, direction.name, false)
        }
        // Keeps selected entries that are marked custom or whose code is missing from the catalog,
        // so directions no longer listed still appear and can be unticked.
        val customSelected = selection.values.filter { it.isCustom || standardItems.none { item -> item.code == it.code } }
        // distinctBy keeps the first item for each code, so a catalog entry wins over a selected
        // entry with the same code.
        val items = (standardItems + customSelected)
            .distinctBy { it.code }

        val labels = items.map { item -> if (item.isCustom) "${item.name} · своё" else item.name }.toTypedArray()
        // The initial ticks come from the map, keyed by code, not from the isCustom flag.
        val checked = items.map { item -> selection.containsKey(item.code) }.toBooleanArray()

        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle("Направления мастерской")
            .setMultiChoiceItems(labels, checked) { _, which, isChecked ->
                val item = items[which]
                // The map is changed on every tick. Nothing is written to storage until the
                // positive button is pressed.
                if (isChecked) selection[item.code] = item else selection.remove(item.code)
            }
            .setNeutralButton("Добавить своё", null)
            .setNegativeButton("Отмена", null)
            .setPositiveButton("Сохранить", null)
            .create()

        dialog.setOnShowListener {
            // Closes this dialog and opens the add dialog with the same map. The add dialog
            // reopens this one when it finishes.
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener {
                dialog.dismiss()
                showAddWorkshopDirectionDialog(selection)
            }
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // Saves the map's values in their insertion order. saveWorkshopDirections removes
                // duplicate codes and caps the list at 30.
                saveWorkshopDirections(selection.values.toList())
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * Adds one named direction to the shared selection and then reopens the list dialog with it
     * ticked.
     */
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
                // addedWorkshopDirection returns null after setting the field's error, and the
                // dialog stays open so the name can be corrected.
                val item = addedWorkshopDirection(input, selection.values) ?: return@setOnClickListener
                selection[item.code] = item
                dialog.dismiss()
                binding.root.post { showWorkshopDirectionsDialog(selection) }
            }
        }
        dialog.show()
    }

    /**
     * Saves to WorkshopProfilePrefs first. In local mode the pending-sync flag is cleared at once.
     * In server mode it is left set for the suspend overload that runs on the view's lifecycle
     * scope.
     */
    private fun saveWorkshopDirections(directions: List<WorkshopServiceDirection>) {
        val appContext = requireContext().applicationContext
        // Duplicate codes keep their first entry, and at most 30 directions are stored, the same
        // limit addedWorkshopDirection enforces.
        val clean = directions
            .distinctBy { it.code }
            .take(30)
        val current = WorkshopProfilePrefs.get(appContext)
        WorkshopProfilePrefs.save(appContext, current.copy(serviceDirections = clean))
        // Set before the mode check, so in server mode the flag stays set until the sync call
        // deals with it.
        WorkshopProfilePrefs.markPendingSync(appContext)
        updateWorkshopDirectionsButton()
        if (!UserSession.isServerMode(appContext)) {
            WorkshopProfilePrefs.clearPendingSync(appContext)
            Toast.makeText(requireContext(), "Направления сохранены на устройстве", Toast.LENGTH_SHORT).show()
            return
        }
        Toast.makeText(requireContext(), "Сохраняем направления...", Toast.LENGTH_SHORT).show()
        // Uses the view lifecycle scope, so the sync is cancelled if the view is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch {
            saveWorkshopDirections(appContext)
        }
    }

    private fun setupWorkloadSettings() {
        binding.btnWorkloadSettings.setOnClickListener {
            // The dialog receives this fragment as its host.
            WorkloadSettingsDialog(this).show()
        }
    }

    private fun setupDamageConstructorSettings() {
        binding.btnDamageConstructorSettings.setOnClickListener {
            DamageConstructorSettingsUi(this).show()
        }
    }

    /**
     * Opens the hidden parking base prices once when the navigation argument asks for it. The key
     * is then removed so that a recreated view does not open the dialog again.
     */
    private fun openHiddenParkingPricesIfRequested() {
        if (arguments?.getBoolean("open_hidden_parking_base_prices", false) != true) return
        arguments?.remove("open_hidden_parking_base_prices")
        // Posted so the dialog opens after the view has been laid out.
        binding.root.post { openHiddenParkingBasePrices() }
    }

    /**
     * Callable from outside the class, so it checks both the binding and the attachment before
     * building the dialog.
     */
    fun openHiddenParkingBasePrices() {
        if (_binding == null || !isAdded) return
        DamageConstructorSettingsUi(this).showHiddenParkingBasePrices()
    }

    /**
     * Wires the export, backup, restore and history controls. It then loads the server backup list
     * silently, so the collapsed title can show a count, and sets the initial collapsed labels.
     */
    private fun setupDataExport() {
        binding.btnExportClients.setOnClickListener { exportData(true) }
        binding.btnExportRequests.setOnClickListener { exportData(false) }
        binding.btnBackupData.setOnClickListener { exportBackup() }
        binding.btnBackupPreview.setOnClickListener { openBackupFile(BackupFileAction.PREVIEW) }
        binding.btnBackupRestore.setOnClickListener { openBackupFile(BackupFileAction.RESTORE) }
        binding.btnBackupLogsRefresh.setOnClickListener { toggleBackupLogs() }
        binding.btnAutoBackupRun.setOnClickListener { runAutoBackupNow() }
        // This button always expands the list before reloading, whatever its previous state was.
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

    /**
     * The list is fetched on expand only when it has no rows yet. Otherwise the rows already built
     * are shown again.
     */
    private fun toggleAutoBackupList() {
        autoBackupListExpanded = !autoBackupListExpanded
        updateAutoBackupCollapsedUi()
        if (autoBackupListExpanded && binding.llAutoBackupList.childCount == 0) {
            loadAutoBackups(showLoading = true)
        }
    }

    /**
     * For example, expanded with 3 backups gives "▾ Серверные резервные копии (3)". Collapsed with
     * a count of 0 gives the title without brackets.
     */
    private fun updateAutoBackupCollapsedUi() {
        val count = lastAutoBackupCount.takeIf { it > 0 }?.let { " ($it)" }.orEmpty()
        binding.tvAutoBackupTitle.text =
            (if (autoBackupListExpanded) "▾ " else "▸ ") + "Серверные резервные копии" + count
        binding.llAutoBackupList.visibility = if (autoBackupListExpanded) View.VISIBLE else View.GONE
        binding.btnAutoBackupRefresh.text =
            if (autoBackupListExpanded) "Обновить список копий" else "Показать список копий"
    }

    /**
     * Expanding goes through loadBackupLogs, which sets the flag to true again itself. Collapsing
     * only updates the label and hides the text.
     */
    private fun toggleBackupLogs() {
        backupLogsExpanded = !backupLogsExpanded
        if (backupLogsExpanded) {
            loadBackupLogs(showLoading = true)
        } else {
            updateBackupLogsCollapsedUi()
        }
    }

    /**
     * showLoading = true expands the history panel. false keeps the current expansion state and
     * only refreshes the text and count. The local restore log comes first, then, in server mode,
     * the server's backup log.
     */
    private fun loadBackupLogs(showLoading: Boolean) {
        val context = requireContext()
        // Without a subscription the notice is shown and no load runs.
        if (!AccessManager.hasActiveSubscription(context)) {
            binding.tvBackupLogsStatus.visibility = View.VISIBLE
            binding.tvBackupLogsStatus.text = "История восстановлений доступна в активной подписке."
            return
        }
        if (showLoading) {
            backupLogsExpanded = true
            updateBackupLogsCollapsedUi()
            binding.tvBackupLogsStatus.visibility = View.VISIBLE
            binding.tvBackupLogsStatus.text = "Загрузка истории восстановлений..."
        } else {
            binding.tvBackupLogsStatus.visibility = View.VISIBLE
            binding.tvBackupLogsStatus.text = "Обновление..."
        }
        // Kept disabled until the load finishes, so a second tap cannot start a parallel load.
        binding.btnBackupLogsRefresh.isEnabled = false
        lifecycleScope.launch {
            val logs = withContext(Dispatchers.IO) {
                // The local restore log is read first. mapCatching turns a failed server call,
                // raised through getOrThrow, into a failure of the whole result, and then local
                // entries are not shown either.
                MobileBackupRestoreManager.listSyncRestoreLogs(context).mapCatching { local ->
                    if (!UserSession.isServerMode(context)) local
                    else local + loadBackupLogsResultCoroutine(context).getOrThrow().logs.take(10).map { formatBackupLogs(listOf(it)) }
                }
            }
            // Checked after the IO work, because the fragment may have been detached or its view
            // destroyed meanwhile.
            if (!isAdded || _binding == null) return@launch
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
                        // Falls back to the exception's class name when there is no message.
                        binding.tvBackupLogsStatus.text =
                            "Не удалось открыть историю: ${it.message ?: it::class.java.simpleName}"
                    }
                    updateBackupLogsCollapsedUi()
                }
            )
        }
    }

    /**
     * Sets the button label from the expansion flag and the last count, for example "Показать
     * историю восстановлений (5)". It hides the text whenever the panel is collapsed.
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

    /**
     * The subscription check runs before any work. The export itself runs on the fragment's
     * lifecycleScope, not on the view's scope.
     */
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
        val app = requireActivity().application as PDRApplication
        lifecycleScope.launch {
            exportDataCoroutine(context, app, clients)
        }
    }

    /**
     * Uses the same gating pattern as exportData, but checks the backup permission.
     */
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
            exportBackupCoroutine(context, app)
        }
    }

    /**
     * Returns false after showing the subscription dialog, so callers only need to return.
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

    /**
     * The action is stored before launch so that the shared callback knows which flow to run.
     */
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

    /**
     * Reads the whole file into memory as UTF-8. A null stream from the resolver becomes an
     * IllegalStateException, not an IOException.
     */
    @Throws(IOException::class)
    fun readBackupJson(context: Context, uri: Uri): String {
        return context.contentResolver.openInputStream(uri)?.use { input ->
            BufferedReader(InputStreamReader(input, Charsets.UTF_8)).use { it.readText() }
        } ?: throw IllegalStateException("Не удалось открыть файл резервной копии")
    }

    /**
     * Read and parse run on the IO dispatcher inside runCatching, so a read error and a parse
     * error both end up in the status text.
     */
    private fun previewBackupFile(uri: Uri) {
        val context = requireContext()
        val app = requireActivity().application as PDRApplication
        binding.tvBackupStatus.visibility = View.VISIBLE
        binding.tvBackupStatus.text = "Проверка файла резервной копии..."
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                runCatching {
                    val data = readBackupJson(context, uri)
                    MobileBackupRestoreManager.previewBackupJson(context, data, app)
                }
            }
            // The result is dropped if the view is gone. Only the binding is checked here, because
            // the context was captured earlier.
            if (_binding == null) return@launch
            result.onSuccess { preview ->
                binding.tvBackupStatus.text = formatBackupPreview(preview)
            }.onFailure { e ->
                binding.tvBackupStatus.text = "❌ Проверка не выполнена\nПричина: ${e.message}"
            }
        }
    }

    /**
     * Restore runs only after the confirm button. The dialog describes the restore as adding new
     * records without overwriting existing ones.
     */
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

    /**
     * Like previewBackupFile, but restores instead of previewing. On success it refreshes the
     * history silently, keeping the panel's expansion state.
     */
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
            if (_binding == null) return@launch
            result.onSuccess { restore ->
                binding.tvBackupStatus.text = formatBackupRestoreStatus(restore)
                loadBackupLogs(showLoading = false)
            }.onFailure { e ->
                binding.tvBackupStatus.text = formatBackupRestoreError(e)
            }
        }
    }

    // Server auto-backup section: loading the backup list, creating a backup now,
    // rendering the list, downloading a backup, and a few small formatting and theme helpers.

    private fun loadAutoBackups(showLoading: Boolean) {
        val ctx = requireContext()
        if (!AccessManager.hasActiveSubscription(ctx)) {
            binding.tvAutoBackupStatus.visibility = View.VISIBLE
            binding.tvAutoBackupStatus.text = "Серверные резервные копии доступны при активной подписке."
            // The rows are cleared so a list drawn before the subscription ended does not stay on
            // screen.
            binding.llAutoBackupList.removeAllViews()
            return
        }
        if (showLoading) {
            binding.tvAutoBackupStatus.visibility = View.VISIBLE
            binding.tvAutoBackupStatus.text = "Загрузка списка резервных копий..."
        }
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) { loadAutoBackupsResultCoroutine(ctx) }
            if (_binding == null) return@launch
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

    /**
     * The button is disabled during the call. On success the list is reloaded without the loading
     * text, which refreshes rows and count.
     */
    private fun runAutoBackupNow() {
        val ctx = requireContext()
        if (!ensureProForBackupTools()) return
        binding.tvAutoBackupStatus.visibility = View.VISIBLE
        binding.tvAutoBackupStatus.text = "Создаём резервную копию..."
        binding.btnAutoBackupRun.isEnabled = false
        lifecycleScope.launch {
            // Runs on the IO dispatcher. The result is used only if the view still exists.
            val result = withContext(Dispatchers.IO) { runAutoBackupResult(ctx) }
            if (_binding == null) return@launch
            binding.btnAutoBackupRun.isEnabled = true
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

    /**
     * Rebuilds the list rows in code. lastAutoBackupCount takes the full size, so 14 files give
     * "(14)" in the title while only 10 rows and 9 dividers are drawn.
     */
    private fun renderAutoBackupFiles(files: List<AutoBackupFile>) {
        val ctx = requireContext()
        binding.llAutoBackupList.removeAllViews()
        lastAutoBackupCount = files.size
        // An empty list gets one grey placeholder row, and the title count drops to nothing.
        if (files.isEmpty()) {
            binding.llAutoBackupList.addView(TextView(ctx).apply {
                text = "Серверные резервные копии пока не созданы."
                setTextColor(resolveThemeColor(android.R.attr.textColorSecondary))
                textSize = 14f
                setPadding(0, dp(6), 0, dp(6))
            })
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
                // Uses the same shortening as the history entries: the timestamp is cut to date,
                // hours and minutes.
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
                backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
                strokeWidth = 0
                setTextColor(resolveThemeColor(android.R.attr.textColorPrimary))
                minHeight = 0
                minimumHeight = 0
                setPadding(dp(16), 0, dp(16), 0)
                layoutParams = android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                    dp(48)
                ).apply {
                    topMargin = dp(8)
                }
                // Each row's button captures its own file.
                setOnClickListener { downloadAutoBackup(file) }
            }
            block.addView(title)
            block.addView(details)
            block.addView(downloadButton)
            binding.llAutoBackupList.addView(block)
            // Dividers go only between rows, none after the last.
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

    /**
     * Downloads on the IO dispatcher, then offers the local file through a share chooser.
     */
    private fun downloadAutoBackup(file: AutoBackupFile) {
        val ctx = requireContext()
        binding.tvAutoBackupStatus.visibility = View.VISIBLE
        binding.tvAutoBackupStatus.text = "Скачиваем резервную копию..."
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) { downloadAutoBackupResult(ctx, file) }
            if (_binding == null) return@launch
            result.fold(
                onSuccess = { localFile ->
                    binding.tvAutoBackupStatus.visibility = View.VISIBLE
                    binding.tvAutoBackupStatus.text = "Резервная копия готова к сохранению: ${localFile.name}"
                    val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", localFile)
                    val sendIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "application/json"
                        putExtra(Intent.EXTRA_STREAM, uri)
                        // Without this grant the receiving app could not read the content URI.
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

    /**
     * The thresholds include their lower bound: 512 gives "512 Б", 1536 gives "1.5 КБ", and
     * 2621440 gives "2.5 МБ". The decimal mark follows the default locale.
     */
    private fun formatAutoBackupSize(sizeBytes: Long): String {
        return when {
            sizeBytes >= 1024 * 1024 -> "%.1f МБ".format(sizeBytes / 1024.0 / 1024.0)
            sizeBytes >= 1024 -> "%.1f КБ".format(sizeBytes / 1024.0)
            else -> "$sizeBytes Б"
        }
    }

    /**
     * Converts dp to pixels and truncates, so at a density of 2.75, dp(3) = 8.25 becomes 8.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    /**
     * Returns the raw data field of the resolved attribute, which callers pass straight on as a
     * colour int.
     */
    private fun resolveThemeColor(attr: Int): Int {
        val tv = TypedValue()
        requireContext().theme.resolveAttribute(attr, tv, true)
        return tv.data
    }

    /**
     * loadBackupLogs calls this with a one-entry list per server log, so the empty message and the
     * take(10) limit apply only when a longer list is passed.
     */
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

            // The IP line is left out when the field is null or blank.
            if (!log.ip.isNullOrBlank()) {
                builder.append("IP: ")
                    .append(log.ip)
                    .append("\n")
            }

            builder.append("Добавлено: ").append(insertedCount).append("\n")
            builder.append("Пропущено как дубликаты: ").append(skippedCount).append("\n")
            builder.append("Ошибок: ").append(errorsCount)

            // Entries are joined by a blank line, with nothing after the last one.
            if (index != recentLogs.lastIndex) {
                builder.append("\n\n")
            }
        }

        return builder.toString()
    }

    /**
     * Matching ignores case, so "OK" and "Success" both map to the done label. A blank status
     * becomes a dash, and any other status is shown as is.
     */
    private fun formatBackupLogStatus(status: String): String {
        return when (status.lowercase()) {
            "success", "ok", "done" -> "✅ Готово"
            "failed", "error", "fail" -> "❌ Ошибка"
            else -> status.ifBlank { "—" }
        }
    }

    /**
     * Only "skip-existing" gets a friendly label. Empty and null become a dash, and other modes
     * are shown unchanged.
     */
    private fun formatBackupMode(mode: String?): String {
        return when (mode) {
            "skip-existing" -> "без перезаписи"
            "", null -> "—"
            else -> mode
        }
    }

    /**
     * Maps the known actor types to labels. Empty and null become a dash, and unknown types pass
     * through.
     */
    private fun formatBackupActor(actorType: String?): String {
        return when (actorType) {
            "admin" -> "администратор"
            "user" -> "пользователь"
            "system" -> "система"
            "", null -> "—"
            else -> actorType
        }
    }

    /**
     * A value shaped like "YYYY-MM-DDThh:mm:ss.sssZ" becomes "YYYY-MM-DD hh:mm". Every "T" is
     * replaced, the fraction is dropped, and the first 16 characters are kept.
     */
    private fun formatBackupLogDate(value: String): String {
        if (value.isBlank()) return "—"

        return value
            .replace("T", " ")
            .substringBefore(".")
            .take(16)
    }
    /**
     * Builds the preview report. The date and format lines are added only when present and not
     * blank, and the warnings and errors sections only when not empty.
     */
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

        // One line per table with total, new, duplicate and changed counts.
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

        // The trim removes the newline left by the last list line.
        return builder.toString().trim()
    }
    /**
     * The report mirrors formatBackupLogs: summed counts, then one line per table, then one line
     * per error with table and id, and the restore mode at the end.
     */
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

        // An empty map gets an explicit "nothing added" line instead of an empty section.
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
     * Used when reading or restoring fails before a result exists. It reports zero inserted, zero
     * skipped and one general error carrying the exception's message or class name.
     */
    private fun formatBackupRestoreError(error: Throwable): String {
        val builder = StringBuilder()

        builder.append("❌ Статус восстановления: Ошибка")
        builder.append("\n\n")
        builder.append("Добавлено записей: 0").append("\n")
        builder.append("Пропущено как дубликаты: 0").append("\n")
        builder.append("Ошибок: 1").append("\n")
        builder.append("Где возникли ошибки:").append("\n")
        builder.append("• Общая ошибка: ")
            .append(error.message ?: error.javaClass.simpleName)
            .append("\n")

        return builder.toString().trim()
    }

    // Edits the workshop details; a newly picked or rotated logo stays staged until the dialog is saved.
    private fun showWorkshopProfileDialog() {
        val context = requireContext()
        val profile = WorkshopProfilePrefs.get(context)
        // Both fields start at the saved logo, so an untouched dialog has nothing staged to
        // discard.
        workshopLogoDialogOriginalPath = profile.logoPath
        workshopLogoDialogPath = profile.logoPath

        val form = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 12, 48, 20)
        }

        // Legal name and email are read through separate getters, not from the profile object, and
        // are saved separately by saveExtended.
        val legalNameInput = showField(context, form, "Юридическое наименование", WorkshopProfilePrefs.getLegalName(context))
        val nameInput = showField(context, form, "Название мастерской", profile.name)
        val phoneInput = showField(context, form, "Телефон", profile.phone)
        val emailInput = showField(context, form, "Email мастерской", WorkshopProfilePrefs.getEmail(context))
        val addressInput = showField(context, form, "Адрес", profile.address, multiline = true)
        val innInput = showField(context, form, "ИНН", profile.inn)
        val ogrnInput = showField(context, form, "ОГРН / ОГРНИП", profile.ogrn)
        val vatInput = showField(context, form, "НДС", profile.vatText)
        val bankDetailsInput = showField(context, form, "Банковские реквизиты", profile.bankDetails, multiline = true)
        val stampTextInput = showField(context, form, "Текст печати / примечание", profile.stampText, multiline = true)

        val logoSection = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(16), dp(4), dp(16), dp(10))
        }
        logoSection.addView(TextView(context).apply {
            text = "Логотип мастерской"
            textSize = 16f
            setTypeface(typeface, android.graphics.Typeface.BOLD)
            setPadding(0, dp(4), 0, dp(2))
        })
        logoSection.addView(TextView(context).apply {
            text = "PNG, JPG/JPEG или WebP, до 8 МБ. Изображение автоматически уменьшается до 720 px по длинной стороне."
            textSize = 11f
            alpha = 0.72f
            setPadding(0, 0, 0, dp(6))
        })

        workshopLogoDialogImageView = ImageView(context).apply {
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.FIT_CENTER
            contentDescription = "Логотип мастерской"
            setPadding(dp(6), dp(4), dp(6), dp(4))
        }
        val logoPreview = workshopLogoDialogImageView!!
        // The picked file is handled by workshopLogoPickerLauncher, which updates the shared path
        // fields and redraws the preview.
        val uploadButton = showLogoActionButton(context, "Загрузить", R.drawable.ic_photo_library, "Загрузить логотип") {
            workshopLogoPickerLauncher.launch(WorkshopProfilePrefs.LOGO_ACCEPTED_MIME_TYPES)
        }
        val rotateButton = showLogoActionButton(context, "Повернуть", R.drawable.ic_rotate_right, "Повернуть логотип на 90 градусов") {
            val currentPath = workshopLogoDialogPath
            // Also covers a saved path whose file no longer exists on disk.
            if (currentPath.isBlank() || !File(currentPath).exists()) {
                Toast.makeText(context, "Сначала загрузите логотип", Toast.LENGTH_SHORT).show()
                return@showLogoActionButton
            }
            runCatching {
                // Writes a rotated copy and returns its path. The file being rotated is deleted
                // afterwards only if it was a staged copy, never the saved logo.
                WorkshopProfilePrefs.rotateLogoForPreview(context, currentPath)
            }.onSuccess { rotatedPath ->
                if (currentPath != workshopLogoDialogOriginalPath) {
                    WorkshopProfilePrefs.discardStagedLogo(context, currentPath)
                }
                workshopLogoDialogPath = rotatedPath
                updateWorkshopLogoDialogPreview()
            }.onFailure { error ->
                Toast.makeText(context, error.message ?: "Не удалось повернуть логотип", Toast.LENGTH_LONG).show()
            }
        }
        // Only clears the dialog's path. The stored original file is deleted later, and only when
        // the dialog is saved with no logo.
        val deleteButton = showLogoActionButton(context, "Удалить", R.drawable.ic_delete, "Удалить логотип") {
            if (workshopLogoDialogPath != workshopLogoDialogOriginalPath) {
                WorkshopProfilePrefs.discardStagedLogo(context, workshopLogoDialogPath)
            }
            workshopLogoDialogPath = ""
            updateWorkshopLogoDialogPreview()
        }

        val actionColumn = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(uploadButton, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(36)).apply { bottomMargin = dp(3) })
            addView(rotateButton, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(36)).apply { bottomMargin = dp(3) })
            addView(deleteButton, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(36)))
        }
        val logoRow = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            addView(logoPreview, LinearLayout.LayoutParams(dp(94), dp(108)).apply { marginEnd = dp(10) })
            addView(actionColumn, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        logoSection.addView(logoRow, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ))
        // Draws the saved logo, or the dimmed placeholder, before the dialog is shown.
        updateWorkshopLogoDialogPreview()

        // Only the text fields scroll. The notice and logo section above them stay fixed.
        val profileScrollView = ScrollView(context).apply {
            isFillViewport = false
            clipToPadding = false
            addView(form)
        }

        val dialogLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply {
                text = "Все поля необязательные. Данные используются в клиентском Акте и синхронизируются с мастерской."
                textSize = 13f
                alpha = 0.76f
                setPadding(48, 8, 48, 8)
            })
            addView(logoSection, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ))
            addView(profileScrollView, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1f
            ))
        }
        // Shared with the save listener so the dismiss listener can tell a save from a cancel.
        val saved = Ref.BooleanRef()

        val dialog = MaterialAlertDialogBuilder(context)
            .setTitle("Реквизиты мастерской")
            .setView(dialogLayout)
            .setNegativeButton("Отмена", null)
            .setPositiveButton("Сохранить", null)
            .create()
        // Runs on every dismissal, including after save. The saved flag keeps the just-committed
        // logo from being discarded. The shared fields are then reset and the preview bitmap
        // recycled.
        dialog.setOnDismissListener {
            if (!saved.element && workshopLogoDialogPath != workshopLogoDialogOriginalPath) {
                WorkshopProfilePrefs.discardStagedLogo(context, workshopLogoDialogPath)
            }
            // The drawable is cleared before recycling, so the view never draws a recycled bitmap.
            workshopLogoDialogImageView?.setImageDrawable(null)
            workshopLogoDialogPreviewBitmap?.recycle()
            workshopLogoDialogPreviewBitmap = null
            workshopLogoDialogImageView = null
            workshopLogoDialogPath = ""
            workshopLogoDialogOriginalPath = ""
        }
        // Gives the content a fixed height of 72% of the screen, for example 1728 px on a 2400 px
        // display. The weighted scroll view takes what is left below the logo section.
        dialog.setOnShowListener {
            val displayHeight = context.resources.displayMetrics.heightPixels
            val formHeight = (displayHeight * 0.72f).toInt()
            dialogLayout.layoutParams = (dialogLayout.layoutParams
                ?: ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    formHeight
                )).apply {
                height = formHeight
            }
            // Dismissing here goes through the dismiss listener, which discards any staged logo.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
                dialog.dismiss()
            }
            // Set after show so that an invalid email keeps the dialog open. The listener receives
            // every input together with the saved flag and the dialog.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(EditWorkshopSaveClickListener(
                emailInput, this, nameInput, phoneInput, addressInput, innInput, ogrnInput, bankDetailsInput,
                stampTextInput, vatInput, profile, legalNameInput, context, saved, dialog
            ))
        }
        dialog.show()
    }

    /**
     * Adds a full-width EditText whose hint serves as its label. A null value shows as empty, and
     * multiline fields get at least two lines.
     */
    private fun showField(context: Context, parent: LinearLayout, label: String, value: String?, multiline: Boolean = false): EditText {
        val input = EditText(context).apply {
            hint = label
            setText(value.orEmpty())
            inputType = if (multiline) {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            } else {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            }
            if (multiline) minLines = 2
        }
        parent.addView(input, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ))
        return input
    }

    /**
     * Builds an outlined, transparent button with an orange stroke, text and icon that runs
     * onClick when tapped.
     */
    private fun showLogoActionButton(
        context: Context,
        label: String,
        iconRes: Int,
        description: String,
        onClick: () -> Unit
    ): MaterialButton {
        return MaterialButton(context).apply {
            text = label
            isAllCaps = false
            textSize = 12f
            contentDescription = description
            icon = ContextCompat.getDrawable(context, iconRes)
            iconPadding = dp(6)
            minWidth = 0
            minimumWidth = 0
            minimumHeight = dp(38)
            val orange = Color.parseColor("#FF5722")
            backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
            strokeColor = ColorStateList.valueOf(orange)
            strokeWidth = dp(1)
            setTextColor(orange)
            iconTint = ColorStateList.valueOf(orange)
            setPadding(dp(8), 0, dp(8), 0)
            setOnClickListener { onClick() }
        }
    }

    // Save button handler of the workshop details dialog
    private fun saveWorkshopProfileFromDialog(
        emailInput: EditText,
        nameInput: EditText,
        phoneInput: EditText,
        addressInput: EditText,
        innInput: EditText,
        ogrnInput: EditText,
        bankDetailsInput: EditText,
        stampTextInput: EditText,
        vatInput: EditText,
        profile: WorkshopProfile,
        legalNameInput: EditText,
        context: Context,
        saved: Ref.BooleanRef,
        dialog: AlertDialog
    ) {
        // Stored lowercase and trimmed. Blank is allowed; any other value has to match the
        // platform email pattern.
        val email = emailInput.text.toString().trim().lowercase(Locale.ROOT)
        if (email.isNotBlank() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.error = "Введите корректный email или оставьте поле пустым"
            emailInput.requestFocus()
            return
        }

        // A blank staged path means "no logo" and skips the commit. Otherwise commitStagedLogo
        // returns the permanent path.
        val stagedPath = workshopLogoDialogPath
        runCatching {
            if (stagedPath.isBlank()) "" else WorkshopProfilePrefs.commitStagedLogo(context, stagedPath)
        }.onSuccess { logoPath ->
            val updated = WorkshopProfile(
                nameInput.text.toString(),
                phoneInput.text.toString(),
                addressInput.text.toString(),
                innInput.text.toString(),
                ogrnInput.text.toString(),
                bankDetailsInput.text.toString(),
                stampTextInput.text.toString(),
                vatInput.text.toString(),
                logoPath,
                profile.serviceDirections,
                profile.directionElementSettings,
                profile.directionComplexes
            )
            val legalName = legalNameInput.text.toString().trim()
            // Logo was removed in the dialog: drop the previously stored file
            if (logoPath.isBlank() && workshopLogoDialogOriginalPath.isNotBlank()) {
                WorkshopProfilePrefs.deleteStoredLogo(context, workshopLogoDialogOriginalPath)
            }
            WorkshopProfilePrefs.saveExtended(context, updated, legalName, email)
            // Set before dismiss, because dismiss runs the listener that checks this flag.
            saved.element = true
            // Keeps the field equal to the committed file until the dismiss listener resets it.
            workshopLogoDialogPath = logoPath
            dialog.dismiss()
            Toast.makeText(context, "Реквизиты сохранены", Toast.LENGTH_SHORT).show()
            // The sync runs on the view's scope after the dialog closes. A local save has already
            // happened even if the sync never finishes.
            if (UserSession.isServerMode(context)) {
                viewLifecycleOwner.lifecycleScope.launch {
                    saveWorkshopProfile(context)
                }
            }
        }.onFailure { e ->
            Toast.makeText(context, e.message ?: "Не удалось сохранить логотип", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Redraws the dialog preview from workshopLogoDialogPath, using a full decode of the file or
     * the placeholder at 35% opacity when there is no file or it cannot be decoded.
     */
    private fun updateWorkshopLogoDialogPreview() {
        val imageView = workshopLogoDialogImageView ?: return
        val file = workshopLogoDialogPath.takeIf { it.isNotBlank() }?.let(::File)

        imageView.apply {
            visibility = View.VISIBLE
            setImageDrawable(null)
        }

        workshopLogoDialogPreviewBitmap?.recycle()
        // decodeFile returns null for a file it cannot read as an image, and that falls through to
        // the placeholder.
        workshopLogoDialogPreviewBitmap = file
            ?.takeIf { it.exists() && it.isFile }
            ?.let { BitmapFactory.decodeFile(it.absolutePath) }

        if (workshopLogoDialogPreviewBitmap != null) {
            imageView.apply {
                alpha = 1f
                setImageBitmap(workshopLogoDialogPreviewBitmap)
            }
        } else {
            imageView.apply {
                alpha = 0.35f
                setImageResource(R.drawable.ic_photo_library)
            }
        }
    }

    /**
     * Hides all three views unconditionally; nothing else here shows them again.
     */
    private fun setupProToggle() {
        // Секция теста Pro скрыта
        binding.dividerTester.visibility = View.GONE
        binding.tvTesterTitle.visibility = View.GONE
        binding.cardTester.visibility = View.GONE
    }

    /**
     * The observer ticks the chips from the stored days. Each programmatic tick also fires the
     * chip listener, which saves the same set again and reschedules the reminders.
     */
    private fun setupWorkerDaysChips() {
        viewModel.workerDays.observe(viewLifecycleOwner) { days ->
            binding.chipDay1.isChecked = 1 in days
            binding.chipDay2.isChecked = 2 in days
            binding.chipDay3.isChecked = 3 in days
        }

        // Reads all three chips rather than the changed one, so the saved set always matches the
        // screen.
        val chipListener = { _: CompoundButton, _: Boolean ->
            val selected = mutableSetOf<Int>()
            if (binding.chipDay1.isChecked) selected.add(1)
            if (binding.chipDay2.isChecked) selected.add(2)
            if (binding.chipDay3.isChecked) selected.add(3)
            if (selected.isNotEmpty()) {
                viewModel.setWorkerDays(selected)
                AlarmScheduler.rescheduleAllReminders(requireContext())
            }
        }
        binding.chipDay1.setOnCheckedChangeListener { btn, b -> chipListener(btn, b) }
        binding.chipDay2.setOnCheckedChangeListener { btn, b -> chipListener(btn, b) }
        binding.chipDay3.setOnCheckedChangeListener { btn, b -> chipListener(btn, b) }
    }

    private fun setupWorkerTimePicker() {
        binding.btnWorkerTime.setOnClickListener {
            // Falls back to 08:00 when the LiveData has no value yet.
            val h = viewModel.workerHour.value ?: 8
            val m = viewModel.workerMinute.value ?: 0
            val picker = MaterialTimePicker.Builder()
                .setTimeFormat(TimeFormat.CLOCK_24H)
                .setHour(h).setMinute(m)
                .setTitleText("Время уведомления сотруднику")
                .build()
            picker.addOnPositiveButtonClickListener {
                viewModel.setWorkerTime(picker.hour, picker.minute)
                // Both the periodic worker and the alarms are rescheduled so that they use the new
                // time.
                ReminderWorker.schedule(requireContext())
                AlarmScheduler.rescheduleAllReminders(requireContext())
            }
            picker.show(parentFragmentManager, "worker_time_picker")
        }
    }

    private fun setupSmsDaysPicker() {
        binding.sliderSmsDays.addOnChangeListener { _, value, fromUser ->
            if (fromUser) viewModel.setSmsDaysBefore(value.toInt())
        }
    }

    private fun setupSmsTimePicker() {
        binding.btnSmsTime.setOnClickListener {
            // Falls back to 10:00. Only the SMS worker is rescheduled here.
            val h = viewModel.smsSendHour.value ?: 10
            val m = viewModel.smsSendMinute.value ?: 0
            val picker = MaterialTimePicker.Builder()
                .setTimeFormat(TimeFormat.CLOCK_24H)
                .setHour(h).setMinute(m)
                .setTitleText("Время отправки SMS клиенту")
                .build()
            picker.addOnPositiveButtonClickListener {
                viewModel.setSmsTime(picker.hour, picker.minute)
                SmsReminderWorker.schedule(requireContext())
            }
            picker.show(parentFragmentManager, "sms_time_picker")
        }
    }

    private fun setupSmsTemplateEditor() {
        // Only admins can edit the template. For other roles the field and the insert and reset
        // buttons stay disabled.
        val isAdmin = UserSession.getRole(requireContext()) == UserSession.Role.ADMIN
        binding.etSmsTemplate.isEnabled = isAdmin
        binding.btnInsertName.isEnabled = isAdmin
        binding.btnInsertCar.isEnabled = isAdmin
        binding.btnInsertDate.isEnabled = isAdmin
        binding.btnInsertTime.isEnabled = isAdmin
        binding.btnResetTemplate.isEnabled = isAdmin

        binding.btnInsertName.setOnClickListener { insertPlaceholder("{name}") }
        binding.btnInsertCar.setOnClickListener { insertPlaceholder("{car}") }
        binding.btnInsertDate.setOnClickListener { insertPlaceholder("{date}") }
        binding.btnInsertTime.setOnClickListener { insertPlaceholder("{time}") }
        binding.btnResetTemplate.setOnClickListener { viewModel.resetSmsTemplate() }

        // Every edit made by the user is pushed to the view model and the preview is rebuilt. Text
        // set by the template observer is skipped through isUpdatingTemplate.
        binding.etSmsTemplate.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (isUpdatingTemplate) return
                viewModel.setSmsTemplate(s?.toString().orEmpty())
                updateSmsPreview()
            }
        })
    }

    /**
     * Replaces the selection, or inserts at the cursor. A selection of -1 is coerced to 0, and a
     * backward selection is reordered, so selecting 9 back to 5 replaces characters 5 to 9.
     */
    private fun insertPlaceholder(placeholder: String) {
        val editText = binding.etSmsTemplate
        val start = editText.selectionStart.coerceAtLeast(0)
        val end = editText.selectionEnd.coerceAtLeast(0)
        val editable = editText.text
        // The edit fires the text watcher, so the inserted placeholder is saved like typed text.
        editable?.replace(minOf(start, end), maxOf(start, end), placeholder)
    }

    private fun updateSmsPreview() {
        binding.tvSmsPreview.text = viewModel.buildSmsPreview()
    }

    private fun setupTestSms() {
        binding.btnTestSms.setOnClickListener {
            // Checks run in order: blank, then SmsHelper validity. The invalid message shows the
            // normalised form of what was typed.
            val rawInput = binding.etTestPhone.text?.toString()?.trim().orEmpty()

            if (rawInput.isBlank()) {
                showTestResult("✗ Введите номер телефона", isError = true)
                return@setOnClickListener
            }

            if (!SmsHelper.isPhoneValid(rawInput)) {
                val normalized = SmsHelper.normalizePhone(rawInput)
                showTestResult(
                    "✗ Некорректный номер: $normalized\n" +
                    "Формат: +79001234567 или 89001234567",
                    isError = true
                )
                return@setOnClickListener
            }

            val smsText = viewModel.buildSmsPreview()
            // Only opens the SMS app with the preview text. The user still has to press send
            // there.
            val sent = SmsHelper.openSmsApp(requireContext(), rawInput, smsText)

            if (sent) {
                // The field is cleared only when an SMS app was opened.
                binding.etTestPhone.text?.clear()
                showTestResult(
                    "✓ Открыто SMS-приложение\nНажмите «Отправить» в SMS-приложении.",
                    isError = false
                )
            } else {
                showTestResult("✗ SMS-приложение не найдено на устройстве", isError = true)
            }
        }
    }

    private fun showTestResult(text: String, isError: Boolean) {
        binding.tvTestSmsResult.text = text
        binding.tvTestSmsResult.visibility = View.VISIBLE
        binding.tvTestSmsResult.setTextColor(
            requireContext().let { ctx ->
                androidx.core.content.ContextCompat.getColor(
                    ctx,
                    if (isError) R.color.status_cancelled_text else R.color.status_done_text
                )
            }
        )
    }

    /**
     * An unknown checked id maps to "system".
     */
    private fun setupThemeSelector() {
        binding.rgTheme.setOnCheckedChangeListener { _, checkedId ->
            val theme = when (checkedId) {
                binding.rbThemeLight.id -> "light"
                binding.rbThemeDark.id  -> "dark"
                else                    -> "system"
            }

            // Returning when the value is unchanged stops the loop between this listener and the
            // theme observer's check call.
            if (viewModel.theme.value == theme) return@setOnCheckedChangeListener

            viewModel.setTheme(theme)
            (requireActivity().application as PDRApplication).applyTheme(theme)
        }
    }

    /**
     * Besides wiring observers, it sets the visibility of the subscription-gated views. The posted
     * employee pass in onViewCreated runs later and can hide them again.
     */
    private fun observeViewModel() {
        // Версия приложения
        binding.tvAppVersion.text = "4PDR v1.2 (VersionCode 24)"

        val hasSubscription = AccessManager.hasActiveSubscription(requireContext())
        binding.btnOpenSchedule.visibility = if (hasSubscription) View.VISIBLE else View.GONE
        binding.tvExportTitle.visibility = if (hasSubscription) View.VISIBLE else View.GONE
        binding.btnExportClients.visibility = if (hasSubscription) View.VISIBLE else View.GONE
        binding.btnExportRequests.visibility = if (hasSubscription) View.VISIBLE else View.GONE

        binding.btnOpenSchedule.setOnClickListener {
            // Looks up the activity's nav host. If it is missing or of another type, the tap does
            // nothing.
            val navController = requireActivity()
                .supportFragmentManager
                .findFragmentById(R.id.nav_host_fragment)
                ?.let { (it as? NavHostFragment)?.navController }
            navController?.navigate(R.id.workScheduleFragment)
        }

        viewModel.workerHour.observe(viewLifecycleOwner) { updateWorkerTimeLabel() }
        viewModel.workerMinute.observe(viewLifecycleOwner) { updateWorkerTimeLabel() }

        // Дни до ремонта
        viewModel.smsDaysBefore.observe(viewLifecycleOwner) { days ->
            binding.sliderSmsDays.value = days.toFloat()
            // For example, 3 gives "За 3 дня до ремонта".
            binding.tvSmsDaysLabel.text = "За $days ${dayWord(days)} до ремонта"
        }

        // Время отправки
        viewModel.smsSendHour.observe(viewLifecycleOwner) { updateSmsTimeLabel() }
        viewModel.smsSendMinute.observe(viewLifecycleOwner) { updateSmsTimeLabel() }

        // Шаблон — ГЛАВНЫЙ СЛУШАТЕЛЬ
        viewModel.smsTemplate.observe(viewLifecycleOwner) { template ->
            // Обновляем поле ТОЛЬКО если текст реально изменился извне
            val current = binding.etSmsTemplate.text.toString()
            if (current != template) {
                // The flag covers only the setText call, so the text watcher does not write the
                // same text back.
                isUpdatingTemplate = true
                binding.etSmsTemplate.setText(template)
                isUpdatingTemplate = false
            }
            // Runs on every template change, including changes the user typed, so the preview
            // always matches the stored template.
            updateSmsPreview()
        }

        // Тема
        viewModel.theme.observe(viewLifecycleOwner) { theme ->
            val rbId = when (theme) {
                "light" -> binding.rbThemeLight.id
                "dark"  -> binding.rbThemeDark.id
                else    -> binding.rbThemeSystem.id
            }
            // Checking only on a difference avoids firing the radio group listener for a value it
            // already shows.
            if (binding.rgTheme.checkedRadioButtonId != rbId) {
                binding.rgTheme.check(rbId)
            }
        }
    }

    private fun updateWorkerTimeLabel() {
        // Both parts are needed. Until both LiveData values exist, the label keeps its layout
        // text.
        val h = viewModel.workerHour.value ?: return
        val m = viewModel.workerMinute.value ?: return
        // Zero-padded, so hour 8 and minute 5 give "Время: 08:05".
        binding.btnWorkerTime.text = String.format("Время: %02d:%02d", h, m)
    }

    private fun updateSmsTimeLabel() {
        val h = viewModel.smsSendHour.value ?: return
        val m = viewModel.smsSendMinute.value ?: return
        binding.btnSmsTime.text = String.format("Время: %02d:%02d", h, m)
    }

    /**
     * Russian plural for days: 1 and 21 give "день", 3 gives "дня", and 11, 13 and 25 give "дней".
     */
    private fun dayWord(n: Int): String = when {
        n % 10 == 1 && n % 100 != 11 -> "день"
        n % 10 in 2..4 && n % 100 !in 12..14 -> "дня"
        else -> "дней"
    }

    override fun onResume() {
        super.onResume()
        // Rereads the payment mode so that a change made elsewhere shows when the screen returns.
        setupPaymentMode()
        // Перечитываем шаблон при возврате на экран
        viewModel.refreshSmsTemplate()
    }

    override fun onPause() {
        // Сохраняем шаблон при уходе с экрана
        viewModel.flushSmsTemplate()
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, binding throws, which is why late callbacks check _binding.
        _binding = null
    }


    /**
     * Runs only for the EMPLOYEE role, in three passes: known id names, then every view whose id
     * name contains a keyword, then blocks found by their visible text.
     */
    private fun applyEmployeeSettingsVisibility(root: View) {
        if (UserSession.getRole(requireContext()) != UserSession.Role.EMPLOYEE) return

        fun hideId(idName: String) {
            // getIdentifier returns 0 for a name the app does not define, and such names are
            // skipped.
            val id = resources.getIdentifier(idName, "id", requireContext().packageName)
            if (id != 0) root.findViewById<View>(id)?.visibility = View.GONE
        }

        listOf(
            "btn_requisites",
            "btn_workshop_requisites",
            "btn_act_requisites",
            "btn_company_requisites",

            "btn_workshop_profile",
            "btn_workshop_directions",
            "btn_workload_settings",
            "btn_damage_constructor_settings",

            "btn_workshop_details",
            "btn_requisites_for_acts",

            "btn_export_clients",
            "btn_export_requests",
            "btn_export_clients_excel",
            "btn_export_requests_excel",
            "card_export",
            "section_export",
            "layout_export",

            "btn_backup_data",
            "btn_backup_verify",
            "btn_backup_restore",
            "btn_backup_download",
            "btn_restore_data",
            "card_backup",
            "card_local_backup",
            "section_backup",
            "section_local_backup",
            "layout_backup",
            "layout_local_backup",

            "btn_auto_backup_run",
            "btn_auto_backup_refresh",
            "btn_auto_backup_history",
            "btn_backup_history_refresh",
            "card_server_backup",
            "card_server_backups",
            "section_server_backup",
            "section_server_backups",
            "layout_server_backup",
            "layout_server_backups",

            "section_data",
            "card_data",
            "layout_data",
            "ll_data",
            "tv_data_title"
        ).forEach(::hideId)

        val keywords = listOf(
            "export",
            "backup",
            "restore",
            "requisite",
            "requisites",
            "rekvizit",
            "rekvisit",
            "server_backup",
            "auto_backup"
        )

        fun walk(view: View) {
            // getResourceEntryName throws for ids without a resource entry, such as generated ids,
            // and those count as having no name.
            val entry = try {
                if (view.id != View.NO_ID) resources.getResourceEntryName(view.id) else ""
            } catch (_: Exception) {
                ""
            }

            // For example, an id named "btn_backup_preview" contains "backup" and is hidden.
            // Hidden groups are still walked.
            if (keywords.any { entry.contains(it, ignoreCase = true) }) {
                view.visibility = View.GONE
            }

            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    walk(view.getChildAt(i))
                }
            }
        }

        walk(root)

        hideEmployeeSettingsBlocksByText(root)
    }

    /**
     * Hides the block around each TextView whose trimmed text contains one of the phrases below,
     * ignoring case.
     */
    private fun hideEmployeeSettingsBlocksByText(root: View) {
        val textsToHide = listOf(
            "Экспорт",
            "Локальная резервная копия",
            "Создание и скачивание копий",
            "Серверные резервные копии",
            "История восстановления"
        )

        fun resourceNameOf(view: View): String {
            return try {
                if (view.id != View.NO_ID) resources.getResourceEntryName(view.id) else ""
            } catch (_: Exception) {
                ""
            }
        }

        // Поднимается по родителям (не выше 12 уровней) до карточки или блока с подходящим id;
        // у корня или при отсутствии родителя возвращает последний пройденный вид
        fun findBlockContainer(start: View): View {
            var previous: View = start
            var current: View = start

            repeat(12) {
                val parent = current.parent

                // A parent equal to root returns previous, so a card placed directly under root is
                // never returned; the child inside it is hidden instead.
                if (parent !is View || parent == root) {
                    return previous
                }

                // The view's own class and id are tested on the first step, so a TextView whose id
                // contains "backup" hides only itself.
                val className = current.javaClass.name
                val entryName = resourceNameOf(current)

                val isMaterialCard = className.contains("MaterialCardView", ignoreCase = true) ||
                        className.contains("CardView", ignoreCase = true)

                val looksLikeBlock = entryName.contains("card", ignoreCase = true) ||
                        entryName.contains("section", ignoreCase = true) ||
                        entryName.contains("backup", ignoreCase = true) ||
                        entryName.contains("export", ignoreCase = true) ||
                        entryName.contains("restore", ignoreCase = true)

                if (isMaterialCard || looksLikeBlock) {
                    return current
                }

                previous = current
                current = parent
            }

            // Reached after 12 steps without a match. The view returned is the last one tested.
            return previous
        }

        fun walk(view: View) {
            if (view is TextView) {
                val text = view.text?.toString()?.trim().orEmpty()

                // For example, "Экспорт клиентов" matches "Экспорт".
                if (textsToHide.any { forbiddenText ->
                        text.contains(forbiddenText, ignoreCase = true)
                    }
                ) {
                    val blockContainer = findBlockContainer(view)
                    // The container is hidden, but the walk still goes on into its children.
                    blockContainer.visibility = View.GONE
                }
            }

            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    walk(view.getChildAt(i))
                }
            }
        }

        walk(root)
    }

    /**
     * Stored in pendingBackupFileAction to pick the flow once the file picker returns.
     */
    private enum class BackupFileAction {
        PREVIEW,
        RESTORE
    }

    companion object {
        /**
         * Has the same text as the literal key read and removed in
         * openHiddenParkingPricesIfRequested.
         */
        const val ARG_OPEN_HIDDEN_PARKING_BASE_PRICES = "open_hidden_parking_base_prices"

        /**
         * Forwards to the private saveWorkshopProfileFromDialog with the same inputs, profile,
         * context, saved flag and dialog.
         */
        fun onEditWorkshopSave(
            emailInput: EditText, fragment: SettingsFragment, nameInput: EditText, phoneInput: EditText, addressInput: EditText, innInput: EditText,
            ogrnInput: EditText, bankDetailsInput: EditText, stampTextInput: EditText, vatInput: EditText, profile: WorkshopProfile, legalNameInput: EditText,
            context: Context, saved: Ref.BooleanRef, dialog: AlertDialog, view: View?
        ) = fragment.saveWorkshopProfileFromDialog(emailInput, nameInput, phoneInput, addressInput, innInput, ogrnInput, bankDetailsInput, stampTextInput, vatInput, profile, legalNameInput, context, saved, dialog)
    }
}

/**
 * The direction that the name typed in [input] adds beside [selected]; null, with the reason shown
 * as the field's error, when the name is refused.
 */
internal fun addedWorkshopDirection(input: EditText, selected: Collection<WorkshopServiceDirection>): WorkshopServiceDirection? {
    // Trims and collapses runs of whitespace, so "  Ремонт   бамперов " becomes "Ремонт бамперов".
    // The length limit applies after this.
    val name = input.text?.toString().orEmpty().trim().replace(Regex("\\s+"), " ")
    // Checks run in order: blank, over 120 characters, same name already selected ignoring case,
    // then 30 directions already selected. The first match sets the error.
    when {
        name.isBlank() -> input.error = "Введите название"
        name.length > 120 -> input.error = "Не более 120 символов"
        selected.any { it.name.equals(name, ignoreCase = true) } -> input.error = "Такое направление уже выбрано"
        selected.size >= 30 -> input.error = "Можно выбрать не более 30 направлений"
        else -> {
            // A typed name that matches a catalog entry reuses that entry's code, so it coincides
            // with the standard item in the list. Any other name gets a new custom code with a
            // random UUID.
            val standard = UniversalServiceCatalog.directions.find { it.name.equals(name, ignoreCase = true) }
            return standard?.let { WorkshopServiceDirection(it.code, it.name, false) }
                ?: WorkshopServiceDirection("custom_local_${UUID.randomUUID()}", name, true)
        }
    }
    // Reached only after one of the error branches has set input.error.
    return null
}
