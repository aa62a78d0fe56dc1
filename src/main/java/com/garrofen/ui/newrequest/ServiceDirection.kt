/*
 * Immutable value pairing a code with a name; supportsPdrConstructor defaults to false.
 */
package com.garrofen.ui.newrequest

data class ServiceDirection(
    val code: String,
    val name: String,
    val supportsPdrConstructor: Boolean = false
)
