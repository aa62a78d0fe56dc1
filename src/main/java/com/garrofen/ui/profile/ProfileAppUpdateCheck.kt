/*
 * Fetches the app version through safeApiCall, then switches to the main dispatcher so the
 * fragment shows the result, whatever its outcome.
 */
package com.garrofen.ui.profile

import android.content.Context

import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.safeApiCall

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun checkAppUpdate(fragment: ProfileFragment, ctx: Context) {
    val ver = safeApiCall { ApiClient.get(ctx).getAppVersion() }
    withContext(Dispatchers.Main) {
        fragment.showAppUpdateResult(ver, ctx)
    }
}
