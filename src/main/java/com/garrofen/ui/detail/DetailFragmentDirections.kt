/*
 * Builds the navigation requests for leaving the detail screen. Companion factory methods return
 * NavDirections that pair an action id with an argument Bundle. The private constructor leaves the
 * companion as the only entry point.
 */
package com.garrofen.ui.detail

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garrofen.R

public class DetailFragmentDirections private constructor() {
  private data class ActionDetailToFullscreenPhoto(
    public val photoUri: String = "",
  ) : NavDirections {
    public override val actionId: Int = R.id.action_detail_to_fullscreenPhoto

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // The key "photoUri" must match the argument name the destination reads; the empty-string
        // default is sent as is.
        result.putString("photoUri", this.photoUri)
        return result
      }
  }

  private data class ActionDetailToFinanceDocuments(
    public val financeRequestId: Long = 0L,
    public val financeClientId: Long = 0L,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_detail_to_finance_documents

    /**
     * A new Bundle is built on each read; ids 5 and 9 give finance_request_id=5 and
     * finance_client_id=9, while 0L defaults are still written.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("finance_request_id", this.financeRequestId)
        result.putLong("finance_client_id", this.financeClientId)
        return result
      }
  }

  public companion object {
    public fun actionDetailToFullscreenPhoto(photoUri: String = ""): NavDirections =
        ActionDetailToFullscreenPhoto(photoUri)

    /**
     * Carries only the action id, with no arguments.
     */
    public fun actionDetailToPro(): NavDirections =
        ActionOnlyNavDirections(R.id.action_detail_to_pro)

    public fun actionDetailToFinanceDocuments(financeRequestId: Long = 0L, financeClientId: Long =
        0L): NavDirections = ActionDetailToFinanceDocuments(financeRequestId, financeClientId)
  }
}
