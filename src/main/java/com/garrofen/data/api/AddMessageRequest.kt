/*
 * Request data holding a message body and its attachment strings.
 */
package com.garrofen.data.api

/**
 * Attachments default to an empty list when not given.
 */
data class AddMessageRequest(val body: String, val attachments: List<String> = emptyList())
