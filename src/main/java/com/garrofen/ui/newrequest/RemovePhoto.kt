package com.garrofen.ui.newrequest

import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.garrofen.util.PhotoFileHelper
import kotlinx.coroutines.launch

/**
 * Removes only the first matching entry; a null photo list is treated as empty.
 */
fun NewRequestViewModel.removePhoto(uri: Uri) {
    viewModelScope.launch {
        val urlStr = uri.toString()
        _photos.value = (_photos.value ?: emptyList()) - uri
        // Photos loaded from an edited request are kept on disk.
        if (editRequestId == null || urlStr !in loadedPhotoUrisForEdit) {
            PhotoFileHelper.deleteFile(urlStr)
        }
    }
}
