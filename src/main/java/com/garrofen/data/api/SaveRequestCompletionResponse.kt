/*
 * Reply to saving a completion, carrying a success flag, request summary, completion or error,
 * each with a default.
 */
package com.garrofen.data.api

data class SaveRequestCompletionResponse(
    val success: Boolean = false,
    val request: SavedCompletionRequestSummary? = null,
    val completion: ApiRequestCompletion? = null,
    val error: String? = null
)
