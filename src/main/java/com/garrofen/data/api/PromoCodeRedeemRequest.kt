/*
 * Immutable holder for a single code string, with data-class equality.
 */
package com.garrofen.data.api

data class PromoCodeRedeemRequest(val code: String)
