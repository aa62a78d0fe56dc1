/*
 * Wipes all local database tables and the user session on the IO dispatcher, then clears the whole
 * back stack and opens onboarding.
 */
package com.garrofen.ui.profile

import android.content.Context
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.garrofen.PDRApplication
import com.garrofen.R
import com.garrofen.util.UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProfileFragment.resetAndNavigateToOnboarding(appCtx: Context, garroFen: PDRApplication) {
    try {
        withContext(Dispatchers.IO) { clearAllDataIo(garroFen, appCtx) }
    } catch (e: Exception) {
        // If clearing fails, the session is still fully reset, so onboarding starts without a
        // stored session.
        UserSession.fullReset(appCtx)
    }
    if (!isAdded) return
    findNavController().navigate(
        R.id.onboardingFragment,
        null,
        NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build(),
    )
}
