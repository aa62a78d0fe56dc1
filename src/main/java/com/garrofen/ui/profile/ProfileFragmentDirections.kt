/*
 * Builds the navigation directions from the profile screen to the team, pro and support
 * destinations. Each wraps one action id with no arguments, and the private constructor leaves the
 * companion as the entry point.
 */
package com.garrofen.ui.profile

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.garrofen.R

class ProfileFragmentDirections private constructor() {
    companion object {
        fun actionProfileToTeam(): NavDirections =
            ActionOnlyNavDirections(R.id.action_profile_to_team)

        fun actionProfileToPro(): NavDirections =
            ActionOnlyNavDirections(R.id.action_profile_to_pro)

        fun actionProfileToSupport(): NavDirections =
            ActionOnlyNavDirections(R.id.action_profile_to_support)
    }
}
