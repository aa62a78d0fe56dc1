/*
 * Applies the result of saving an account email to the profile screen; success stores the address
 * as unverified in fragment state and session, while failures only show a toast.
 */
package com.garrofen.ui.profile

import android.content.Context
import android.widget.Toast
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.OkMessageResponse
import com.garrofen.util.UserSession

internal fun ProfileFragment.applyAccountEmailSave(ctx: Context, result: ApiResult<OkMessageResponse>, email: String) {
    if (!isAdded) return
    setEmailLoading(false)
    when (result) {
        is ApiResult.Success -> {
            accountEmailSaved = email
            // A newly saved address starts unverified, so verification state is reset before the
            // redraw.
            accountEmailVerified = false
            UserSession.saveAccountEmail(ctx, email)
            UserSession.saveAccountEmailVerified(ctx, false)
            renderEmailStatus()
            refreshEmailButtons()
            Toast.makeText(ctx, "Email сохранён", Toast.LENGTH_SHORT).show()
        }
        is ApiResult.Error   -> Toast.makeText(ctx, result.message, Toast.LENGTH_LONG).show()
        is ApiResult.NoNetwork -> Toast.makeText(ctx, "Нет соединения с сервером", Toast.LENGTH_LONG).show()
    }
}
