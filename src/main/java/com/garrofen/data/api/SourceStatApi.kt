/*
 * Pairs a source string with an integer count and a Double revenue.
 */
package com.garrofen.data.api

data class SourceStatApi(val source: String, val count: Int, val revenue: Double)
