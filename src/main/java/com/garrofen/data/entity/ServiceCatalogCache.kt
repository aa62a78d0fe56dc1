/*
 * Immutable catalog row whose JSON fields hold arrays as raw strings, defaulting to two scopes and
 * an empty array.
 */
package com.garrofen.data.entity

data class ServiceCatalogCache(
    val code: String,
    val catalogItemId: Long = 0,
    val name: String,
    val groupCode: String,
    val groupName: String,
    val allowedScopesJson: String = "[\"single\",\"complex\"]",
    val elementGroupsJson: String = "[]",
    val active: Boolean = true
)
