/*
 * Applies an email status result to the profile screen. On success it reconciles the server email
 * with the stored session values and the input field. On error or no network it only shows a
 * status line. Every branch refreshes the email buttons.
 */
package com.garrofen.ui.profile

import android.content.Context

import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.EmailStatusResponse
import com.garrofen.util.UserSession

internal fun ProfileFragment.setupEmailAccountStatusRender(
    result: ApiResult<EmailStatusResponse>,
    ctx: Context,
    cachedEmail: String
) {
    // The result arrives after a suspend call, so the fragment may already be detached.
    if (!isAdded) return
    when (result) {
        is ApiResult.Success -> {
            val apiEmail = result.data.email.orEmpty().trim().lowercase()
            val finalEmail = apiEmail.ifBlank { UserSession.getAccountEmail(ctx) }
            // Counts as verified only when the server sent both a non-blank email and a
            // verification time.
            val finalEmailVerified = result.data.emailVerifiedAt.orEmpty().isNotBlank() && apiEmail.isNotBlank()
            if (finalEmail.isNotBlank()) {
                accountEmailSaved = finalEmail
                // When the server sent no email, the stored flag is kept to match the stored
                // fallback email.
                accountEmailVerified = if (apiEmail.isBlank()) UserSession.isAccountEmailVerified(ctx) else finalEmailVerified
                UserSession.saveAccountEmail(ctx, finalEmail)
                UserSession.saveAccountEmailVerified(ctx, accountEmailVerified)
                val typed = currentEmailInput()
                // Only overwrite the field when the user is not editing it
                if (typed.isBlank() || typed == cachedEmail || !b.etAccountEmail.hasFocus()) {
                    // Skips setText when the text already matches, which avoids a redundant text
                    // change.
                    if ((b.etAccountEmail.text?.toString() ?: "") != finalEmail) {
                        b.etAccountEmail.setText(finalEmail)
                    }
                }
            } else {
                accountEmailSaved = ""
                accountEmailVerified = false
                UserSession.saveAccountEmailVerified(ctx, false)
            }
            renderEmailStatus()
            refreshEmailButtons()
        }
        is ApiResult.Error -> {
            b.tvEmailStatus.text = "Не удалось загрузить email: ${result.message}"
            refreshEmailButtons()
        }
        is ApiResult.NoNetwork -> {
            b.tvEmailStatus.text = "Нет соединения с сервером. Последний email: ${cachedEmail.ifBlank { "не указан" }}"
            refreshEmailButtons()
        }
    }
}
