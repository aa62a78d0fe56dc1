/*
 * Runs the code-request step of password recovery in two server calls. First checkRecoveryAccount
 * checks the phone and email pair, and only if that call does not fail does requestRecoveryCode
 * ask for a code for the same pair. A successful code request moves the form from the request
 * stage to the reset stage: it locks the contact fields, hides the manual-request controls and
 * shows the code, password and reset widgets. Any failure stops early, restores the request button
 * and shows a toast.
 */
package com.garrofen.ui.auth

import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.RecoveryCheckRequest
import com.garrofen.data.api.RecoveryCodeRequest
import com.garrofen.data.api.safeApiCall
import kotlin.Pair

/**
 * In each Pair argument, first is the layout and second its edit text. Only first is used here,
 * which is why phoneInput and emailInput are passed separately.
 */
internal suspend fun requestRecoveryCode(
    requestCodeButton: MaterialButton,
    ctx: Context,
    statusText: TextView,
    phonePair: Pair<TextInputLayout, TextInputEditText>,
    emailPair: Pair<TextInputLayout, TextInputEditText>,
    phoneInput: TextInputEditText,
    emailInput: TextInputEditText,
    noEmailButton: MaterialButton,
    namePair: Pair<TextInputLayout, TextInputEditText>,
    sendManualRequestButton: MaterialButton,
    codePair: Pair<TextInputLayout, TextInputEditText>,
    passwordPair: Pair<TextInputLayout, TextInputEditText>,
    repeatPasswordPair: Pair<TextInputLayout, TextInputEditText>,
    resetPasswordButton: MaterialButton,
    phone: String,
    email: String
) {
    // Only Error and NoNetwork stop the flow. Any other result, such as Success, falls to else and
    // goes on to the code request without reading the check's payload.
    when (val checkResult = safeApiCall { ApiClient.get(ctx).checkRecoveryAccount(RecoveryCheckRequest(phone, email)) }) {
        is ApiResult.Error -> {
            // The button is re-enabled with its request label so the user can retry after the
            // failure.
            requestCodeButton.isEnabled = true
            requestCodeButton.text = "Получить код"
            Toast.makeText(ctx, checkResult.message, Toast.LENGTH_LONG).show()
            // Returning here means no code is requested for a pair whose check failed.
            return
        }
        is ApiResult.NoNetwork -> {
            requestCodeButton.isEnabled = true
            requestCodeButton.text = "Получить код"
            Toast.makeText(ctx, "Нет соединения с сервером", Toast.LENGTH_LONG).show()
            return
        }
        else -> Unit
    }
    when (val result = safeApiCall { ApiClient.get(ctx).requestRecoveryCode(RecoveryCodeRequest(phone, email)) }) {
        is ApiResult.Success -> {
            // The button is relabelled but not re-enabled, so its enabled state stays as it was
            // when this ran.
            requestCodeButton.text = "Код отправлен"
            statusText.text = "Код отправлен на email. Введите код из письма и новый пароль."
            // Both the layouts and the edit texts are disabled, so the phone and email tied to the
            // sent code cannot be edited before the reset step.
            phonePair.first.isEnabled = false
            emailPair.first.isEnabled = false
            phoneInput.isEnabled = false
            emailInput.isEnabled = false
            // The manual-request path is hidden at the same point the reset widgets appear, so
            // only one path is visible.
            noEmailButton.visibility = View.GONE
            namePair.first.visibility = View.GONE
            sendManualRequestButton.visibility = View.GONE
            codePair.first.visibility = View.VISIBLE
            passwordPair.first.visibility = View.VISIBLE
            repeatPasswordPair.first.visibility = View.VISIBLE
            resetPasswordButton.visibility = View.VISIBLE
        }
        is ApiResult.Error -> {
            requestCodeButton.isEnabled = true
            requestCodeButton.text = "Получить код"
            Toast.makeText(ctx, result.message, Toast.LENGTH_LONG).show()
        }
        is ApiResult.NoNetwork -> {
            requestCodeButton.isEnabled = true
            requestCodeButton.text = "Получить код"
            Toast.makeText(ctx, "Нет соединения с сервером", Toast.LENGTH_LONG).show()
        }
    }
}
