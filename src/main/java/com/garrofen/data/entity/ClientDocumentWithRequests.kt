/*
 * Room read model that loads a ClientDocument together with every RepairRequest linked to it
 * through client_document_requests rows.
 */
package com.garrofen.data.entity

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation

/**
 * Room fills requests in a separate query over the junction, and it is an empty list when the
 * document has no links.
 */
data class ClientDocumentWithRequests(
    @Embedded val document: ClientDocument,
    @Relation(
        parentColumn = "documentId",
        entityColumn = "requestId",
        associateBy = Junction(
            value = ClientDocumentRequest::class,
            parentColumn = "documentId",
            entityColumn = "requestId"
        )
    )
    val requests: List<RepairRequest>
)
