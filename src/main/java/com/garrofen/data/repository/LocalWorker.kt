/*
 * Holds a worker's id, phone and name as plain strings.
 */
package com.garrofen.data.repository

data class LocalWorker(
    val id: String,
    val phone: String,
    val name: String
)
