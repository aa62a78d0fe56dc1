/*
 * Carries the single required clientId argument of the client profile screen and converts it to
 * and from a Bundle or a SavedStateHandle under the key clientId. Both readers throw
 * IllegalArgumentException when the key is absent, and the SavedStateHandle reader also throws
 * when the stored value is null.
 */
package com.garrofen.ui.clientprofile

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ClientProfileFragmentArgs(
  val clientId: Long
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("clientId", this.clientId)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("clientId", this.clientId)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): ClientProfileFragmentArgs {
      bundle.setClassLoader(ClientProfileFragmentArgs::class.java.classLoader)
      val __clientId : Long
      if (bundle.containsKey("clientId")) {
        __clientId = bundle.getLong("clientId")
      } else {
        // No default value exists, so a missing key fails instead of falling back to 0.
        throw IllegalArgumentException("Required argument \"clientId\" is missing and does not have an android:defaultValue")
      }
      return ClientProfileFragmentArgs(__clientId)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ClientProfileFragmentArgs {
      val __clientId : Long?
      if (savedStateHandle.contains("clientId")) {
        __clientId = savedStateHandle["clientId"]
        // A key that is present but holds null is rejected because clientId is a non-null Long.
        if (__clientId == null) {
          throw IllegalArgumentException("Argument \"clientId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"clientId\" is missing and does not have an android:defaultValue")
      }
      return ClientProfileFragmentArgs(__clientId)
    }
  }
}
