/*
 * Keeps the signed-in user's session in one private SharedPreferences file: role, phone, name,
 * password hash, server tokens, team roster and plan flags. Each method reads or writes that file
 * through prefs, so no state is held in memory. loginAsAdmin and loginAsEmployee set logged_in and
 * clear first_launch. logout drops most session keys but keeps first_launch, role and a last
 * server user id, while fullReset wipes everything. The team roster is one delimited string that
 * getTeamMembers parses and serializeTeamMembers rewrites whole after every change.
 */
package com.garrofen.util

import android.content.Context
import androidx.core.content.edit
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.LocalDate
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import kotlin.random.asKotlinRandom

/**
 * Holds no fields besides PREFS, so every value survives process restarts and is shared by all
 * callers of this object.
 */
object UserSession {

    /**
     * Name of the preferences file; changing it would make every stored value look absent.
     */
    private const val PREFS = "pdr_session"

    enum class Role { ADMIN, EMPLOYEE, NONE }

    /**
     * A missing or unrecognized stored value maps to NONE. logout leaves the role key in place, so
     * this can still report the previous role after logout.
     */
    fun getRole(ctx: Context): Role = when (prefs(ctx).getString("role", null)) {
        "ADMIN"    -> Role.ADMIN
        "EMPLOYEE" -> Role.EMPLOYEE
        else       -> Role.NONE
    }

    fun isLoggedIn(ctx: Context) = prefs(ctx).getBoolean("logged_in", false)

    /**
     * Defaults to true until a login method or markOnboardingSeen writes false; only fullReset
     * makes it true again.
     */
    fun isFirstLaunch(ctx: Context) = prefs(ctx).getBoolean("first_launch", true)

    fun getPhone(ctx: Context) = prefs(ctx).getString("phone", "") ?: ""

    fun getPricingMode(ctx: Context) = prefs(ctx).getString("pricing_mode", "fixed") ?: "fixed"

    /**
     * The rate is stored as text; a decimal comma is accepted, so "12,5" reads as 12.5, and
     * anything unparseable gives 0.0.
     */
    fun getHourlyRateRub(ctx: Context) =
        prefs(ctx).getString("hourly_rate_rub", "0")?.replace(',', '.')?.toDoubleOrNull() ?: 0.0

    fun savePricingSettings(ctx: Context, mode: String, hourlyRateRub: Double) {
        prefs(ctx).edit {
            // Any mode other than exactly "hourly" is stored as "fixed", so "Hourly" becomes
            // fixed.
            putString("pricing_mode", if (mode == "hourly") "hourly" else "fixed")
            // Negative rates are stored as 0.0. Double.toString writes 350 as "350.0", which
            // getHourlyRateRub parses back.
            putString("hourly_rate_rub", hourlyRateRub.coerceAtLeast(0.0).toString())
        }
    }

    fun saveAccountEmail(ctx: Context, email: String) {
        // Trimmed and lowercased on save, so the stored address has no surrounding spaces or
        // capitals.
        prefs(ctx).edit { putString("account_email", email.trim().lowercase()) }
    }

    fun getAccountEmail(ctx: Context) = prefs(ctx).getString("account_email", "") ?: ""

    fun saveAccountEmailVerified(ctx: Context, verified: Boolean) {
        prefs(ctx).edit { putBoolean("account_email_verified", verified) }
    }

    fun isAccountEmailVerified(ctx: Context) = prefs(ctx).getBoolean("account_email_verified", false)

    fun getWorkspaceCode(ctx: Context) = prefs(ctx).getString("workspace_code", "") ?: ""

    fun getInviteCode(ctx: Context) = prefs(ctx).getString("invite_code", "") ?: ""

    fun loginAsAdmin(ctx: Context, phone: String, passwordHash: String, name: String) {
        // An existing invite code is reused so re-login does not invalidate codes already handed
        // out; logout removes it, so the next admin login generates a new one.
        val existingCode = prefs(ctx).getString("invite_code", "")
        val inviteCode = if (existingCode.isNullOrBlank()) generateInviteCode(phone) else existingCode
        // All keys go into one editor, so the role, credentials and logged_in flag are committed
        // together.
        prefs(ctx).edit {
            putString("role", "ADMIN")
            putString("phone", phone)
            putString("user_name", name)
            putString("password_hash", passwordHash)
            putString("invite_code", inviteCode)
            putBoolean("logged_in", true)
            putBoolean("first_launch", false)
        }
    }

