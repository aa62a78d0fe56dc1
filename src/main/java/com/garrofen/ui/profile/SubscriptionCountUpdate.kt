/*
 * Updates the profile's subscription counter. It fetches the team and counts active members,
 * falling back to the cached count. Then, on the main dispatcher, it writes that count against max
 * and shows datePart, skipping the UI when the fragment is detached or has no view.
 */
package com.garrofen.ui.profile

import android.content.Context
import android.widget.TextView
import com.garrofen.R
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.safeApiCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProfileFragment.updateSubscriptionCount(
        cachedCount: Int,
        ctx: Context,
        datePart: String,
        max: Int
    ) {
        val result = safeApiCall { ApiClient.get(ctx).getTeam() }
        // Falls back to the cached count when the team request does not succeed
        val activeCount = if (result is ApiResult.Success) {
            result.data.members.count { it.isActive }
        } else {
            cachedCount
        }
        withContext(Dispatchers.Main) {
            if (!isAdded || view == null) return@withContext
            view?.findViewById<TextView>(R.id.tvSubscriptionCount)?.text =
                getString(R.string.profile_subscription_count, activeCount.toString(), max.toString())
            view?.findViewById<TextView>(R.id.tvTeamCountUpdated)?.text = datePart
            Unit
        }
    }
