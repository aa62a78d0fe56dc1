/*
 * Navigation directions exposing one argument-free action from the analytics pager.
 */
package com.garrofen.ui.analytics

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garrofen.R

class AnalyticsPagerFragmentDirections private constructor() {
    companion object {
        fun actionAnalyticsToPro(): NavDirections {
            // ActionOnlyNavDirections carries no arguments, only the action id.
            return ActionOnlyNavDirections(R.id.action_analytics_to_pro)
        }
    }
}
