package com.garrofen.ui.settings

import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.garrofen.PDRApplication
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.RetrofitClient
import com.garrofen.data.api.SettingsUpdateRequest
import com.garrofen.data.api.safeApiCall
import com.garrofen.databinding.FragmentSettingsBinding
import com.garrofen.util.AccessManager
import com.garrofen.util.UserSession
import com.garrofen.util.ViewModelFactory
import com.garrofen.util.WorkshopProfilePrefs
import kotlinx.coroutines.launch

class SettingsFragment : Fragment() {

    private var _binding: FragmentSettingsBinding? = null
    /**
     * Valid only while _binding is set. Accessing it at any other time throws.
     */
    private val binding get() = _binding!!

    private var autoBackupListExpanded = false
    private var backupLogsExpanded = false
    private var lastAutoBackupCount = 0
    private var lastBackupLogsCount = 0
    private var pendingBackupFileAction: BackupFileAction? = null
    private var workshopLogoDialogImageView: ImageView? = null
    private var workshopLogoDialogPreviewBitmap: Bitmap? = null

    /**
     * The role is read once, when the ViewModel is first created. Later changes do not reach an
     * existing instance.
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

    private var isUpdatingTemplate = false

    private var workshopLogoDialogPath = ""
    private var workshopLogoDialogOriginalPath = ""

    private val backupFileLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        // The pending action is consumed whether or not a file was picked
        val action = pendingBackupFileAction
        pendingBackupFileAction = null
        if (uri != null && action != null) {
            handleBackupFile(uri, action)
        }
    }

    private val workshopLogoPickerLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null || !isAdded) return@registerForActivityResult
        val ctx = requireContext()
        // Captured before copying, so the earlier staged file can be discarded once the new one is
        // in place. If the copy fails, the previous path stays selected.
        val previousPath = workshopLogoDialogPath
        runCatching { WorkshopProfilePrefs.copyLogoFromUri(ctx, uri, true) }
            .onSuccess { path ->
                // Drop the previously staged logo unless it is the saved one
                if (previousPath != workshopLogoDialogOriginalPath) {
                    WorkshopProfilePrefs.discardStagedLogo(ctx, previousPath)
                }
                workshopLogoDialogPath = path
                updateWorkshopLogoDialogPreview()
            }
            .onFailure { error ->
                Toast.makeText(requireContext(), error.message ?: "Не удалось добавить логотип", Toast.LENGTH_LONG).show()
            }
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Posted, so it runs after the setup calls below have finished.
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
        openHiddenParkingPricesIfRequested()
    }

    
    private fun setupPaymentMode() {
        val ctx = requireContext()
        val mode = UserSession.getPricingMode(ctx)
        val rate = UserSession.getHourlyRateRub(ctx)
        binding.tvPaymentMode.text = if (mode == "hourly") "Оплата: почасовая" else "Оплата: фиксированная"
        binding.tvPaymentRate.text = if (mode == "hourly") "${formatMoneyPlain(rate)} ₽/час · по умолчанию для новых заявок" else "По умолчанию для новых заявок"

        val expiredReadOnly = AccessManager.isExpiredAdminReadOnly(ctx)
        binding.btnEditPayment.visibility = if (expiredReadOnly) View.GONE else View.VISIBLE

        binding.btnEditPayment.setOnClickListener {
            // Access is checked again on click, because the read-only state may have changed since
            // the button's visibility was set.
            if (AccessManager.isExpiredAdminReadOnly(requireContext())) {
                Toast.makeText(requireContext(), AccessManager.readOnlyMessage(), Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            showPaymentModeDialog()
        }
    }

    private fun showPaymentModeDialog() {
        val ctx = requireContext()
        val content = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 24, 48, 0)
        }
        val modes = arrayOf("Фиксированный", "Почасовой")
        // Any stored mode other than "hourly" is treated as fixed.
        var selectedMode = if (UserSession.getPricingMode(ctx) == "hourly") "hourly" else "fixed"
        val rateInput = TextInputEditText(ctx).apply {
            // The field is prefilled only with a positive rate. Otherwise it stays empty so the
            // hint shows.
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
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                // A comma is accepted as the decimal separator, so "1500,5" parses as 1500.5.
                // Empty or unparseable text becomes 0.0, which is rejected only in hourly mode.
                val rate = rateInput.text?.toString()?.replace(',', '.')?.toDoubleOrNull() ?: 0.0
                if (selectedMode == "hourly" && rate <= 0.0) {
                    Toast.makeText(ctx, "Укажите ставку почасовой оплаты", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                dialog.dismiss()
                savePaymentMode(selectedMode, rate)
            }
        }
        dialog.show()
    }


    private fun savePaymentMode(mode: String, rate: Double) {
        val ctx = requireContext()
        // The application context is used inside the coroutine so calls after the await do not
        // depend on the fragment still being attached.
        val appContext = ctx.applicationContext
        // Outside server mode the settings are saved only locally, with no network call.
        if (!UserSession.isServerMode(appContext)) {
            UserSession.savePricingSettings(appContext, mode, rate)
            // Re-running setup refreshes the mode and rate labels from the saved values.
            setupPaymentMode()
            Toast.makeText(ctx, "Режим оплаты сохранён", Toast.LENGTH_SHORT).show()
            return
        }

        Toast.makeText(ctx, "Сохраняем режим оплаты...", Toast.LENGTH_SHORT).show()
        lifecycleScope.launch {
            val result = safeApiCall {
                RetrofitClient.api.updateSettings(
                    SettingsUpdateRequest(
                        telegramId = UserSession.getTelegramId(appContext),
                        chatId = UserSession.getChatId(appContext),
                        workerUserId = null,
                        pricingMode = mode,
                        hourlyRateRub = rate,
                        routineRadiusMeters = UserSession.getLocationRadiusMeters(appContext),
                        routineNotificationTime = UserSession.getLocationRoutineTimeMinutes(appContext),
                        apiKey = UserSession.getApiKey(appContext)
                    )
                )
            }
            // The request can outlast the fragment. Once it is detached, requireContext() would
            // throw, so the result is dropped without touching the UI.
            if (!isAdded) return@launch
            when (result) {
                is ApiResult.Success -> {
                    // Values echoed by the server win. If the response carries no user, the values
                    // just sent are stored instead.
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
                    // Without a network the choice is still kept on the device. On ApiResult.Error
                    // nothing is saved, so the previous local mode and rate stay in place.
                    UserSession.savePricingSettings(appContext, mode, rate)
                    setupPaymentMode()
                    Toast.makeText(requireContext(), "Нет сети. Режим сохранён только локально", Toast.LENGTH_LONG).show()
                }
                is ApiResult.Error -> {
                    Toast.makeText(requireContext(), "Не удалось сохранить режим: ${result.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private enum class BackupFileAction {
        PREVIEW,
        RESTORE
    }

    companion object {
        const val ARG_OPEN_HIDDEN_PARKING_BASE_PRICES = "open_hidden_parking_base_prices"
    }
}
