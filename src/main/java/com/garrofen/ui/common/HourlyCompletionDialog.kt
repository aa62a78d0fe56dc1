/*
 * Shows a modal dialog that records the completion of a repair request and returns the confirmed
 * figures through a callback. A request is billed either as hours times a rate or as a fixed labor
 * amount. show derives the default hours, labor and total from the request and fills the form. Its
 * listeners recompute the total when hours or extra-service prices change, while keeping any
 * amount the user typed on top of the computed figure. The save button checks hours, total, date
 * and each service row, and it dismisses the dialog and calls onSave only when all of them pass.
 */
package com.garrofen.ui.common

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garrofen.data.entity.RepairRequest
import com.garrofen.databinding.DialogHourlyCompletionBinding
import com.garrofen.databinding.ItemHourlyExtraServiceBinding
import com.garrofen.util.CompletionTimestamp
import java.text.DecimalFormat
import java.text.NumberFormat
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.roundToInt

object HourlyCompletionDialog {
    /**
     * Prints at most two fractional digits and drops trailing zeros, so 1.5 shows as "1.5" and 2.0
     * as "2". The decimal separator comes from the default locale, and parseDecimalOrNull accepts
     * either a comma or a dot.
     */
    private val decimalFormat = DecimalFormat("0.##")
    /**
     * Used only for the read-only summary label through money(). Its output is never parsed back.
     */
    private val moneyFormat = NumberFormat.getNumberInstance(Locale("ru", "RU")).apply {
        maximumFractionDigits = 2
        minimumFractionDigits = 0
    }

