/*
 * Builds navigation directions from the new-request screen to the camera, photo viewer and damage
 * scheme destinations. Only the photo-viewer action carries arguments, stored under the "uri_list"
 * and "start_index" keys that InMemoryPhotoViewerFragmentArgs.fromBundle reads.
 */
package com.garrofen.ui.newrequest

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garrofen.R

class NewRequestFragmentDirections private constructor() {
    companion object {
        fun actionNewRequestToCamera(): NavDirections =
            ActionOnlyNavDirections(R.id.action_newRequest_to_camera)

        fun actionNewRequestToPhotoViewer(
            uriList: Array<String>,
            startIndex: Int = 0
        ): NavDirections = ActionNewRequestToPhotoViewer(uriList, startIndex)

        fun actionNewRequestToDamageScheme(): NavDirections =
            ActionOnlyNavDirections(R.id.action_newRequest_to_damageScheme)
    }
    private data class ActionNewRequestToPhotoViewer(
        val uriList: Array<String>,
        val startIndex: Int = 0
    ) : NavDirections {
        override val actionId: Int = R.id.action_newRequest_to_photoViewer

        /**
         * Builds a new Bundle on every access, so changes made to one returned bundle never affect
         * the next.
         */
        override val arguments: Bundle
            get() {
                val __result = Bundle()
                __result.putStringArray("uri_list", this.uriList)
                __result.putInt("start_index", this.startIndex)
                return __result
            }
    }
}
