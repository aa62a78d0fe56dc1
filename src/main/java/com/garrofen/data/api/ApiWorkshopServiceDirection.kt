/*
 * Holds one service direction's code and name, with isCustom defaulting to false.
 */
package com.garrofen.data.api

data class ApiWorkshopServiceDirection(
    val code: String = "",
    val name: String = "",
    val isCustom: Boolean = false
)
