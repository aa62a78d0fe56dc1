/*
 * Room entity for one document issued to a client: type, sequence and document number, issue date,
 * total, and the document's content stored as a JSON string. Indexes on client, type, status and
 * creation time support filtering and ordering by those columns.
 */
package com.garrofen.data.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "client_documents",
    indices = [
        Index("clientId"),
        Index("documentType"),
        Index("status"),
        Index("createdAt")
    ]
)
/**
 * A documentId of 0 lets Room assign the key on insert. Status and dates are plain strings, so
 * nothing here checks them against ClientDocumentStatuses or a date format.
 */
data class ClientDocument(
    @PrimaryKey(autoGenerate = true)
    val documentId: Long = 0,

    val clientId: Long,

    val documentType: String,

    val sequenceNumber: Int,

    val documentNumber: String,

    val issueDate: String,

    val status: String = ClientDocumentStatuses.GENERATED,

    val totalAmount: Double,

    val snapshotJson: String,

    val fileName: String = "",

    val createdAt: String,

    val createdBy: String = "",

    val serverId: Long = 0L,

    val needsSync: Boolean = true,

    val isDeleted: Boolean = false
)
