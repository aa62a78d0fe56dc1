/*
 * Carries the ticket id argument for the ticket thread screen and converts it to and from a Bundle
 * or a SavedStateHandle, always under the key "ticketId". Both readers require the key to be
 * present with a non-null value and throw IllegalArgumentException otherwise, so a thread screen
 * opened without a ticket id fails while parsing its arguments.
 */
package com.garrofen.ui.support

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class TicketThreadFragmentArgs(
  public val ticketId: String,
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("ticketId", this.ticketId)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result["ticketId"] = this.ticketId
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): TicketThreadFragmentArgs {
      // Sets the class loader the bundle uses when unparcelling its values.
      bundle.classLoader = TicketThreadFragmentArgs::class.java.classLoader
      // Nullable because the read can return null; the checks below ensure that only a non-null
      // value reaches the constructor.
      val __ticketId : String?
      if (bundle.containsKey("ticketId")) {
        __ticketId = bundle.getString("ticketId")
        if (__ticketId == null) {
          throw IllegalArgumentException("Argument \"ticketId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"ticketId\" is missing and does not have an android:defaultValue")
      }
      return TicketThreadFragmentArgs(__ticketId)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): TicketThreadFragmentArgs {
      val __ticketId : String?
      if (savedStateHandle.contains("ticketId")) {
        __ticketId = savedStateHandle["ticketId"]
        if (__ticketId == null) {
          throw IllegalArgumentException("Argument \"ticketId\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"ticketId\" is missing and does not have an android:defaultValue")
      }
      return TicketThreadFragmentArgs(__ticketId)
    }
  }
}
