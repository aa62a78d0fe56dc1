/*
 * Holds a total and per-status request counts, each defaulting to zero.
 */
package com.garrofen.ui.requests

data class RequestStatusCounts(
    val all: Int = 0,
    val planned: Int = 0,
    val inProgress: Int = 0,
    val paused: Int = 0,
    val done: Int = 0,
    val cancelled: Int = 0
)
