/*
 * Builds the navigation action from the requests screen to one request's detail screen, packing
 * its id into the argument bundle.
 */
package com.garrofen.ui.requests

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.navigation.NavDirections
import com.garrofen.R

class RequestsFragmentDirections private constructor() {
  private data class ActionRequestsToDetail(
    val requestId: Long,
  ) : NavDirections {
    override val actionId: Int = R.id.action_requests_to_detail

    override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        // Each read of arguments builds a new Bundle under the key requestId.
        val result = Bundle()
        result.putLong("requestId", this.requestId)
        return result
      }
  }

  companion object {
    public fun actionRequestsToDetail(requestId: Long): NavDirections = ActionRequestsToDetail(requestId)
  }
}
