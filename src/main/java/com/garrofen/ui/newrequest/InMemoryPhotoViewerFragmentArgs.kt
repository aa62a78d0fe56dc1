/*
 * Converts the photo viewer's two arguments between a typed value and a Bundle or
 * SavedStateHandle: a required array of URI strings and a start index that defaults to 0. toBundle
 * and toSavedStateHandle write both values under "uri_list" and "start_index". fromBundle and
 * fromSavedStateHandle read the same keys back, so the key strings must match across all four
 * methods. Reading throws IllegalArgumentException if the list is absent or null, while an absent
 * index falls back to 0.
 */
package com.garrofen.ui.newrequest

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class InMemoryPhotoViewerFragmentArgs(
    val uriList: Array<String>,
    val startIndex: Int = 0
) : NavArgs {
    /**
     * Example: args with uris ["a", "b"] and startIndex 1 produce a bundle that holds that array
     * under "uri_list" and 1 under "start_index"; fromBundle turns it back into args with the same
     * values.
     */
    fun toBundle(): Bundle {
        val __result = Bundle()
        __result.putStringArray("uri_list", this.uriList)
        __result.putInt("start_index", this.startIndex)
        return __result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val __result = SavedStateHandle()
        __result.set("uri_list", this.uriList)
        __result.set("start_index", this.startIndex)
        return __result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): InMemoryPhotoViewerFragmentArgs {
            // Sets this class's class loader on the bundle before any value is read from it.
            bundle.classLoader = InMemoryPhotoViewerFragmentArgs::class.java.classLoader
            val __uriList : Array<String>?
            if (bundle.containsKey("uri_list")) {
                __uriList = bundle.getStringArray("uri_list")
                if (__uriList == null) {
                    throw IllegalArgumentException("Argument \"uri_list\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"uri_list\" is missing and does not have an android:defaultValue")
            }
            val __startIndex : Int
            if (bundle.containsKey("start_index")) {
                __startIndex = bundle.getInt("start_index")
            } else {
                // An absent index means viewing starts at the first photo, the same as the
                // constructor default.
                __startIndex = 0
            }
            return InMemoryPhotoViewerFragmentArgs(
                uriList = __uriList,
                startIndex = __startIndex
            )
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                InMemoryPhotoViewerFragmentArgs {
            val __uriList : Array<String>?
            if (savedStateHandle.contains("uri_list")) {
                __uriList = savedStateHandle["uri_list"]
                if (__uriList == null) {
                    throw IllegalArgumentException("Argument \"uri_list\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"uri_list\" is missing and does not have an android:defaultValue")
            }
            // Unlike fromBundle, the index is read as nullable, because a SavedStateHandle can
            // hold an explicit null under the key. In that case it throws instead of using the
            // default.
            val __startIndex : Int?
            if (savedStateHandle.contains("start_index")) {
                __startIndex = savedStateHandle["start_index"]
                if (__startIndex == null) {
                    throw IllegalArgumentException("Argument \"start_index\" of type integer does not support null values")
                }
            } else {
                __startIndex = 0
            }
            return InMemoryPhotoViewerFragmentArgs(
                uriList = __uriList,
                startIndex = __startIndex
            )
        }
    }
}