    fun loginAsEmployee(
        ctx: Context,
        phone: String,
        passwordHash: String,
        workspaceCode: String,
        name: String
    ) {
        prefs(ctx).edit {
            putString("role", "EMPLOYEE")
            putString("phone", phone)
            putString("user_name", name)
            putString("password_hash", passwordHash)
            // Uppercased and trimmed, e.g. " ab12 " is stored as "AB12".
            putString("workspace_code", workspaceCode.uppercase().trim())
            putBoolean("logged_in", true)
            putBoolean("first_launch", false)
        }
    }

    fun markOnboardingSeen(ctx: Context) {
        prefs(ctx).edit { putBoolean("first_launch", false) }
    }

    fun getName(ctx: Context) = prefs(ctx).getString("user_name", "") ?: ""

    fun logout(ctx: Context) {
        // Read before the edit below removes server_user_id; falling back to the last id keeps it
        // across repeated logouts.
        val lastServerId = getServerId(ctx).ifBlank { getLastServerId(ctx) }
        prefs(ctx).edit {
            putBoolean("logged_in", false)
            // Only a non-blank id overwrites last_server_user_id, so an empty value never erases
            // the remembered one.
            if (lastServerId.isNotBlank()) putString("last_server_user_id", lastServerId)
            remove("phone")
            remove("password_hash")
            remove("api_token")
            remove("refresh_token")
            remove("refresh_expires_at")
            remove("refresh_absolute_expires_at")
            remove("refresh_session_id")
            remove("last_refresh_at")
            remove("auth_required")
            remove("auth_required_reason")
            remove("server_user_id")
            remove("team_members")
            remove("invite_code")
            remove("workspace_code")
            remove("account_email")
            remove("account_email_verified")
            remove("user_name")
            remove("pricing_mode")
            remove("hourly_rate_rub")
            remove("plan")
            remove("access_plan")
            remove("plan_active")
            remove("access_active")
            remove("team_active")
            remove("trial_active")
            remove("plan_max_employees")
            remove("plan_expires_at")
            // first_launch не трогаем
        }
    }

    fun fullReset(ctx: Context) {
        // Also removes first_launch, so isFirstLaunch returns true again afterwards.
        prefs(ctx).edit { clear() }
    }

    fun checkPassword(ctx: Context, password: String): Boolean {
        val stored = prefs(ctx).getString("password_hash", null) ?: return false
        // "salt:hash" from hashPassword; a bare SHA-256 hex is a hash stored before salting.
        val salt = stored.substringBefore(':', "")
        // Without a colon, substringBefore returns the empty fallback, and the password is
        // compared as a bare SHA-256 hex digest.
        if (salt.isEmpty()) return stored == sha256Hex(password)
        // The hex salt is turned back into bytes two characters at a time, e.g. "0a" becomes 10.
        // The password is rehashed with that salt, and the whole "salt:hash" string is compared.
        return stored == hashPassword(password, salt.chunked(2).map { it.toInt(16).toByte() }.toByteArray())
    }

    // ── Команда (список сотрудников) ─────────────────────────────────────────

    data class TeamMember(
        val phone: String,
        val joinedAt: String, // дата ISO
        val fullName: String = "",
        val revenuePercent: Double = 30.0
    )

    /**
     * Entries are comma-separated and each is "phone|joinedAt|name|percent"; a blank or missing
     * value gives an empty list.
     */
    fun getTeamMembers(ctx: Context): List<TeamMember> {
        val raw = prefs(ctx).getString("team_members", "") ?: ""
        if (raw.isBlank()) return emptyList()
        return raw.split(",").mapNotNull { entry ->
            val parts = entry.split("|")
            // A missing or unparseable percent defaults to 30.0, and a parsed one is clamped, so
            // "150" becomes 100.0.
            val revenuePercent = parts.getOrNull(3)
                ?.replace(',', '.')
                ?.toDoubleOrNull()
                ?.coerceIn(0.0, 100.0)
                ?: 30.0
            // Entries with fewer than two fields are dropped, and fields after the fourth are
            // ignored.
            when {
                parts.size >= 4 -> TeamMember(parts[0], parts[1], parts[2], revenuePercent)
                parts.size == 3 -> TeamMember(parts[0], parts[1], parts[2], 30.0)
                parts.size == 2 -> TeamMember(parts[0], parts[1], "", 30.0)
                else -> null
            }
        }
    }

    private fun serializeTeamMembers(members: List<TeamMember>): String =
        members.joinToString(",") {
            // Delimiters in names are replaced by spaces so they cannot split an entry; "Ann, Lee"
            // is stored as "Ann  Lee".
            val name = it.fullName.replace("|", " ").replace(",", " ").trim()
            val revenuePercent = it.revenuePercent.coerceIn(0.0, 100.0)
            "${it.phone}|${it.joinedAt}|$name|$revenuePercent"
        }