    fun show(
        context: Context,
        request: RepairRequest,
        editableByMaster: Boolean,
        onSave: (HourlyCompletionResult) -> Unit
    ) {
        val binding = DialogHourlyCompletionBinding.inflate(LayoutInflater.from(context))
        val isHourly = request.pricingMode.equals("hourly", ignoreCase = true)
        // Uses the stored duration when it is positive, else the minutes elapsed from
        // workStartedAt until now. The result is 0 when the start is missing or cannot be parsed.
        // For example, 90 minutes gives hours = 1.5.
        val minutes = request.workDurationMinutes.takeIf { it > 0 } ?: estimateMinutesFromStart(request.workStartedAt)
        val hours = minutes / 60.0
        val hourlyRate = request.hourlyRateRub.coerceAtLeast(0.0)
        // A negative hail total counts as 0, and so does a negative result. For example,
        // estimatedCost 10000 with hailMatrixAppliedTotal 3000 gives 7000.
        val fixedLaborAmount = (request.estimatedCost - request.hailMatrixAppliedTotal.coerceAtLeast(0.0)).coerceAtLeast(0.0)
        val calculatedBaseTotal = if (isHourly) (hours * hourlyRate) else fixedLaborAmount
        // A saved positive actualCost wins over the computed figure. The base never includes extra
        // services, because no service rows exist yet.
        val initialTotal = request.actualCost?.takeIf { it > 0.0 } ?: calculatedBaseTotal

        // Дата завершения по умолчанию: фактическая, иначе запланированная (если она в прошлом и раньше даты создания), иначе сегодня
        var completionDate = LocalDate.now()
        // take(10) keeps the yyyy-MM-dd prefix of a timestamp. Any text that does not parse
        // becomes null and is ignored.
        val scheduledDate = request.scheduledDate.take(10).let { raw ->
            runCatching { LocalDate.parse(raw) }.getOrNull()
        }
        val createdDate = request.createdAt.take(10).let { raw ->
            runCatching { LocalDate.parse(raw) }.getOrNull()
        }
        val completedDate = (request.workCompletedAt ?: request.completedAt)
            ?.take(10)
            ?.let { raw -> runCatching { LocalDate.parse(raw) }.getOrNull() }

        if (completedDate != null) {
            completionDate = completedDate
        } else if (scheduledDate != null && scheduledDate.isBefore(LocalDate.now()) && createdDate != null && createdDate.isAfter(scheduledDate)) {
            completionDate = scheduledDate
        }

        val dateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy")
        binding.etCompletionDate.setText(completionDate.format(dateFormatter))
        binding.etCompletionDate.isEnabled = editableByMaster
        binding.tilCompletionDate.isEnabled = editableByMaster
        binding.etCompletionDate.setOnClickListener {
            if (!editableByMaster) return@setOnClickListener
            // DatePickerDialog counts months from 0, so the callback adds 1 and the initial month
            // subtracts 1.
            val datePickerDialog = DatePickerDialog(
                context,
                { _, year, month, day ->
                    completionDate = LocalDate.of(year, month + 1, day)
                    binding.etCompletionDate.setText(completionDate.format(dateFormatter))
                    // Clears a future-date error that an earlier save attempt may have left.
                    binding.tilCompletionDate.error = null
                },
                completionDate.year,
                completionDate.monthValue - 1,
                completionDate.dayOfMonth
            )
            // Не позволяем выбирать дату в будущем
            datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
            datePickerDialog.show()
        }

        binding.tvHourlySummary.text = if (isHourly) {
            "Ставка: ${money(hourlyRate)} ₽/ч"
        } else {
            "Стоимость работ: ${money(fixedLaborAmount)} ₽"
        }
        binding.tilHours.isVisible = isHourly
        // The hours field is filled even in fixed mode, where it is hidden.
        // calculatedTotalFromFields ignores it when isHourly is false.
        binding.etHours.setText(decimalFormat.format(hours))
        binding.etTotal.setText(decimalFormat.format(initialTotal))
        binding.etHours.isEnabled = editableByMaster && isHourly
        binding.etTotal.isEnabled = editableByMaster
        binding.btnAddService.isVisible = editableByMaster
        binding.tvMasterOnlyHint.isVisible = !editableByMaster
        binding.tvMasterOnlyHint.text = if (isHourly) {
            "Редактирование часов, суммы и дополнительных услуг доступно мастеру"
        } else {
            "Редактирование суммы и дополнительных услуг доступно мастеру"
        }

        // Holds the amount the user's total differs from the computed total, and recalculation
        // keeps that difference. For example, rate 2000 and 1.5 h give a base of 3000. An
        // actualCost of 3500 then gives an adjustment of 500, and changing hours to 2 produces
        // 4500.
        var manualTotalAdjustment = initialTotal - calculatedBaseTotal
        // Set while code writes etTotal, so that the etTotal listener does not treat that write as
        // user input and reset the adjustment.
        var writingTotal = false

        fun recalculateTotalKeepingManualAdjustment() {
            if (!editableByMaster) return
            val newTotal = calculatedTotalFromFields(isHourly, binding, hourlyRate, fixedLaborAmount) + manualTotalAdjustment
            writingTotal = true
            // The clamp at 0 affects only the shown text. manualTotalAdjustment stays unchanged.
            binding.etTotal.setText(decimalFormat.format(newTotal.coerceAtLeast(0.0)))
            // Replacing the text would otherwise leave the caret at the start of the field.
            binding.etTotal.setSelection(binding.etTotal.text?.length ?: 0)
            writingTotal = false
        }

        fun addServiceRow() {
            val row = ItemHourlyExtraServiceBinding.inflate(LayoutInflater.from(context), binding.llAdditionalServices, false)
            // Only price edits trigger recalculation, because the service name does not affect the
            // total.
            row.etServicePrice.addTextChangedListener(simpleWatcher {
                recalculateTotalKeepingManualAdjustment()
            })
            binding.llAdditionalServices.addView(row.root)
            row.etServiceName.requestFocus()
        }

        binding.btnAddService.setOnClickListener { addServiceRow() }
        binding.etHours.doAfterTextChanged {
            recalculateTotalKeepingManualAdjustment()
        }
        binding.etTotal.doAfterTextChanged {
            // Only focused user typing changes the adjustment. Text that cannot be parsed keeps
            // the previous adjustment.
            if (writingTotal || !binding.etTotal.hasFocus()) return@doAfterTextChanged
            val parsedTotal = parseDecimalOrNull(binding.etTotal.text?.toString())
            if (parsedTotal != null) {
                manualTotalAdjustment = parsedTotal - calculatedTotalFromFields(isHourly, binding, hourlyRate, fixedLaborAmount)
            }
        }

        val dialog = MaterialAlertDialogBuilder(context)
            .setTitle(if (isHourly) "Завершение почасовой заявки" else "Завершение заявки")
            .setView(binding.root)
            .setPositiveButton("Сохранить", null)
            .setNegativeButton("Отмена", null)
            .create()

        // The positive button was created with a null listener and is rewired here. A plain
        // builder listener would close the dialog even when validation fails, whereas this one
        // returns early and leaves the dialog open.
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF5722"))
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                binding.tilHours.error = null
                binding.tilTotal.error = null
                binding.tilCompletionDate.error = null
                // In fixed mode the hours come from the computed minutes and never from the hidden
                // field.
                val parsedHours = if (isHourly) parseDecimalOrNull(binding.etHours.text?.toString()) else hours.toDouble()
                val parsedTotal = parseDecimalOrNull(binding.etTotal.text?.toString())
                if (isHourly && (parsedHours == null || parsedHours < 0.0)) {
                    binding.tilHours.error = "Укажите корректное количество часов"
                    return@setOnClickListener
                }
                if (parsedTotal == null || parsedTotal < 0.0) {
                    binding.tilTotal.error = "Укажите корректную итоговую сумму"
                    return@setOnClickListener
                }
                // The default date comes from request fields and is not limited by the picker's
                // maxDate, so it is checked here as well.
                if (completionDate.isAfter(LocalDate.now())) {
                    binding.tilCompletionDate.error = "Дата завершения не может быть в будущем"
                    return@setOnClickListener
                }
                var rowsValid = true
                // Rows with both fields blank are dropped silently. Every row is checked before
                // the early return, so all row errors appear at once.
                val services = serviceRows(binding).mapNotNull { row ->
                    row.tilServiceName.error = null
                    row.tilServicePrice.error = null
                    val name = row.etServiceName.text?.toString()?.trim().orEmpty()
                    val price = row.etServicePrice.text?.toString()?.trim().orEmpty()
                    if (name.isBlank() && price.isBlank()) return@mapNotNull null
                    val parsedPrice = parseDecimalOrNull(price)
                    if (name.isBlank()) {
                        row.tilServiceName.error = "Укажите услугу"
                        rowsValid = false
                    }
                    if (parsedPrice == null || parsedPrice < 0.0) {
                        row.tilServicePrice.error = "Укажите цену"
                        rowsValid = false
                    }
                    if (name.isBlank() || parsedPrice == null || parsedPrice < 0.0) null else name to parsedPrice
                }
                if (!rowsValid) return@setOnClickListener
                val workHours = parsedHours ?: 0.0
                // Hourly mode rounds hours to whole minutes, so 1.26 h becomes 75.6 and then 76.
                // Fixed mode passes the original minutes through.
                val workMinutes = if (isHourly) (workHours * 60.0).roundToInt().coerceAtLeast(0) else minutes.coerceAtLeast(0)
                // Labor comes from hours and rate only. totalAmount is the user's total, which can
                // also include services and the manual adjustment.
                val laborAmount = if (isHourly) (workHours * hourlyRate).coerceAtLeast(0.0) else fixedLaborAmount
                dialog.dismiss()
                onSave(
                    HourlyCompletionResult(
                        hours = workHours,
                        workMinutes = workMinutes,
                        laborAmount = laborAmount,
                        totalAmount = parsedTotal,
                        additionalServices = services,
                        completedAt = CompletionTimestamp.fromLocal(completionDate)
                    )
                )
            }
        }
        dialog.show()
    }

    /**
     * Rebinds each child of the container as a service row, so every child is expected to be a
     * view inflated by addServiceRow.
     */
    private fun serviceRows(binding: DialogHourlyCompletionBinding): List<ItemHourlyExtraServiceBinding> =
        (0 until binding.llAdditionalServices.childCount).map { index ->
            ItemHourlyExtraServiceBinding.bind(binding.llAdditionalServices.getChildAt(index))
        }

    /**
     * In the live total, prices that are blank, cannot be parsed or are negative count as 0.
     * Saving rejects such rows instead.
     */
    private fun additionalServicesTotal(binding: DialogHourlyCompletionBinding): Double =
        serviceRows(binding).sumOf { row -> parseDecimal(row.etServicePrice.text?.toString()).coerceAtLeast(0.0) }

    /**
     * Uses the same formula as calculatedBaseTotal but reads the current field values and adds the
     * prices of the service rows.
     */
    private fun calculatedTotalFromFields(
        isHourly: Boolean,
        binding: DialogHourlyCompletionBinding,
        hourlyRate: Double,
        fixedLaborAmount: Double
    ): Double =
        (if (isHourly) parseDecimal(binding.etHours.text?.toString()).coerceAtLeast(0.0) * hourlyRate else fixedLaborAmount) +
            additionalServicesTotal(binding)

    private fun parseDecimal(value: String?): Double =
        parseDecimalOrNull(value) ?: 0.0

    /**
     * Removes plain spaces and turns a comma into a dot, so "1 234,5" becomes 1234.5. Null, blank
     * or non-numeric input gives null.
     */
    internal fun parseDecimalOrNull(value: String?): Double? =
        value?.trim()?.replace(" ", "")?.replace(',', '.')?.takeIf { it.isNotBlank() }?.toDoubleOrNull()

    /**
     * Adapts a no-argument callback to TextWatcher and runs it only after each change.
     */
    private fun simpleWatcher(onChanged: () -> Unit) = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(s: Editable?) = onChanged()
    }

    private fun estimateMinutesFromStart(raw: String?): Int {
        if (raw.isNullOrBlank()) return 0
        val instant = parseInstant(raw) ?: return 0
        // A start time in the future gives 0 minutes, and the value is capped to fit an Int.
        return Duration.between(instant, Instant.now()).toMinutes().coerceAtLeast(0).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
    }

    /**
     * Tries an instant with a Z suffix, then a date-time with an offset, then a local date-time
     * read in the device zone. It returns null only if all three fail.
     */
    private fun parseInstant(raw: String): Instant? =
        runCatching { Instant.parse(raw) }.getOrNull()
            ?: runCatching { OffsetDateTime.parse(raw).toInstant() }.getOrNull()
            ?: runCatching {
                LocalDateTime.parse(raw, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                    .atZone(ZoneId.systemDefault())
                    .toInstant()
            }.getOrNull()

    /**
     * Used only for display and groups digits in Russian style.
     */
    private fun money(value: Double): String = moneyFormat.format(value)
}
