package com.garrofen.receiver

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** «Отложить» из уведомления об автостарте: убирает уведомление и открывает заявку с выбором даты. */
class PostponeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val requestId = intent.getLongExtra("extra_request_id", -1L)
        context.getSystemService(NotificationManager::class.java)?.cancel(intent.getIntExtra("extra_notif_id", 0))
        if (requestId <= 0) return
        val open = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        context.startActivity(open
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .putExtra("postpone_request_id", requestId))
    }
}
