/*
 * Wraps one catalog service read from the service key of a response.
 */
package com.garrofen.data.api

data class SingleServiceCatalogResponse(
    val service: ApiServiceCatalogItem,
)
