/*
 * Handles picks in a client spinner whose first two rows are not clients. Row 0 does nothing. Row
 * 1 puts the previous selection back and opens the add-client dialog. Every later row selects the
 * matching client. A position stored in suppressClientSpinnerPosition swallows one matching
 * callback, so selections that match it are not treated as user picks.
 */
package com.garrofen.ui.newrequest

import android.view.View
import android.widget.AdapterView

import com.garrofen.data.entity.Client

class ClientSpinnerListener(
    private val fragment: NewRequestFragment,
    private val clients: List<Client>
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (fragment.suppressClientSpinnerPosition == position) {
            fragment.suppressClientSpinnerPosition = null
            return
        }
        // Cleared on a mismatch too, so a stale marker cannot swallow a later real pick.
        fragment.suppressClientSpinnerPosition = null
        when (position) {
            0 -> {}
            1 -> { fragment.restoreClientSpinnerSelection(clients); fragment.showAddClientDialog() }
            else -> {
                // The first two spinner rows are not clients
                val index = position - 2
                fragment.selectClientForRequest(clients[index])
            }
        }
    }
    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
