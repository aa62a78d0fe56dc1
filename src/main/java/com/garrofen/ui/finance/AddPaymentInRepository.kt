/*
 * Records a payment for a repair request through the fragment's repository and returns the
 * repository's Long result.
 */
package com.garrofen.ui.finance

import android.widget.EditText
import android.widget.Spinner
import com.garrofen.data.entity.RepairRequest

/**
 * The spinner's selected position indexes methods, so both must list the same entries in the same
 * order.
 */
internal suspend fun addPaymentInRepository(
    fragment: FinanceDocumentsFragment,
    request: RepairRequest,
    amount: Double,
    paidAt: String,
    methods: List<String>,
    methodSpinner: Spinner,
    noteInput: EditText,
): Long =
    fragment.repository.addPayment(
        request,
        amount,
        paidAt,
        methods[methodSpinner.selectedItemPosition],
        noteInput.text.toString(),
    )
