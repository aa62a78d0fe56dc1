/*
 * Shows the outcome of a verification-code request: success writes a code-sent notice naming the
 * address into the status line, while errors restore the normal status text and toast the reason.
 */
package com.garrofen.ui.profile

import android.content.Context
import android.widget.Toast
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.OkMessageResponse

internal fun ProfileFragment.showEmailRequestOutcome(ctx: Context, result: ApiResult<OkMessageResponse>, email: String) {
    // Returns early when the fragment is detached, so the binding is not touched.
    if (!isAdded) return
    setEmailLoading(false)
    when (result) {
        is ApiResult.Success -> {
            b.tvEmailStatus.text = "Код отправлен на $email"
            refreshEmailButtons()
            Toast.makeText(ctx, "Код отправлен на $email", Toast.LENGTH_LONG).show()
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
