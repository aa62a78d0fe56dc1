/*
 * Sends the code-based password reset and shows the outcome in the dialog. resetPasswordResult
 * builds a RecoveryResetPasswordRequest from the four strings and calls resetPasswordByCode.
 * showResetPasswordResult wraps that call in safeApiCall and branches on the result. Success shows
 * a toast and closes the dialog. Error or NoNetwork keeps the dialog open and restores the reset
 * button.
 */
package com.garrofen.ui.auth

import android.content.Context
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.RecoveryResetPasswordRequest
import com.garrofen.data.api.safeApiCall

/**
 * The strings go into the request unchanged; no checks on code or password are made here.
 */
private suspend fun resetPasswordResult(
    ctx: Context,
    phone: String,
    email: String,
    code: String,
    password: String
) = ApiClient.get(ctx).resetPasswordByCode(
    RecoveryResetPasswordRequest(
        phone = phone,
        email = email,
        code = code,
        password = password
    )
)

internal suspend fun showResetPasswordResult(
    context: Context,
    dialog: AlertDialog,
    resetPasswordButton: MaterialButton,
    phone: String,
    email: String,
    code: String,
    password: String,
) {
    when (val result = safeApiCall { resetPasswordResult(context, phone, email, code, password) }) {
        is ApiResult.Success -> {
            Toast.makeText(
                context,
                "Пароль изменён. Теперь можно войти с новым паролем.",
                Toast.LENGTH_LONG
            ).show()
            // The dialog is dismissed only on success, so after a failure the entered code and
            // password stay in place for another try.
            dialog.dismiss()
        }
        is ApiResult.Error -> {
            // Re-enabled and given back its label so the user can submit again.
            resetPasswordButton.isEnabled = true
            resetPasswordButton.text = "Сменить пароль"
            Toast.makeText(context, result.message, Toast.LENGTH_LONG).show()
        }
        is ApiResult.NoNetwork -> {
            resetPasswordButton.isEnabled = true
            resetPasswordButton.text = "Сменить пароль"
            Toast.makeText(context, "Нет соединения с сервером", Toast.LENGTH_LONG).show()
        }
    }
}
