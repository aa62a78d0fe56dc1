/*
 * Keeps the app's settings in one private SharedPreferences file: the mechanic reminder schedule,
 * the SMS reminder template and send time, the SMS gateway choice with credentials for two
 * gateways, the theme, what a mechanic may see, and four cost coefficients. Each getter reads one
 * key and returns a default when the key is absent, and each setter writes one key through the
 * androidx edit extension, which applies asynchronously by default. The reset methods remove keys
 * so the getters fall back to their defaults again. An instance holds only the preferences handle,
 * so separate instances read and write the same stored values.
 */
package com.garrofen.util

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

class AppPreferences(context: Context) {

    /**
     * Every accessor goes through this handle, and the file name comes from PREFS_NAME.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    // ── Напоминания механика ──────────────────────────────────────────────────

    /** Дни недели для напоминания механику. */
    fun getWorkerReminderDays(): Set<Int> {
        // The days are stored as one comma-separated string; the default "1,2,3" applies only when
        // the key is missing. Parsing trims each piece and silently drops non-numbers, so " 1,
        // 2,x" gives {1, 2}, and an empty stored string gives an empty set.
        val raw = prefs.getString(KEY_WORKER_DAYS, DEFAULT_WORKER_DAYS) ?: DEFAULT_WORKER_DAYS
        return raw.split(",").mapNotNull { it.trim().toIntOrNull() }.toSet()
    }

    fun setWorkerReminderDays(value: Set<Int>) {
        // Writes the same comma format the getter parses. An empty set is stored as "" and reads
        // back as an empty set, not as the default days, because the key now exists.
        prefs.edit { putString(KEY_WORKER_DAYS, value.joinToString(",")) }
    }

    /**
     * Hour and minute are stored exactly as given, with no range check in either direction.
     */
    fun getWorkerReminderHour(): Int = prefs.getInt(KEY_WORKER_HOUR, DEFAULT_WORKER_HOUR)
    fun setWorkerReminderHour(value: Int) = prefs.edit { putInt(KEY_WORKER_HOUR, value) }

    fun getWorkerReminderMinute(): Int = prefs.getInt(KEY_WORKER_MINUTE, DEFAULT_WORKER_MINUTE)
    fun setWorkerReminderMinute(value: Int) = prefs.edit { putInt(KEY_WORKER_MINUTE, value) }

    // ── SMS напоминания клиентам ──────────────────────────────────────────────

    fun getSmsTemplate(): String =
        prefs.getString(KEY_SMS_TEMPLATE, DEFAULT_SMS_TEMPLATE) ?: DEFAULT_SMS_TEMPLATE
    fun setSmsTemplate(value: String) = prefs.edit { putString(KEY_SMS_TEMPLATE, value) }

    /** Шаблон ещё не синхронизирован с сервером. */
    var smsTemplatePendingSync: Boolean
        get() = prefs.getBoolean(KEY_SMS_TEMPLATE_PENDING_SYNC, false)
        set(value) = prefs.edit { putBoolean(KEY_SMS_TEMPLATE_PENDING_SYNC, value) }

    /**
     * Removing both keys makes getSmsTemplate return DEFAULT_SMS_TEMPLATE and
     * smsTemplatePendingSync read false.
     */
    fun resetSmsTemplateCache() {
        prefs.edit {
            remove(KEY_SMS_TEMPLATE)
            remove(KEY_SMS_TEMPLATE_PENDING_SYNC)
        }
    }

    /** За сколько дней до записи отправлять SMS */
    fun getSmsDaysBefore(): Int = prefs.getInt(KEY_SMS_DAYS_BEFORE, DEFAULT_SMS_DAYS_BEFORE)
    fun setSmsDaysBefore(value: Int) = prefs.edit { putInt(KEY_SMS_DAYS_BEFORE, value) }

    fun getSmsSendHour(): Int = prefs.getInt(KEY_SMS_HOUR, DEFAULT_SMS_HOUR)
    fun setSmsSendHour(value: Int) = prefs.edit { putInt(KEY_SMS_HOUR, value) }

    fun getSmsSendMinute(): Int = prefs.getInt(KEY_SMS_MINUTE, DEFAULT_SMS_MINUTE)
    fun setSmsSendMinute(value: Int) = prefs.edit { putInt(KEY_SMS_MINUTE, value) }

