/*
 * Builds the navigation action from the clients screen to a client profile. The companion factory
 * wraps clientId in an action whose arguments Bundle stores it under "clientId".
 */
package com.garrofen.ui.clients

import android.os.Bundle
import androidx.navigation.NavDirections
import com.garrofen.R

class ClientsFragmentDirections private constructor() {
  public companion object {
    public fun actionClientsToClientProfile(clientId: Long): NavDirections =
        ActionClientsToClientProfile(clientId)
  }

  private data class ActionClientsToClientProfile(
    public val clientId: Long,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_clients_to_clientProfile

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("clientId", this.clientId)
        return result
      }
  }
}
