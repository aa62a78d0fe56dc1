/*
 * Builds the navigation action from the ticket list to a ticket thread, packing the ticket id into
 * a Bundle under the "ticketId" key that TicketThreadFragmentArgs reads back.
 */
package com.garrofen.ui.support

import android.os.Bundle
import androidx.navigation.NavDirections
import com.garrofen.R

class SupportFragmentDirections private constructor() {

    private data class ActionSupportToThread(val ticketId: String) : NavDirections {
        override val actionId: Int = R.id.action_support_to_thread
        override val arguments: Bundle
            get() {
                // A new Bundle is built on every read of arguments.
                val result = Bundle()
                result.putString("ticketId", this.ticketId)
                return result
            }
    }

    companion object {
        fun actionSupportToThread(ticketId: String): NavDirections = ActionSupportToThread(ticketId)
    }
}
