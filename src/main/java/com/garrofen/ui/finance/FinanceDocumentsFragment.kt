package com.garrofen.ui.finance

import android.text.InputType
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.ClientDocument
import com.garrofen.data.entity.RepairRequest
import com.garrofen.util.ClientDocumentPdfGenerator
import com.garrofen.util.RequestCostDisplay

import java.io.File
import java.time.LocalDateTime
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class FinanceDocumentsFragment : Fragment() {

    /**
     * Shows a payment dialog only while part of the request total is still unpaid, and caps the
     * entered amount at that unpaid part.
     */
    private fun showAddPaymentDialog(request: RepairRequest, total: Double) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Paid is read once when the dialog opens, so remaining is a snapshot from that
            // moment.
            val paid = withContext(Dispatchers.IO) { repository.paidForRequest(request.requestId) }
            // Clamped to zero so an overpaid request reads as fully paid, never negative.
            val remaining = (total - paid).coerceAtLeast(0.0)
            if (remaining <= 0.0) {
                Toast.makeText(requireContext(), "Заявка уже оплачена полностью", Toast.LENGTH_SHORT).show()
                return@launch
            }
            val content = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(48, 8, 48, 0)
            }
            val amount = EditText(requireContext()).apply {
                hint = "Сумма, ₽"
                inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                // Locale.US keeps a dot separator, so the prefilled text always parses back.
                // Remaining is always positive here.
                setText(if (remaining > 0) "%.2f".format(Locale.US, remaining) else "")
            }
            val datePaid = EditText(requireContext()).apply {
                hint = "Дата и время"
                // The keyboard never opens for this field; a click opens the picker instead.
                isFocusable = false
                setText(formatLocalDateTime(LocalDateTime.now()))
                setOnClickListener { pickDateTime(this) }
            }
            val methods = listOf("Наличные", "Банковская карта", "Расчётный счёт", "СБП", "Другой способ")
            val method = Spinner(requireContext()).apply {
                adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, methods)
            }
            val comment = EditText(requireContext()).apply {
                hint = "Комментарий (необязательно)"
            }
            content.addView(TextView(requireContext()).apply { text = "${requestLabel(request)}\nОстаток: ${RequestCostDisplay.money(remaining)}" })
            content.addView(amount)
            content.addView(datePaid)
            content.addView(method)
            content.addView(comment)
            val dialog = MaterialAlertDialogBuilder(requireContext())
                .setTitle("Зафиксировать оплату")
                .setView(content)
                .setPositiveButton("Сохранить", null)
                .setNegativeButton("Отмена", null)
                .create()
            // The positive button is rebound so the dialog stays open on validation errors
            dialog.setOnShowListener {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                    // Accepts a comma as the decimal separator, so "1500,50" parses as 1500.5.
                    val value = amount.text.toString().replace(',', '.').toDoubleOrNull()
                    if (value == null || value <= 0) {
                        amount.error = "Введите сумму больше нуля"
                        return@setOnClickListener
                    }
                    // Allows a small tolerance because the prefilled amount is rounded to two
                    // decimals. For example, a remaining 100.005 is shown as "100.01", and that
                    // still passes.
                    if (value - remaining > 0.009) {
                        amount.error = "Сумма превышает остаток ${RequestCostDisplay.money(remaining)}"
                        return@setOnClickListener
                    }
                    val paidAt = parseLocalDateTime(datePaid.text.toString())
                    if (paidAt == null) {
                        datePaid.error = "Укажите дату и время"
                        return@setOnClickListener
                    }
                    viewLifecycleOwner.lifecycleScope.launch {
                        withContext(Dispatchers.IO) {
                            repository.insertPayment(
                                request = request,
                                amount = value,
                                paidAt = paidAt,
                                method = methods[method.selectedItemPosition],
                                comment = comment.text.toString().trim().takeIf { it.isNotEmpty() }
                            )
                        }
                        // Closes only after the insert on IO has finished.
                        dialog.dismiss()
                        Toast.makeText(requireContext(), "Оплата зафиксирована", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            dialog.show()
        }
    }

    private suspend fun renameDocumentFile(document: ClientDocument, pdf: File) {
        // Only the file name is stored, not the full path.
        repository.updateDocumentFileName(document.documentId, pdf.name)
    }
    private suspend fun createDocument(
        kind: String,
        client: Client,
        requests: List<RepairRequest>
    ): ClientDocument = repository.createDocument(kind, client, requests)

    private fun createPdfFile(document: ClientDocument): File? =
        ClientDocumentPdfGenerator.create(requireContext(), document)


}
