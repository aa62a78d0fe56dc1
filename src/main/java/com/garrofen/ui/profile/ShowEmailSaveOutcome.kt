/*
 * Reports an email save result as a toast: an error shows the server's message, and any other
 * result, success included, shows the no-connection text.
 */
package com.garrofen.ui.profile

import android.content.Context
import android.widget.Toast
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.OkMessageResponse

internal fun ProfileFragment.showEmailSaveOutcome(ctx: Context, saveResult: ApiResult<OkMessageResponse>) {
    if (!isAdded) return
    setEmailLoading(false)
    val msg = when (saveResult) {
        is ApiResult.Error -> saveResult.message
        else -> "Нет соединения с сервером"
    }
    Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show()
}
