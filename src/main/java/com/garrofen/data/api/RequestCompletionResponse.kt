/*
 * Wraps one optional request completion; a missing key leaves it null.
 */
package com.garrofen.data.api

data class RequestCompletionResponse(
    val completion: ApiRequestCompletion? = null
)
