package com.garrofen.ui.settings

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import com.garrofen.PDRApplication
import com.garrofen.R
import com.garrofen.util.SmsHelper
import com.garrofen.util.UserSession
import com.garrofen.util.WorkshopProfile
import com.garrofen.util.WorkshopProfilePrefs
import com.garrofen.worker.AlarmScheduler
import com.garrofen.worker.ReminderWorker
import com.garrofen.worker.SmsReminderWorker
import java.io.File
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

class SettingsFragment : Fragment() {

    private var isUpdatingTemplate = false

    private var workshopLogoDialogImageView: ImageView? = null
    private var workshopLogoDialogPreviewBitmap: Bitmap? = null
    private var workshopLogoDialogPath: String = ""
    private var workshopLogoDialogOriginalPath: String = ""

    companion object

    // Save button handler of the workshop details dialog
    private fun saveWorkshopProfileFromDialog(
        emailInput: EditText,
        detailInput1: EditText,
        detailInput2: EditText,
        detailInput3: EditText,
        detailInput4: EditText,
        detailInput5: EditText,
        detailInput6: EditText,
        detailInput7: EditText,
        detailInput8: EditText,
        profile: WorkshopProfile,
        extraInput: EditText,
        context: Context,
        saved: Ref.BooleanRef,
        dialog: AlertDialog
    ) {
        // Lowercasing with Locale.ROOT keeps the stored email the same whatever the device
        // language is. A blank email is allowed and saved as empty.
        val email = emailInput.text.toString().trim().lowercase(Locale.ROOT)
        if (email.isNotBlank() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.error = "Введите корректный email или оставьте поле пустым"
            emailInput.requestFocus()
            return
        }

        val stagedPath = workshopLogoDialogPath
        // If commitStagedLogo throws, onFailure shows a toast and returns. Nothing is saved, saved
        // stays false and the dialog stays open.
        runCatching {
            // A blank staged path means the dialog has no logo, so the profile is saved with an
            // empty logo path.
            if (stagedPath.isBlank()) "" else WorkshopProfilePrefs.commitStagedLogo(context, stagedPath)
        }.onSuccess { logoPath ->
            val updated = WorkshopProfile(
                detailInput1.text.toString(),
                detailInput2.text.toString(),
                detailInput3.text.toString(),
                detailInput4.text.toString(),
                detailInput5.text.toString(),
                detailInput6.text.toString(),
                detailInput7.text.toString(),
                detailInput8.text.toString(),
                logoPath,
                profile.serviceDirections,
                profile.directionElementSettings,
                profile.directionComplexes
            )
            val extra = extraInput.text.toString().trim()
            // Logo was removed in the dialog: drop the previously stored file
            if (logoPath.isBlank() && workshopLogoDialogOriginalPath.isNotBlank()) {
                WorkshopProfilePrefs.deleteStoredLogo(context, workshopLogoDialogOriginalPath)
            }
            // The profile is written before saved is set and the dialog closes. A failed commit
            // therefore never marks the dialog as saved.
            WorkshopProfilePrefs.saveExtended(context, updated, extra, email)
            saved.element = true
            // From here on the dialog state holds the committed path, not the staged one.
            workshopLogoDialogPath = logoPath
            dialog.dismiss()
            Toast.makeText(context, "Реквизиты сохранены", Toast.LENGTH_SHORT).show()
            if (UserSession.isServerMode(context)) {
                // The launch is tied to viewLifecycleOwner, so the server sync is cancelled if the
                // view is destroyed first.
                viewLifecycleOwner.lifecycleScope.launch {
                    syncWorkshopProfileToServer(context)
                }
            }
        }.onFailure { e ->
            Toast.makeText(context, e.message ?: "Не удалось сохранить логотип", Toast.LENGTH_LONG).show()
        }
    }

