/*
 * Sends one SMS through whichever gateway the app's preferences name, off the main thread on
 * Dispatchers.IO. sendSms reads the provider, normalizes and checks the number with SmsHelper,
 * then hands credentials from the same preferences to a provider-specific sender. The Twilio path
 * posts a form with Basic auth; the SMSC path sends a GET with everything in the query string.
 * Both use one shared OkHttp client, and every outcome, including exceptions, becomes an SmsResult
 * value rather than a throw.
 */
package com.garrofen.util

import android.content.Context
import android.util.Base64
import android.util.Log
import com.garrofen.PDRApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/**
 * SMS API сервис для отправки SMS через SMS-гейтвеи.
 * Поддерживается: Twilio, SMSC.ru.
 */
object SmsApiService {

    private const val TAG = "SmsApiService"

    /**
     * NotConfigured is returned only for the "none" provider; a chosen provider with blank
     * credentials yields Error instead.
     */
    sealed class SmsResult {
        object Success : SmsResult()
        data class Error(val message: String) : SmsResult()
        object NotConfigured : SmsResult()
    }

    /**
     * Built on first use and shared by both providers; the BASIC logger records request lines and
     * response codes, not bodies.
     */
    private val client by lazy {
        val logging = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC }
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(logging)
            .build()
    }

    /**
     * Отправить SMS на номер [toPhone] с текстом [text].
     * Провайдер берётся из настроек приложения (smsProvider).
     */
    suspend fun sendSms(context: Context, toPhone: String, text: String): SmsResult = withContext(Dispatchers.IO) {
        // Requires the application context to be PDRApplication; this cast sits outside any try,
        // so a mismatch throws instead of returning Error.
        val pdr = context.applicationContext as PDRApplication
        val prefs = pdr.preferences
        val provider = prefs.getSmsProvider()

        if (provider == "none") {
            Log.w(TAG, "SMS provider not configured")
            return@withContext SmsResult.NotConfigured
        }

        // Example: "8 (912) 345-67-89" loses spaces, brackets and hyphens to "89123456789", and
        // the 11-digit leading 8 becomes "+79123456789", which passes the validity regex.
        val phone = SmsHelper.normalizePhone(toPhone)
        if (!SmsHelper.isPhoneValid(phone)) {
            return@withContext SmsResult.Error("Некорректный номер: $toPhone")
        }

        // The when expression is the value of withContext, so each branch's SmsResult is what the
        // caller receives.
        when (provider) {
            "twilio" -> sendViaTwilio(
                accountSid = prefs.getTwilioAccountSid(),
                authToken = prefs.getTwilioAuthToken(),
                fromPhone = prefs.getTwilioFromPhone(),
                toPhone = phone,
                text = text
            )
            "smsc" -> sendViaSmsc(
                login = prefs.getSmscLogin(),
                pass = prefs.getSmscPassword(),
                sender = prefs.getSmscSender(),
                phone = phone,
                text = text
            )
            else -> {
                SmsResult.Error("Неизвестный провайдер: $provider")
            }
        }
    }

    /** Twilio REST API — POST /2010-04-01/Accounts/{AccountSid}/Messages.json */
    private fun sendViaTwilio(
        accountSid: String,
        authToken: String,
        fromPhone: String,
        toPhone: String,
        text: String
    ): SmsResult {
        // Credentials are checked before any network call, so a half-filled settings screen fails
        // fast with a hint.
        if (accountSid.isBlank() || authToken.isBlank() || fromPhone.isBlank()) {
            return SmsResult.Error("Twilio не настроен. Укажите SID, Token и номер в Настройках.")
        }
        return try {
            val url = "https://api.twilio.com/2010-04-01/Accounts/$accountSid/Messages.json"
            val body = FormBody.Builder()
                .add("From", fromPhone)
                .add("To", toPhone)
                .add("Body", text)
                .build()
            // NO_WRAP keeps the Base64 on one line; a wrapped newline would break the
            // Authorization header value.
            val credentials = Base64.encodeToString(
                "$accountSid:$authToken".toByteArray(),
                Base64.NO_WRAP
            )
            val request = Request.Builder()
                .url(url)
                .header("Authorization", "Basic $credentials")
                .post(body)
                .build()
            // A blocking call, acceptable only because sendSms has already switched to the IO
            // dispatcher.
            val response = client.newCall(request).execute()
            val respBody = response.body?.string() ?: ""
            if (response.isSuccessful) {
                Log.i(TAG, "Twilio SMS sent to $toPhone")
                SmsResult.Success
            } else {
                Log.e(TAG, "Twilio error ${response.code}: $respBody")
                SmsResult.Error("Twilio: ошибка ${response.code}")
            }
        } catch (e: Exception) {
            // Any exception, whether I/O, a bad URL or otherwise, is reported with the same
            // connectivity message; details go only to the log.
            Log.e(TAG, "Twilio exception: ${e.message}")
            SmsResult.Error("Нет интернета или ошибка соединения")
        }
    }

    /** SMSC.ru HTTP GET API — https://smsc.ru/sys/send.php */
    private fun sendViaSmsc(
        login: String,
        pass: String,
        sender: String,
        phone: String,
        text: String
    ): SmsResult {
        if (login.isBlank() || pass.isBlank()) {
            return SmsResult.Error("SMSC.ru не настроен. Укажите логин и пароль в Настройках.")
        }
        return try {
            // The validated number holds only digits after "+" is removed, so it can go into the
            // URL without encoding.
            val cleanPhone = phone.replace("+", "")
            val encodedText = URLEncoder.encode(text, "UTF-8")
            // A blank sender name falls back to "PDR".
            val encodedSender = URLEncoder.encode(sender.ifBlank { "PDR" }, "UTF-8")
            val encodedLogin = URLEncoder.encode(login, "UTF-8")
            val encodedPass = URLEncoder.encode(pass, "UTF-8")
            val url = "https://smsc.ru/sys/send.php?login=$encodedLogin&psw=$encodedPass" +
                    "&phones=$cleanPhone&mes=$encodedText&sender=$encodedSender&charset=utf-8&fmt=1"
            val request = Request.Builder().url(url).get().build()
            val response = client.newCall(request).execute()
            val respBody = response.body?.string() ?: ""
            Log.d(TAG, "SMSC response: $respBody")
            // Ответ с ошибкой начинается с "error" или содержит "error="; описание — в descr=
            if (respBody.startsWith("error", ignoreCase = true) || respBody.contains("error=")) {
                // Takes the text after "descr=" up to a comma or newline, e.g. "error=1,descr=bad
                // login" gives "bad login"; without descr the whole body is shown.
                val errMsg = Regex("""descr=([^,\n]+)""").find(respBody)?.groupValues?.get(1) ?: respBody
                SmsResult.Error("SMSC.ru: $errMsg")
            } else {
                // Success here is decided from the body text alone; the HTTP status code is not
                // checked.
                Log.i(TAG, "SMSC SMS sent to $phone, response: $respBody")
                SmsResult.Success
            }
        } catch (e: Exception) {
            Log.e(TAG, "SMSC exception: ${e.message}")
            SmsResult.Error("Нет интернета или ошибка соединения")
        }
    }
}
