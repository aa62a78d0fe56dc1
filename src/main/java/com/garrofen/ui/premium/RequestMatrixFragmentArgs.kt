/*
 * Converts a single required Long argument, stored under the key "request_id", between a typed
 * args object and either a Bundle or a SavedStateHandle. The two factory methods read the key and
 * throw IllegalArgumentException when it is absent. The two export methods write the same key
 * back, so a round trip through either container gives an equal object.
 */
package com.garrofen.ui.premium

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class RequestMatrixFragmentArgs(
    val requestId: Long
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): RequestMatrixFragmentArgs {
                    // The Bundle's class loader is set to this class's loader before any value is
                    // read from it.
                    bundle.classLoader = RequestMatrixFragmentArgs::class.java.classLoader
                    // The containsKey check is needed because Bundle.getLong returns 0 for a
                    // missing key, so a real 0 could not otherwise be told apart from an absent
                    // argument.
                    val requestId: Long = if (bundle.containsKey("request_id")) {
                bundle.getLong("request_id")
            } else {
                throw IllegalArgumentException("Required argument \"request_id\" is missing and does not have an android:defaultValue")
            }
                    return RequestMatrixFragmentArgs(
                requestId = requestId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): RequestMatrixFragmentArgs {
                    val requestId : Long?
                    if (savedStateHandle.contains("request_id")) {
                requestId = savedStateHandle["request_id"]
                // A key that is present but mapped to null is rejected as well, because requestId
                // is a non-null Long.
                if (requestId == null) {
                    throw IllegalArgumentException("Argument \"request_id\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"request_id\" is missing and does not have an android:defaultValue")
            }
                    return RequestMatrixFragmentArgs(
                requestId = requestId)
        }
    }

    fun toBundle(): Bundle {
                val result = Bundle()
                result.putLong("request_id", this.requestId)
                return result
            }

    fun toSavedStateHandle(): SavedStateHandle {
                val result = SavedStateHandle()
                result["request_id"] = this.requestId
                return result
            }
}
