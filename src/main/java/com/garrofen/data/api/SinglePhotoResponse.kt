package com.garrofen.data.api

/**
 * Wraps one photo read from the photo key of a response.
 */
data class SinglePhotoResponse(val photo: ApiPhoto)
