/*
 * Supplies the navigation actions that leave the login screen, either to home or to master
 * onboarding; each call returns a fresh action-only direction with no arguments.
 */
package com.garrofen.ui.auth

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garrofen.R

class LoginFragmentDirections private constructor() {
    companion object {
        fun actionLoginToHome(): NavDirections = ActionOnlyNavDirections(R.id.action_login_to_home)

        fun actionLoginToMasterOnboardingWorkshop(): NavDirections =
            ActionOnlyNavDirections(R.id.action_login_to_master_onboarding_workshop)
    }
}
