/*
 * Immutable holder for a single email string, with data-class equality.
 */
package com.garrofen.data.api

data class EmailSaveRequest(val email: String)
