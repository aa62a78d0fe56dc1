/*
 * Holds one service catalog entry; every field has a default, so Kotlin also generates a
 * no-argument constructor.
 */
package com.garrofen.data.api

data class ApiServiceCatalogItem(
    val catalogItemId: Long = 0,
    val code: String = "",
    val name: String = "",
    val groupCode: String = "",
    val groupName: String = "",
    val allowedScopes: List<String> = emptyList(),
    val elementGroups: List<String> = emptyList(),
    val system: Boolean = true,
    val active: Boolean = true,
)
