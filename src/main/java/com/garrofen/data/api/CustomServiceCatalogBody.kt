/*
 * Holds a custom service catalog entry for Gson; only the annotated fields get snake_case JSON
 * keys.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class CustomServiceCatalogBody(
    val name: String,
    val code: String = "",
    @SerializedName("group_code") val groupCode: String = "custom",
    @SerializedName("group_name") val groupName: String = "Собственные услуги",
    @SerializedName("allowed_scopes") val allowedScopes: List<String> = listOf("single", "complex"),
    @SerializedName("element_groups") val elementGroups: List<String> = emptyList()
)