    fun addTeamMember(
        ctx: Context,
        phone: String,
        fullName: String = "",
        revenuePercent: Double = 30.0
    ) {
        // A blank phone adds nothing and leaves the stored roster untouched.
        val cleanPhone = phone.trim()
        if (cleanPhone.isBlank()) return

        val current = getTeamMembers(ctx)
        // Only used for new members; it is an ISO yyyy-MM-dd local date.
        val today = LocalDate.now().toString()
        val safePercent = revenuePercent.coerceIn(0.0, 100.0)

        // Matching uses PhoneUtils.equalsPhone, not plain string equality. A matched member keeps
        // its phone and joinedAt, keeps its old name when the new one is blank, and always takes
        // the new percent.
        val updated = if (current.any { PhoneUtils.equalsPhone(it.phone, cleanPhone) }) {
            current.map {
                if (PhoneUtils.equalsPhone(it.phone, cleanPhone)) {
                    it.copy(
                        fullName = fullName.ifBlank { it.fullName },
                        revenuePercent = safePercent
                    )
                } else {
                    it
                }
            }
        } else {
            current + TeamMember(
                phone = cleanPhone,
                joinedAt = today,
                fullName = fullName,
                revenuePercent = safePercent
            )
        }

        // The whole roster is reserialized and written, replacing the previous string.
        prefs(ctx).edit { putString("team_members", serializeTeamMembers(updated)) }
    }

    fun updateTeamMemberRevenuePercent(ctx: Context, phone: String, revenuePercent: Double) {
        val cleanPhone = phone.trim()
        val safePercent = revenuePercent.coerceIn(0.0, 100.0)
        // A phone with no match leaves the list unchanged; no member is added, but the roster is
        // still rewritten.
        val updated = getTeamMembers(ctx).map {
            if (PhoneUtils.equalsPhone(it.phone, cleanPhone)) {
                it.copy(revenuePercent = safePercent)
            } else {
                it
            }
        }
        prefs(ctx).edit { putString("team_members", serializeTeamMembers(updated)) }
    }

    fun getTeamMemberRevenuePercent(ctx: Context, phone: String): Double {
        val cleanPhone = phone.trim()
        if (cleanPhone.isBlank()) return 0.0

        val myPhone = getPhone(ctx).trim()
        // The admin's own phone yields 0.0 even if it also appears in the roster.
        if (PhoneUtils.equalsPhone(cleanPhone, myPhone) && getRole(ctx) == Role.ADMIN) return 0.0
        // An unknown phone yields 0.0, unlike the 30.0 default used for entries with a missing
        // percent.
        return getTeamMembers(ctx)
            .firstOrNull { PhoneUtils.equalsPhone(it.phone, cleanPhone) }
            ?.revenuePercent
            ?: 0.0
    }

    fun getEmployeePayoutPercent(ctx: Context, phone: String?): Double {
        val cleanPhone = phone?.trim().orEmpty()
        val myPhone = getPhone(ctx).trim()
        // An employee asking about themselves, or passing no phone, gets their own roster percent,
        // or 30.0 if they are not listed. All other cases go to getTeamMemberRevenuePercent.
        if (getRole(ctx) == Role.EMPLOYEE && (
                cleanPhone.isBlank() || PhoneUtils.equalsPhone(cleanPhone, myPhone)
            )) {
            return getTeamMembers(ctx)
                .firstOrNull { PhoneUtils.equalsPhone(it.phone, myPhone) }
                ?.revenuePercent
                ?: 30.0
        }
        return getTeamMemberRevenuePercent(ctx, cleanPhone)
    }

    fun clearTeamMembers(ctx: Context) {
        // Stores an empty string, which getTeamMembers treats as no members.
        prefs(ctx).edit { putString("team_members", "") }
    }

    fun removeTeamMember(ctx: Context, phone: String) {
        val updated = getTeamMembers(ctx).filter { !PhoneUtils.equalsPhone(it.phone, phone) }
        prefs(ctx).edit { putString("team_members", serializeTeamMembers(updated)) }
    }

    // ── API (серверный режим) ────────────────────────────────────────────────

    fun saveApiToken(ctx: Context, token: String) {
        prefs(ctx).edit { putString("api_token", token) }
    }

    fun getApiToken(ctx: Context): String? = prefs(ctx).getString("api_token", null)

