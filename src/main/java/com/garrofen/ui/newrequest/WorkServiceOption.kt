/*
 * Immutable option; allowedScopes defaults to {"single"}, elementGroups to {"body"}.
 */
package com.garrofen.ui.newrequest

data class WorkServiceOption(
    val code: String,
    val name: String,
    val groupCode: String,
    val allowedScopes: Set<String> = setOf("single"),
    val elementGroups: Set<String> = setOf("body")
)
