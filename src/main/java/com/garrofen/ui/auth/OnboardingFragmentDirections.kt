/*
 * Provides one factory for argument-free navigation directions along the onboarding-to-login
 * action; the holder class cannot be instantiated.
 */
package com.garrofen.ui.auth

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.garrofen.R

public class OnboardingFragmentDirections private constructor() {
  public companion object {
    public fun actionOnboardingToLogin(): NavDirections =
        ActionOnlyNavDirections(R.id.action_onboarding_to_login)
  }
}