    fun saveRefreshSession(
        ctx: Context,
        refreshToken: String?,
        refreshExpiresAt: String? = null,
        sessionId: String? = null
    ) {
        prefs(ctx).edit {
            // A null or blank argument removes its key instead of storing an empty value.
            if (refreshToken.isNullOrBlank()) remove("refresh_token") else putString("refresh_token", refreshToken)
            if (refreshExpiresAt.isNullOrBlank()) remove("refresh_expires_at") else putString("refresh_expires_at", refreshExpiresAt)
            if (sessionId.isNullOrBlank()) remove("refresh_session_id") else putString("refresh_session_id", sessionId)
            // The refresh timestamp is recorded only when a token is saved, in epoch milliseconds.
            if (refreshToken.isNullOrBlank()) remove("last_refresh_at") else putLong("last_refresh_at", System.currentTimeMillis())
            // Saving a session also clears any pending reauthentication flag and reason.
            putBoolean("auth_required", false)
            remove("auth_required_reason")
        }
    }

    fun getRefreshToken(ctx: Context): String? = prefs(ctx).getString("refresh_token", null)

    fun getRefreshExpiresAt(ctx: Context): String? =
        prefs(ctx).getString("refresh_expires_at", null)

    fun getRefreshSessionId(ctx: Context): String? =
        prefs(ctx).getString("refresh_session_id", null)

    fun getLastRefreshAt(ctx: Context): Long =
        prefs(ctx).getLong("last_refresh_at", 0L)

    fun requiresReauthentication(ctx: Context): Boolean =
        prefs(ctx).getBoolean("auth_required", false)

    fun getReauthenticationReason(ctx: Context): String =
        prefs(ctx).getString("auth_required_reason", "") ?: ""

    /**
     * Logs the user out and drops the tokens, but keeps phone, name and server id for the next
     * sign-in.
     */
    fun markReauthenticationRequired(ctx: Context, reason: String) {
        prefs(ctx).edit {
            putBoolean("auth_required", true)
            // The reason is cut to its first 120 characters.
            putString("auth_required_reason", reason.take(120))
            putBoolean("logged_in", false)
            remove("api_token")
            remove("refresh_token")
            remove("refresh_expires_at")
            remove("refresh_absolute_expires_at")
            remove("refresh_session_id")
        }
    }

    fun clearReauthenticationRequired(ctx: Context) {
        prefs(ctx).edit {
            putBoolean("auth_required", false)
            remove("auth_required_reason")
        }
    }

    fun clearApiToken(ctx: Context) {
        prefs(ctx).edit { remove("api_token") }
    }

    fun saveServerId(ctx: Context, userId: String) {
        prefs(ctx).edit {
            // Written to both keys so last_server_user_id outlives logout, which removes only
            // server_user_id.
            putString("server_user_id", userId)
            putString("last_server_user_id", userId)
        }
    }

    fun getServerId(ctx: Context): String = prefs(ctx).getString("server_user_id", "") ?: ""

    fun getLastServerId(ctx: Context): String =
        prefs(ctx).getString("last_server_user_id", "") ?: ""

    fun getLastKnownServerId(ctx: Context): String {
        val currentServerId = getServerId(ctx)
        return currentServerId.ifBlank { getLastServerId(ctx) }
    }

    // ── Тариф ────────────────────────────────────────────────────────────────

    fun savePlan(
        ctx: Context,
        plan: String,
        active: Boolean,
        maxEmployees: Int,
        expiresAt: String? = null,
        teamActive: Boolean? = null,
        trialActive: Boolean = false,
        accessPlan: String? = null
    ) {
        // accessPlan falls back to plan and is stored lowercased and trimmed, e.g. " PRO " becomes
        // "pro".
        val normalizedAccessPlan = (accessPlan ?: plan).lowercase().trim()
        // An explicit teamActive wins. Otherwise team access follows from a listed plan name or
        // maxEmployees above 0, e.g. "basic" with 3 employees counts as team.
        val actuallyTeam = teamActive ?: (
            normalizedAccessPlan in setOf("team", "pro", "pro_team", "pro_unlimited", "business", "year") ||
                maxEmployees > 0
            )
        prefs(ctx).edit {
            putString("plan", plan)
            putString("access_plan", normalizedAccessPlan)
            putBoolean("plan_active", active)
            putBoolean("access_active", active)
            putBoolean("team_active", actuallyTeam)
            putBoolean("trial_active", trialActive)
            // Non-team plans store 0 max employees whatever was passed; this only matters when
            // teamActive is explicitly false.
            putInt("plan_max_employees", if (actuallyTeam) maxEmployees else 0)
            // A null expiresAt removes the key, so getPlanExpiresAt returns null.
            putString("plan_expires_at", expiresAt)
        }
    }

