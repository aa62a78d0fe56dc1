/*
 * An IntentService that calls ReminderWorker.schedule on its worker thread for each start request,
 * started through start().
 */
package com.garrofen.worker

import android.app.IntentService
import android.content.Intent

class ReminderNotificationService : IntentService("ReminderNotificationService") {

    override fun onHandleIntent(intent: Intent?) {
        ReminderWorker.schedule(this)
    }

    companion object {
        fun start(context: android.content.Context) {
            context.startService(
                android.content.Intent(context, ReminderNotificationService::class.java)
            )
        }
    }
}
