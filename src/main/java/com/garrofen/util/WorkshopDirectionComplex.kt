/*
 * Describes a named set of elements under one service direction, tied to a client uid.
 */
package com.garrofen.util

data class WorkshopDirectionComplex(
    val clientUid: String = "",
    val directionCode: String = "",
    val directionName: String = "",
    val name: String = "",
    val elementIds: List<String> = emptyList(),
    val elementNames: List<String> = emptyList()
)
