/*
 * Sends a password-reset request built from the trimmed name and email fields plus the given
 * phone, then confirms with a long toast if the fragment is still attached.
 */
package com.garrofen.ui.profile

import android.content.Context
import android.widget.EditText
import android.widget.Toast
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.ResetRequestBody
import com.garrofen.data.api.safeApiCall

internal suspend fun ProfileFragment.sendAdminPasswordRequest(
        ctx: Context,
        phone: String,
        nameInput: EditText,
        emailInput: EditText
    ) {
        val api = ApiClient.get(ctx)
        safeApiCall {
            // Inputs are read and trimmed at call time, and the safeApiCall result is not
            // inspected.
            api.resetRequest(
                ResetRequestBody(
                    nameInput.text.toString().trim(),
                    phone,
                    emailInput.text.toString().trim()
                )
            )
        }
        // The confirmation is shown whatever the outcome of the request
        if (isAdded) Toast.makeText(ctx, "Запрос на восстановление отправлен", Toast.LENGTH_LONG).show()
    }
