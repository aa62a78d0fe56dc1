/*
 * Submits a manual recovery request with name, phone and email through resetPasswordRequest,
 * wrapped in safeApiCall. Success shows a toast and closes the dialog. Error shows the server's
 * message and NoNetwork a fixed text, and both re-enable the send button.
 */
package com.garrofen.ui.auth

import android.content.Context
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.safeApiCall

internal suspend fun sendManualRequest(
    ctx: Context,
    dialog: AlertDialog,
    sendManualRequestButton: MaterialButton,
    name: String,
    phone: String,
    email: String
) {
    when (val result = safeApiCall { resetPasswordRequest(ctx, name, phone, email) }) {
        is ApiResult.Success -> {
            Toast.makeText(ctx, "Заявка отправлена. Разработчик свяжется с вами.", Toast.LENGTH_LONG).show()
            // Dismissal happens only on success, so a failed submission keeps the entered name,
            // phone and email.
            dialog.dismiss()
        }
        is ApiResult.Error -> {
            // Re-enabled with its label so the same request can be sent again.
            sendManualRequestButton.isEnabled = true
            sendManualRequestButton.text = "Отправить заявку на восстановление"
            Toast.makeText(ctx, result.message, Toast.LENGTH_LONG).show()
        }
        is ApiResult.NoNetwork -> {
            sendManualRequestButton.isEnabled = true
            sendManualRequestButton.text = "Отправить заявку на восстановление"
            Toast.makeText(ctx, "Нет соединения с сервером", Toast.LENGTH_LONG).show()
        }
    }
}
