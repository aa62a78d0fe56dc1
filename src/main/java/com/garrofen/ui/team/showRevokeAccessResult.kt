/*
 * Shows the outcome of a member removal as a short toast, doing nothing if the fragment is
 * detached.
 */
package com.garrofen.ui.team

import android.content.Context
import android.widget.Toast

import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.SuccessResponse

internal fun showRevokeAccessResult(
    fragment: TeamFragment,
    removeResult: ApiResult<SuccessResponse>,
    ctx: Context,
) {
    if (!fragment.isAdded) return
    if (removeResult is ApiResult.Success) {
        Toast.makeText(ctx, "Доступ отозван", Toast.LENGTH_SHORT).show()
    } else {
        // Any result other than Success, including errors, shows this fallback message.
        Toast.makeText(ctx, "Удалено локально", Toast.LENGTH_SHORT).show()
    }
}
