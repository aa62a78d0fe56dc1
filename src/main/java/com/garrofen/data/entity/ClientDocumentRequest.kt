/*
 * Junction table that links ClientDocument rows to RepairRequest rows, many to many. The composite
 * key allows each document–request pair only once. Cascading deletes remove a link when either its
 * document or its request is deleted.
 */
package com.garrofen.data.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * The separate requestId index serves lookups from the request side, which the key, led by
 * documentId, does not cover.
 */
@Entity(
    tableName = "client_document_requests",
    primaryKeys = ["documentId", "requestId"],
    foreignKeys = [
        ForeignKey(
            entity = ClientDocument::class,
            parentColumns = ["documentId"],
            childColumns = ["documentId"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = RepairRequest::class,
            parentColumns = ["requestId"],
            childColumns = ["requestId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("documentId"), Index("requestId")]
)
data class ClientDocumentRequest(
    val documentId: Long,
    val requestId: Long
)
