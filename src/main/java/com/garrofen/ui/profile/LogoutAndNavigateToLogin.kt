/*
 * Runs the sync-and-logout work on the IO dispatcher, then clears the whole back stack and opens
 * the login screen.
 */
package com.garrofen.ui.profile

import android.content.Context
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.garrofen.PDRApplication
import com.garrofen.R
import com.garrofen.data.api.ApiClient
import com.garrofen.util.UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProfileFragment.logoutAndNavigateToLogin(appCtx: Context, garroFen: PDRApplication) {
    try {
        withContext(Dispatchers.IO) { syncAndLogoutIo(appCtx, garroFen) }
    } catch (e: Exception) {
        // If that work throws, the session is still cleared and ApiClient reset, so the user ends
        // up signed out.
        UserSession.logout(appCtx)
        ApiClient.reset()
    }
    if (!isAdded) return
    findNavController().navigate(
        R.id.loginFragment,
        null,
        NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build(),
    )
}
