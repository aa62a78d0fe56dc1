/*
 * Builds the display name for an assignee's phone.
 */
package com.garrofen.util

import android.content.Context

object EmployeeHelper {
    fun getTeamMemberName(ctx: Context, phone: String?): String {
        if (phone.isNullOrBlank()) return "Не назначен"
        val myPhone = UserSession.getPhone(ctx)
        val myName = UserSession.getName(ctx)
        // Plain string equality, so the same number written in a different format does not match.
        if (phone == myPhone) return "Вы ($myName)"
        val member = UserSession.getTeamMembers(ctx).firstOrNull { it.phone == phone }
        // A blank name falls back to showing the phone.
        return member?.fullName?.takeIf { it.isNotBlank() } ?: phone
    }
}
