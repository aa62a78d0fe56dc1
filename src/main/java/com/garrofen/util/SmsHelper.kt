package com.garrofen.util

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

object SmsHelper {

    private const val TAG = "SmsHelper"

    /**
     * Открыть системное приложение SMS с предзаполненным номером и текстом.
     * Пользователь подтверждает отправку сам — никакого автофонового SEND_SMS.
     * Возвращает true, если приложение SMS запущено; false — если произошла ошибка.
     */
    fun openSmsApp(context: Context, phoneNumber: String, text: String): Boolean {
        val normalizedPhone = normalizePhone(phoneNumber)
        return try {
            // ACTION_SENDTO with an "sms:" URI goes only to messaging apps, and the text travels
            // in the "sms_body" extra.
            val uri = Uri.parse("sms:$normalizedPhone")
            val intent = Intent(Intent.ACTION_SENDTO, uri).apply {
                putExtra("sms_body", text)
                // NEW_TASK lets this start from a context that is not an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            Log.i(TAG, "SMS app opened for $normalizedPhone")
            true
        } catch (e: Exception) {
            Log.e(TAG, "Failed to open SMS app: ${e.message}")
            false
        }
    }

    /**
     * Построить PendingIntent для открытия SMS-приложения.
     */
    fun buildSmsPendingIntent(context: Context, phoneNumber: String, text: String, requestCode: Int): PendingIntent {
        val normalizedPhone = normalizePhone(phoneNumber)
        val uri = Uri.parse("sms:$normalizedPhone")
        val intent = Intent(Intent.ACTION_SENDTO, uri).apply {
            putExtra("sms_body", text)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // UPDATE_CURRENT replaces the extras of a pending intent with the same requestCode, so
        // separate messages need separate codes.
        return PendingIntent.getActivity(
            context, requestCode, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Убрать из номера пробелы, скобки и дефисы; 8XXXXXXXXXX привести к +7XXXXXXXXXX
     */
    fun normalizePhone(raw: String): String {
        var digits = raw.replace(Regex("[\\s()\\-]"), "")
        // Only 11-character strings starting with 8 are rewritten: "8 (916) 123-45-67" becomes
        // "+79161234567".
        if (digits.startsWith("8") && digits.length == 11) {
            digits = "+7${digits.substring(1)}"
        }
        return digits
    }

    /**
     * Проверить валидность номера телефона (базовая)
     */
    fun isPhoneValid(phone: String): Boolean {
        val normalized = normalizePhone(phone)
        // The number may start with a plus, must have a nonzero first digit, and must have 8 to 15
        // digits in all.
        return normalized.matches(Regex("^\\+?[1-9]\\d{7,14}$"))
    }
}