    fun getPlan(ctx: Context): String = prefs(ctx).getString("plan", "free") ?: "free"

    /**
     * Plans saved before access_plan was written fall back to the plan value.
     */
    fun getAccessPlan(ctx: Context): String =
        prefs(ctx).getString("access_plan", getPlan(ctx)) ?: getPlan(ctx)

    fun hasActiveAccess(ctx: Context): Boolean =
        prefs(ctx).getBoolean("access_active", prefs(ctx).getBoolean("plan_active", false))

    fun isPlanActive(ctx: Context): Boolean = hasActiveAccess(ctx)

    fun hasTeamAccess(ctx: Context): Boolean = prefs(ctx).getBoolean("team_active", false)

    fun isTrialActive(ctx: Context): Boolean = prefs(ctx).getBoolean("trial_active", false)

    fun getPlanLabel(ctx: Context): String {
        if (!hasActiveAccess(ctx)) return "Подписка неактивна"
        // Trial is checked before team, so an active trial shows the trial label even on a team
        // plan.
        return when {
            isTrialActive(ctx) -> "Пробный период"
            hasTeamAccess(ctx) -> "Команда"
            else -> "Базовый"
        }
    }

    fun getMaxEmployees(ctx: Context): Int = prefs(ctx).getInt("plan_max_employees", 0)

    fun getPlanExpiresAt(ctx: Context): String? = prefs(ctx).getString("plan_expires_at", null)

    /**
     * Server mode depends only on a stored API token, so logout and markReauthenticationRequired
     * both turn it off.
     */
    fun isServerMode(ctx: Context): Boolean = getApiToken(ctx) != null

    /** Возвращает имя участника команды или телефон если имя не задано */
    fun getTeamMemberName(ctx: Context, phone: String): String {
        // A blank phone returns a fixed unassigned label instead of a name.
        if (phone.isBlank()) return "Не назначен"
        val myPhone = getPhone(ctx)
        // The user's own phone resolves to the stored user_name, falling back to the phone.
        if (PhoneUtils.equalsPhone(phone, myPhone)) {
            val name = getName(ctx)
            return if (name.isNotBlank()) name else phone
        }
        return getTeamMembers(ctx)
            .firstOrNull { PhoneUtils.equalsPhone(it.phone, phone) }
            ?.fullName
            ?.takeIf { it.isNotBlank() } ?: phone
    }

    // ── Внутренние ───────────────────────────────────────────────────────────

    private fun prefs(ctx: Context) =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Salted PBKDF2, stored as "salt:hash" in hex. */
    fun hashPassword(password: String, salt: ByteArray = ByteArray(16).also { SecureRandom().nextBytes(it) }): String {
        // 120,000 iterations give a 256-bit key. The default salt is 16 fresh random bytes per
        // call, so the same password hashes differently each time unless checkPassword passes the
        // stored salt.
        val spec = PBEKeySpec(password.toCharArray(), salt, 120_000, 256)
        val bytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
        // The result is 32 hex characters of salt, a colon, then 64 hex characters of hash.
        return salt.joinToString("") { "%02x".format(it) } + ":" + bytes.joinToString("") { "%02x".format(it) }
    }

    private fun sha256Hex(password: String): String {
        val bytes = MessageDigest.getInstance("SHA-256").digest(password.toByteArray())
        return bytes.joinToString("") { "%02x".format(it) }
    }

    private fun generateInviteCode(phone: String): String {
        // Takes the last four digits of the phone, left-padded with zeros; "+7 912 55" gives
        // "1255" and "12" gives "0012".
        val digits = phone.filter { it.isDigit() }.takeLast(4).padStart(4, '0')
        // Алфавит без I, O, 0 и 1
        val chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        val random = SecureRandom().asKotlinRandom()
        // Four characters drawn from the 32-symbol alphabet with a secure random source, giving
        // codes like "1255-K7PQ".
        val suffix = (1..4).map { chars.random(random) }.joinToString("")
        return "$digits-$suffix"
    }

    fun validateInviteCode(ctx: Context, code: String): Boolean {
        val stored = prefs(ctx).getString("invite_code", null) ?: return false
        // The input is uppercased and trimmed before an exact comparison; generated codes are
        // already uppercase.
        return stored.equals(code.uppercase().trim(), ignoreCase = false)
    }
}
