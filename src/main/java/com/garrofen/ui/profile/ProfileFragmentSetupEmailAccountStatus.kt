/*
 * Fetches the account email status through safeApiCall, then hands the wrapped result and the
 * cached email to the renderer on the main thread.
 */
package com.garrofen.ui.profile

import android.content.Context

import com.garrofen.data.api.safeApiCall

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProfileFragment.setupEmailAccountStatus(ctx: Context, cachedEmail: String) {
    val result = safeApiCall { setupEmailAccountStatusResult(ctx) }
    withContext(Dispatchers.Main) {
        setupEmailAccountStatusRender(result, ctx, cachedEmail)
    }
}
