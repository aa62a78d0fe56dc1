/*
 * Immutable pair of from and to strings, with data-class equality.
 */
package com.garrofen.data.api

data class Period(val from: String, val to: String)
