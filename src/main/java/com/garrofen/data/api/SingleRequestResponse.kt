package com.garrofen.data.api

/**
 * Wraps one repair request read from the request key of a response.
 */
data class SingleRequestResponse(val request: ApiRepairRequest)