    // ── SMS провайдер (шлюз) ──────────────────────────────────────────────────

    fun getSmsProvider(): String =
        prefs.getString(KEY_SMS_PROVIDER, SMS_PROVIDER_NONE) ?: SMS_PROVIDER_NONE
    /**
     * The value is stored as given; the SMS_PROVIDER_* constants are the values this class
     * defines, and the getter returns SMS_PROVIDER_NONE while nothing is stored.
     */
    fun setSmsProvider(v: String) = prefs.edit { putString(KEY_SMS_PROVIDER, v) }

    // Twilio
    fun getTwilioAccountSid(): String = prefs.getString(KEY_TWILIO_SID, "") ?: ""
    fun setTwilioAccountSid(v: String) = prefs.edit { putString(KEY_TWILIO_SID, v) }

    fun getTwilioAuthToken(): String = prefs.getString(KEY_TWILIO_TOKEN, "") ?: ""
    fun setTwilioAuthToken(v: String) = prefs.edit { putString(KEY_TWILIO_TOKEN, v) }

    fun getTwilioFromPhone(): String = prefs.getString(KEY_TWILIO_FROM, "") ?: ""
    fun setTwilioFromPhone(v: String) = prefs.edit { putString(KEY_TWILIO_FROM, v) }

    // SMSC.ru
    fun getSmscLogin(): String = prefs.getString(KEY_SMSC_LOGIN, "") ?: ""
    fun setSmscLogin(v: String) = prefs.edit { putString(KEY_SMSC_LOGIN, v) }

    fun getSmscPassword(): String = prefs.getString(KEY_SMSC_PASS, "") ?: ""
    fun setSmscPassword(v: String) = prefs.edit { putString(KEY_SMSC_PASS, v) }

    /**
     * Unlike the other credential getters, which default to an empty string, the sender falls back
     * to a fixed non-empty name.
     */
    fun getSmscSender(): String = prefs.getString(KEY_SMSC_SENDER, "4PDR") ?: "4PDR"
    fun setSmscSender(v: String) = prefs.edit { putString(KEY_SMSC_SENDER, v) }

    /**
     * Replaces every occurrence of each placeholder in the stored template, in the order name,
     * car, date, time, and inserts the given values as they are.
     */
    fun buildSmsText(clientName: String, carMake: String, date: String, timeSlot: String): String =
        getSmsTemplate()
            .replace("{name}", clientName)
            .replace("{car}", carMake)
            .replace("{date}", runCatching {
                // Splits the date on '-' and rejoins the first three parts in reverse order with
                // dots, so "a-b-c" becomes "c.b.a". With fewer than three parts the index throws
                // inside runCatching and the raw date is kept; extra parts are ignored.
                val p = date.split("-"); "${p[2]}.${p[1]}.${p[0]}"
            }.getOrDefault(date))
            .replace("{time}", timeSlot)

    // ── Тема оформления ───────────────────────────────────────────────────────

    fun getAppTheme(): String =
        prefs.getString(KEY_THEME, THEME_SYSTEM) ?: THEME_SYSTEM

    /**
     * Any string is accepted here; nothing checks it against the THEME_* constants.
     */
    fun setAppTheme(value: String) = prefs.edit { putString(KEY_THEME, value) }

    // ── Видимость данных для механика ─────────────────────────────────────────

    /** true — механик видит только свои записи; false — все записи. */
    fun getEmployeeSeesOnlyOwn(): Boolean =
        prefs.getBoolean(KEY_EMPLOYEE_SEES_ONLY_OWN, true)

    /**
     * The getter defaults to true, so a mechanic sees only their own records until this is set to
     * false.
     */
    fun setEmployeeSeesOnlyOwn(value: Boolean) =
        prefs.edit { putBoolean(KEY_EMPLOYEE_SEES_ONLY_OWN, value) }

    // ── Коэффициенты расчёта стоимости ───────────────────────────────────────

    fun getCoeffAluminium(): Float = prefs.getFloat(KEY_COEFF_ALUMINIUM, 1.25f)
    /**
     * Each coefficient default is a literal in its getter: 1.25 for aluminium, 1.4 for removal,
     * 1.15 for bodyline and 1.25 for glue.
     */
    fun setCoeffAluminium(value: Float) = prefs.edit { putFloat(KEY_COEFF_ALUMINIUM, value) }

