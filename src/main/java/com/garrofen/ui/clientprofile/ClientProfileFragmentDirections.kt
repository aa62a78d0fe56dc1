/*
 * Builds typed navigation directions from the client profile screen: to a request detail with a
 * required requestId, and to finance documents with request and client ids that default to 0. Each
 * direction builds a fresh Bundle every time arguments is read.
 */
package com.garrofen.ui.clientprofile

import android.os.Bundle

import androidx.navigation.NavDirections

import com.garrofen.R

class ClientProfileFragmentDirections private constructor() {
  private data class ActionClientProfileToDetail(
    public val requestId: Long,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_clientProfile_to_detail


    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("requestId", this.requestId)
        return result
      }
  }

  private data class ActionClientProfileToFinanceDocuments(
    public val financeRequestId: Long = 0L,
    public val financeClientId: Long = 0L,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_clientProfile_to_finance_documents


    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // These keys are snake_case, unlike the property names, so the destination must read
        // exactly finance_request_id and finance_client_id.
        result.putLong("finance_request_id", this.financeRequestId)
        result.putLong("finance_client_id", this.financeClientId)
        return result
      }
  }

  public companion object {
    public fun actionClientProfileToDetail(requestId: Long): NavDirections =
        ActionClientProfileToDetail(requestId)

    public
        /**
         * Calling this with no arguments sends 0 for both ids.
         */
        fun actionClientProfileToFinanceDocuments(financeRequestId: Long = 0L, financeClientId: Long = 0L):
        NavDirections = ActionClientProfileToFinanceDocuments(financeRequestId, financeClientId)
  }
}
