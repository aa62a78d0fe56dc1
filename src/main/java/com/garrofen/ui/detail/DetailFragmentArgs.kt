/*
 * Carries the detail screen's one required requestId and converts it to and from a Bundle or a
 * SavedStateHandle under the key "requestId". toBundle and toSavedStateHandle write that key, and
 * fromBundle and fromSavedStateHandle read it back. Both readers throw IllegalArgumentException
 * when the key is absent, so the writing and reading sides must use the same key string.
 */
package com.garrofen.ui.detail

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class DetailFragmentArgs(
    val requestId: Long,
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("requestId", this.requestId)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["requestId"] = this.requestId
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DetailFragmentArgs {
            // Setting the class loader before reading lets the bundle unparcel its contents with
            // this app's classes.
            bundle.classLoader = DetailFragmentArgs::class.java.classLoader
            val __requestId : Long
            if (bundle.containsKey("requestId")) {
                __requestId = bundle.getLong("requestId")
            } else {
                throw IllegalArgumentException("Required argument \"requestId\" is missing and does not have an android:defaultValue")
            }
            return DetailFragmentArgs(__requestId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): DetailFragmentArgs {
            val __requestId : Long?
            if (savedStateHandle.contains("requestId")) {
                __requestId = savedStateHandle["requestId"]
                // A long has no null value, so a key that is present but holds null is rejected
                // instead of being unboxed.
                if (__requestId == null) {
                    throw IllegalArgumentException("Argument \"requestId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"requestId\" is missing and does not have an android:defaultValue")
            }
            return DetailFragmentArgs(__requestId)
        }
    }
}
