/*
 * Folds any client type string, null included, to LEGAL or INDIVIDUAL, ignoring case.
 */
package com.garrofen.data.entity

object ClientTypes {
    const val INDIVIDUAL = "INDIVIDUAL"
    const val LEGAL = "LEGAL"

    fun normalize(value: String?): String = if (value.equals(LEGAL, ignoreCase = true)) LEGAL else INDIVIDUAL
}
