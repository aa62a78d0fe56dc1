/*
 * Rebuilds the team list only while the fragment is attached.
 */
package com.garrofen.ui.team

internal fun TeamFragment.syncTeamListUi() {
    if (isAdded) setupTeamList()
}
