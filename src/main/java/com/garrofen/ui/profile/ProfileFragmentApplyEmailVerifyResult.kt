/*
 * Applies an email verification result to the profile screen. On success it records the email as
 * saved and verified, both in the fragment fields and in UserSession, and clears the code field.
 * On an error or with no network it only redraws the status and shows a toast.
 */
package com.garrofen.ui.profile

import android.content.Context
import android.widget.Toast

import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.OkMessageResponse
import com.garrofen.util.UserSession

internal fun ProfileFragment.applyEmailVerifyResult(
    result: ApiResult<OkMessageResponse>,
    email: String,
    ctx: Context
) {
    // Returns before touching any views when the fragment is no longer added.
    if (!isAdded) return
    setEmailLoading(false)
    when (result) {
        is ApiResult.Success -> {
            accountEmailSaved = email
            accountEmailVerified = true
            UserSession.saveAccountEmail(ctx, email)
            UserSession.saveAccountEmailVerified(ctx, true)
            // Rewrites the field only when its text differs, so a field that already matches is
            // left as it is.
            if ((b.etAccountEmail.text?.toString() ?: "") != email) {
                b.etAccountEmail.setText(email)
            }
            b.etEmailCode.setText("")
            renderEmailStatus()
            refreshEmailButtons()
            Toast.makeText(ctx, "Email подтверждён: $email", Toast.LENGTH_LONG).show()
        }
        is ApiResult.Error -> {
            renderEmailStatus()
            Toast.makeText(ctx, result.message, Toast.LENGTH_LONG).show()
        }
        is ApiResult.NoNetwork -> {
            renderEmailStatus()
            Toast.makeText(ctx, "Нет соединения с сервером", Toast.LENGTH_LONG).show()
        }
    }
}