    private fun updateWorkshopLogoDialogPreview() {
        val imageView = workshopLogoDialogImageView ?: return
        val file = workshopLogoDialogPath.takeIf { it.isNotBlank() }?.let(::File)

        imageView.apply {
            visibility = View.VISIBLE
            // The old drawable is cleared before the previous bitmap is recycled below, so the
            // view never draws a recycled bitmap.
            setImageDrawable(null)
        }

        workshopLogoDialogPreviewBitmap?.recycle()
        // decodeFile returns null for a missing or undecodable file. In that case the dimmed
        // placeholder below is shown.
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

    private fun setupProToggle() {
        // Секция теста Pro скрыта
        binding.dividerTester.visibility = View.GONE
        binding.tvTesterTitle.visibility = View.GONE
        binding.cardTester.visibility = View.GONE
    }

    private fun setupWorkerDaysChips() {
        viewModel.workerDays.observe(viewLifecycleOwner) { days ->
            binding.chipDay1.isChecked = 1 in days
            binding.chipDay2.isChecked = 2 in days
            binding.chipDay3.isChecked = 3 in days
        }

        // This runs whenever any chip changes and rebuilds the full set from all three chips. If
        // none are checked, nothing is stored or rescheduled, so the last non-empty day set is
        // kept.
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
            // The picker opens at 8:00 until the view model has a value.
            val h = viewModel.workerHour.value ?: 8
            val m = viewModel.workerMinute.value ?: 0
            val picker = MaterialTimePicker.Builder()
                .setTimeFormat(TimeFormat.CLOCK_24H)
                .setHour(h).setMinute(m)
                .setTitleText("Время уведомления сотруднику")
                .build()
            picker.addOnPositiveButtonClickListener {
                viewModel.setWorkerTime(picker.hour, picker.minute)
                // A new worker time reschedules both the worker and the alarms. A day change above
                // only reschedules the alarms.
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
            // The picker opens at 10:00 until the view model has a value.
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
        // Users who are not admins see the template and preview but cannot edit or reset them.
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

        binding.etSmsTemplate.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // While the flag is set, text changes are not written back to the view model or
                // the preview.
                if (isUpdatingTemplate) return
                viewModel.setSmsTemplate(s?.toString().orEmpty())
                updateSmsPreview()
            }
        })
    }

    private fun insertPlaceholder(placeholder: String) {
        val editText = binding.etSmsTemplate
        // selectionStart and selectionEnd are -1 when there is no cursor, so the placeholder then
        // goes at the start.
        val start = editText.selectionStart.coerceAtLeast(0)
        val end = editText.selectionEnd.coerceAtLeast(0)
        val editable = editText.text
        // The selection can run backwards, so min and max order the range. The replace also fires
        // the TextWatcher, which saves the template.
        editable?.replace(minOf(start, end), maxOf(start, end), placeholder)
    }

    private fun updateSmsPreview() {
        binding.tvSmsPreview.text = viewModel.buildSmsPreview()
    }

    private fun setupTestSms() {
        binding.btnTestSms.setOnClickListener {
            val rawInput = binding.etTestPhone.text?.toString()?.trim().orEmpty()

            if (rawInput.isBlank()) {
                showTestResult("✗ Введите номер телефона", isError = true)
                return@setOnClickListener
            }

            if (!SmsHelper.isPhoneValid(rawInput)) {
                // The error shows the normalized number so the user can see what was checked.
                val normalized = SmsHelper.normalizePhone(rawInput)
                showTestResult(
                    "✗ Некорректный номер: $normalized\n" +
                    "Формат: +79001234567 или 89001234567",
                    isError = true
                )
                return@setOnClickListener
            }

            val smsText = viewModel.buildSmsPreview()
            // This only opens the SMS app with the text filled in. A false result means no app
            // handled it, and the phone field is kept.
            val sent = SmsHelper.openSmsApp(requireContext(), rawInput, smsText)

            if (sent) {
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

    private fun setupThemeSelector() {
        binding.rgTheme.setOnCheckedChangeListener { _, checkedId ->
            val theme = when (checkedId) {
                binding.rbThemeLight.id -> "light"
                binding.rbThemeDark.id  -> "dark"
                else                    -> "system"
            }

            // Checking a radio button in code also fires this listener. Returning early stops an
            // unchanged theme from being saved and applied again.
            if (viewModel.theme.value == theme) return@setOnCheckedChangeListener

            viewModel.setTheme(theme)
            (requireActivity().application as PDRApplication).applyTheme(theme)
        }
    }
}
