/*
 * Outcome of adding a client: the new client's id, the existing matching client, or an error
 * message.
 */
package com.garrofen.ui.clients

import com.garrofen.data.entity.Client

sealed class AddClientResult {
    data class Success(val clientId: Long) : AddClientResult()
    data class Duplicate(val existingClient: Client) : AddClientResult()
    data class Error(val message: String) : AddClientResult()
}
