package com.garrofen.ui.settings

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garrofen.R

/** Navigation actions available from the settings screen. */
class SettingsFragmentDirections private constructor() {

    companion object {
        /**
         * @return A [NavDirections] with no arguments bundled (just the action id)
         */
        fun actionSettingsToPro(): NavDirections = ActionOnlyNavDirections(R.id.action_settings_to_pro)
        /**
         * Also carries only the action id, so the team screen receives no arguments.
         */
        fun actionSettingsToTeam(): NavDirections = ActionOnlyNavDirections(R.id.action_settings_to_team)
    }
}