    fun getCoeffRemoval(): Float = prefs.getFloat(KEY_COEFF_REMOVAL, 1.4f)
    fun setCoeffRemoval(value: Float) = prefs.edit { putFloat(KEY_COEFF_REMOVAL, value) }

    fun getCoeffBodyline(): Float = prefs.getFloat(KEY_COEFF_BODYLINE, 1.15f)
    fun setCoeffBodyline(value: Float) = prefs.edit { putFloat(KEY_COEFF_BODYLINE, value) }

    fun getCoeffGlue(): Float = prefs.getFloat(KEY_COEFF_GLUE, 1.25f)
    fun setCoeffGlue(value: Float) = prefs.edit { putFloat(KEY_COEFF_GLUE, value) }

    /**
     * Removes all four keys in one edit, so the getters return their literal defaults again.
     */
    fun resetCoeffs() = prefs.edit {
        remove(KEY_COEFF_ALUMINIUM)
        remove(KEY_COEFF_REMOVAL)
        remove(KEY_COEFF_BODYLINE)
        remove(KEY_COEFF_GLUE)
    }

    /**
     * The keys stay private so stored data changes only through the accessors; the provider, theme
     * and default constants are public for callers.
     */
    companion object {
        /**
         * Renaming this file would leave already stored settings unread and return every getter to
         * its default.
         */
        private const val PREFS_NAME = "pdr_app_prefs"

        private const val KEY_WORKER_DAYS          = "worker_reminder_days"
        private const val KEY_WORKER_HOUR          = "worker_reminder_hour"
        private const val KEY_WORKER_MINUTE        = "worker_reminder_minute"
        private const val KEY_SMS_TEMPLATE             = "sms_template"
        private const val KEY_SMS_TEMPLATE_PENDING_SYNC = "sms_template_pending_sync"
        private const val KEY_SMS_DAYS_BEFORE      = "sms_days_before"
        private const val KEY_SMS_HOUR             = "sms_send_hour"
        private const val KEY_SMS_MINUTE           = "sms_send_minute"
        private const val KEY_SMS_PROVIDER         = "sms_provider"
        private const val KEY_TWILIO_SID           = "twilio_sid"
        private const val KEY_TWILIO_TOKEN         = "twilio_token"
        private const val KEY_TWILIO_FROM          = "twilio_from"
        private const val KEY_SMSC_LOGIN           = "smsc_login"
        private const val KEY_SMSC_PASS            = "smsc_pass"
        private const val KEY_SMSC_SENDER          = "smsc_sender"
        private const val KEY_THEME                      = "app_theme"
        private const val KEY_EMPLOYEE_SEES_ONLY_OWN     = "employee_sees_only_own"

        private const val KEY_COEFF_ALUMINIUM = "coeff_aluminium"
        private const val KEY_COEFF_REMOVAL   = "coeff_removal"
        private const val KEY_COEFF_BODYLINE  = "coeff_bodyline"
        private const val KEY_COEFF_GLUE      = "coeff_glue"

        const val SMS_PROVIDER_NONE   = "none"
        const val SMS_PROVIDER_TWILIO = "twilio"
        const val SMS_PROVIDER_SMSC   = "smsc"

        const val THEME_LIGHT  = "light"
        const val THEME_DARK   = "dark"
        const val THEME_SYSTEM = "system"

        /**
         * Kept in the same comma-separated string form that getWorkerReminderDays parses.
         */
        private const val DEFAULT_WORKER_DAYS   = "1,2,3"
        const val DEFAULT_WORKER_HOUR           = 8
        const val DEFAULT_WORKER_MINUTE         = 0
        const val DEFAULT_SMS_HOUR              = 10
        const val DEFAULT_SMS_MINUTE            = 0

        /**
         * Uses the same {name}, {car}, {date} and {time} placeholders that buildSmsText replaces.
         */
        const val DEFAULT_SMS_TEMPLATE =
            "Уважаемый {name}, напоминаем, что ремонт авто {car} запланирован " +
            "на {date} в {time}. Ждём Вас!"

        const val DEFAULT_SMS_DAYS_BEFORE = 2
    }
}
