package com.garrofen.util

object PhoneUtils {
    /** Оставляет только цифры; 11-значный номер с ведущей 8 приводится к виду с ведущей 7. */
    fun normalizeForCompare(phone: String): String {
        val digits = phone.filter { it.isDigit() }
        if (digits.length == 11 && digits.startsWith("8")) return "7" + digits.drop(1)
        return digits
    }

    fun equalsPhone(a: String?, b: String?): Boolean {
        val na = normalizeForCompare(a.orEmpty())
        val nb = normalizeForCompare(b.orEmpty())
        // Empty or digit-free input never matches, not even another empty one.
        return na.isNotEmpty() && na == nb
    }
}
