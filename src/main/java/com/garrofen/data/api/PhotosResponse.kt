/*
 * Wraps a list of photos under a JSON photos key.
 */
package com.garrofen.data.api

data class PhotosResponse(
  val photos: List<ApiPhoto>
)
