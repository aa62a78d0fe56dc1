package com.garrofen

import android.os.Bundle

import androidx.navigation.NavController
import androidx.navigation.NavDestination

/**
 * One-shot OnDestinationChangedListener that navigates to the DetailFragment
 * as soon as the NavController settles on HomeFragment, removing itself
 * after its single use.
 */
class PostponeNavigationListener(
    private val requestId: Long,
) : NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?,
    ) {
        // Intermediate destinations are ignored; only reaching HomeFragment triggers the one-shot
        // navigation.
        if (destination.id != R.id.homeFragment) return
        // Removed before navigating, so later returns to HomeFragment don't reopen the detail
        // screen.
        controller.removeOnDestinationChangedListener(this)
        val detailBundle = Bundle().apply {
            putLong("requestId", requestId)
            putBoolean("show_date_picker", true)
        }
        controller.navigate(R.id.detailFragment, detailBundle)
    }
}
