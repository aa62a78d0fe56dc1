package com.garrofen.data.api

/**
 * Wraps one client model read from the client key of a response.
 */
data class SingleClientResponse(val client: ApiClientModel)
