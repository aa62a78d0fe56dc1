/*
 * Builds an update request from stored workshop details, sends it through safeApiCall, and answers
 * each ApiResult case, with nothing shown on success.
 */
package com.garrofen.ui.settings

import android.content.Context
import android.widget.Toast
import com.garrofen.PDRApplication
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.safeApiCall
import com.garrofen.util.WorkshopProfileSyncManager

// Sends the workshop details already saved on the device to the server; failures are only reported to the user.
internal suspend fun SettingsFragment.saveWorkshopProfile(ctx: Context) {
    val updateRequest = WorkshopProfileSyncManager.buildUpdateRequest(ctx)
    // requireActivity throws unless the fragment is attached when this line runs.
    when (val result = safeApiCall { (requireActivity().application as PDRApplication).apiService.updateWorkshopProfile(updateRequest) }) {
        is ApiResult.Success -> Unit
        is ApiResult.NoNetwork -> {
            // The isAdded check guards requireContext, since the fragment may detach while the
            // call is suspended.
            if (isAdded) Toast.makeText(requireContext(), "Реквизиты сохранены на устройстве. Синхронизация выполнится после подключения к интернету.", Toast.LENGTH_LONG).show()
        }
        is ApiResult.Error -> {
            // The server's error message is appended to the toast.
            if (isAdded) Toast.makeText(requireContext(), "Реквизиты сохранены на устройстве, но сервер не принял изменения: ${result.message}", Toast.LENGTH_LONG).show()
        }
    }
}
