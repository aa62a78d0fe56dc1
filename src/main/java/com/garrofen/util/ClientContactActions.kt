/*
 * Opens the dialer or the SMS app for a client phone number, ignores blank numbers, and shows a
 * toast when the app cannot be opened.
 */
package com.garrofen.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

object ClientContactActions {
    fun openDialer(context: Context, phone: String) {
        if (phone.isBlank()) return
        runCatching {
            // Any failure to start the dial intent is caught and reported as a toast.
            context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + SmsHelper.normalizePhone(phone))))
        }.onFailure { Toast.makeText(context, "Не удалось открыть телефон", Toast.LENGTH_SHORT).show() }
    }

    fun openSms(context: Context, phone: String) {
        if (phone.isNotBlank() && !SmsHelper.openSmsApp(context, phone, ""))
            Toast.makeText(context, "SMS-приложение не найдено на устройстве", Toast.LENGTH_SHORT).show()
    }
}
