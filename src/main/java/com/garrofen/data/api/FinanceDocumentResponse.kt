/*
 * Reply that wraps one client document, which is null by default when none is given.
 */
package com.garrofen.data.api

data class FinanceDocumentResponse(
    val document: ApiClientDocument? = null,
)
