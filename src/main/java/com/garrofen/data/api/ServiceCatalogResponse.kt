/*
 * Wraps the service catalog list found under the services key, defaulting to empty.
 */
package com.garrofen.data.api

data class ServiceCatalogResponse(
    val services: List<ApiServiceCatalogItem> = emptyList(),
)
