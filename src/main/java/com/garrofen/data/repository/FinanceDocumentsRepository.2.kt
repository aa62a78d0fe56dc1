package com.garrofen.data.repository

import android.content.Context
import com.garrofen.data.dao.ClientVehicleDao
import com.garrofen.data.dao.DamagePhotoDao
import com.garrofen.data.dao.FinanceDocumentsDao
import com.garrofen.data.dao.MatrixItemDao
import com.garrofen.data.dao.RequestCompletionDao
import com.garrofen.data.dao.RequestWorkItemDao
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.ClientDocument
import com.garrofen.data.entity.ClientDocumentTypes
import com.garrofen.data.entity.RepairRequest
import com.garrofen.util.ClientDocumentSnapshotBuilder
import com.garrofen.util.UserSession
import com.garrofen.util.WorkshopProfilePrefs
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class FinanceDocumentsRepository(
    private val context: Context,
    private val dao: FinanceDocumentsDao,
    private val vehicleDao: ClientVehicleDao,
    private val completionDao: RequestCompletionDao,
    private val matrixDao: MatrixItemDao,
    private val workItemDao: RequestWorkItemDao,
    private val photoDao: DamagePhotoDao
) {
    // Creates a document of the given type for requests of a single client: numbers it,
    // gathers the per-request data into a snapshot and stores it linked to the requests.
    suspend fun createDocument(
        type: String,
        client: Client,
        requests: List<RepairRequest>
    ): ClientDocument {
        // Any other type fails with IllegalArgumentException before anything is read or written.
        require(type in setOf("WORK_ORDER", "ACT", "INVOICE"))
        require(requests.isNotEmpty()) { "Не выбраны заявки" }
        // The document is stored under this client's id, so requests from another client are
        // rejected instead of being attached to it.
        require(requests.all { it.clientId == client.clientId }) { "Заявки относятся к разным клиентам" }

        // Numbering is kept per type and continues from the highest stored sequence, so the first
        // document of a type gets 1.
        val sequence = (dao.getMaxDocumentSequence(type) ?: 0) + 1
        // Sequence 42 gives "<prefix>-00042". padStart only pads, so 123456 stays six digits.
        val number = "${ClientDocumentTypes.prefix(type)}-${sequence.toString().padStart(5, '0')}"
        // LocalDate.toString gives the ISO form yyyy-MM-dd.
        val issuedAt = LocalDate.now().toString()
        val createdAt = LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
        val sources = requests.map { request ->
            ClientDocumentSnapshotBuilder.RequestSource(
                request = request,
                vehicle = request.clientVehicleId?.let { vehicleDao.getById(it) },
                completion = completionDao.getByRequestId(request.requestId),
                matrixItems = matrixDao.getItemsForRequestOnce(request.requestId),
                workItems = workItemDao.getByRequest(request.requestId),
                photos = photoDao.getPhotosByRequestOnce(request.requestId),
                paidAmount = paidForRequest(request.requestId)
            )
        }
        // Each request's total is summed first and the sum is rounded once.
        val total = roundMoney(sources.sumOf { totalForRequest(it.request) })
        val snapshot = ClientDocumentSnapshotBuilder.build(
            context = context,
            documentType = type,
            documentNumber = number,
            issuedAt = issuedAt,
            workshopProfile = WorkshopProfilePrefs.get(context),
            legalName = WorkshopProfilePrefs.getLegalName(context),
            workshopEmail = WorkshopProfilePrefs.getEmail(context),
            client = client,
            requests = sources,
            totalAmount = total
        )
        // A blank user name falls back to the phone.
        val createdBy = UserSession.getName(context).ifBlank { UserSession.getPhone(context) }
        val document = ClientDocument(
            documentType = type,
            sequenceNumber = sequence,
            documentNumber = number,
            issueDate = issuedAt,
            status = "GENERATED",
            clientId = client.clientId,
            totalAmount = total,
            snapshotJson = snapshot,
            createdAt = createdAt,
            createdBy = createdBy,
            isActive = true
        )
        val documentId = dao.createDocument(document, requests.map { it.requestId })
        // The stored id is known only after the insert, so it is copied into the returned
        // document.
        return document.copy(clientDocumentId = documentId)
    }
}
