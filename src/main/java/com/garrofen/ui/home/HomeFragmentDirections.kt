/*
 * Builds the navigation action from the home screen to the detail screen: the companion factory
 * wraps a request id in a private NavDirections whose arguments bundle is rebuilt on each read.
 */
package com.garrofen.ui.home

import android.os.Bundle
import androidx.navigation.NavDirections
import com.garrofen.R

class HomeFragmentDirections private constructor() {

    companion object {
        fun actionHomeToDetail(requestId: Long): NavDirections {
            return ActionHomeToDetail(requestId)
        }
    }

    private data class ActionHomeToDetail(
        val requestId: Long
    ) : NavDirections {

        override val actionId: Int = R.id.action_home_to_detail

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putLong("requestId", requestId)
                return result
            }
    }
}
