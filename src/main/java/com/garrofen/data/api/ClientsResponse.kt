/*
 * Wraps a list of ApiClientModel entries under the clients key.
 */
package com.garrofen.data.api

data class ClientsResponse(val clients: List<ApiClientModel>)
