/*
 * Shows a long toast saying the account exists but its email wasn't saved; emailResult must be
 * ApiResult.Error, or the cast throws.
 */
package com.garrofen.ui.auth

import android.content.Context
import android.widget.Toast

import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.OkMessageResponse

internal fun showEmailSaveError(ctx: Context, emailResult: ApiResult<OkMessageResponse>) {
    Toast.makeText(ctx, "Аккаунт создан, но email не сохранён: ${(emailResult as ApiResult.Error).message}", Toast.LENGTH_LONG).show()
}
