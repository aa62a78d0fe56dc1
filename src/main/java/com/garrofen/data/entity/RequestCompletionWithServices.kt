/*
 * Pairs one completion record with its additional service rows, which Room loads by matching
 * requestId on both sides.
 */
package com.garrofen.data.entity

data class RequestCompletionWithServices(
    @androidx.room.Embedded val completion: RequestCompletionDetail,
    @androidx.room.Relation(
        parentColumn = "requestId",
        entityColumn = "requestId"
    )
    val additionalServices: List<RequestAdditionalService>
)
