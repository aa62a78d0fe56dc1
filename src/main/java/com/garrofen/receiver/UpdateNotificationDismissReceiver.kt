/*
 * Dismisses a notification from a broadcast: the id comes from the EXTRA_NOTIF_ID int extra, and
 * -1 serves as the missing-extra default, so no cancel happens without an id.
 */
package com.garrofen.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat

/**
 * Cancels the notification whose id is passed in [EXTRA_NOTIF_ID].
 */
class UpdateNotificationDismissReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val id = intent.getIntExtra(EXTRA_NOTIF_ID, -1)
        if (id == -1) return
        NotificationManagerCompat.from(context).cancel(id)
    }

    companion object {
        const val EXTRA_NOTIF_ID = "extra_update_notif_id"
    }
}
