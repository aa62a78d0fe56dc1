/*
 * Holds one extra service and its price; with no annotations, Gson uses name and price as keys.
 */
package com.garrofen.data.api

data class SaveRequestAdditionalServiceBody(
    val name: String,
    val price: Double
)
