/*
 * Exposes one factory that builds argument-free navigation directions for the
 * workshop-onboarding-to-payment action; the holder class has no instances.
 */
package com.garrofen.ui.auth

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.garrofen.R

public class MasterOnboardingWorkshopFragmentDirections private constructor() {
  public companion object {
    public fun actionMasterOnboardingWorkshopToPayment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_master_onboarding_workshop_to_payment)
  }
}
