package com.garrofen.util

/**
 * One selectable service direction.
 *
 * - [code]: identifier of the direction.
 * - [name]: human-readable label shown in the UI.
 * - [isCustom]: true for a custom direction, false for a built-in one.
 */
data class WorkshopServiceDirection(
    val code: String = "",
    val name: String = "",
    val isCustom: Boolean = false
)
