/*
 * Builds a client-facing finance document as one JSON string: workshop details, client details,
 * one entry per repair request, and document-level totals. build assembles the root object and
 * hands each RequestSource to requestJson. requestJson flattens that request's damage-constructor
 * description, matrix items, ordered work items and additional services into a single "works" list
 * of typed rows. It also adds vehicle, photos and per-request amounts. Row amounts are
 * preformatted text from RequestCostDisplay, while every total stays numeric. The payload is
 * tagged with schemaVersion 2.
 */
package com.garrofen.util

import android.content.Context
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.ClientVehicle
import com.garrofen.data.entity.DamagePhoto
import com.garrofen.data.entity.MatrixLineItem
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestAdditionalService
import com.garrofen.data.entity.RequestCompletionWithServices
import com.garrofen.data.entity.RequestWorkItem
import com.garrofen.data.repository.FinanceDocumentsRepository
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

object ClientDocumentSnapshotBuilder {
    /**
     * The document total comes from the caller and is not recomputed from the requests. Paid
     * amount is the sum of every source's paidAmount. Balance is total minus paid, clamped at
     * zero: total 5000 with 6000 paid gives 0, not -1000.
     */
    fun build(
        context: Context,
        documentType: String,
        documentNumber: String,
        issueDate: String,
        workshop: WorkshopProfile,
        legalWorkshopName: String,
        workshopEmail: String,
        client: Client,
        requests: List<RequestSource>,
        totalAmount: Double
    ): String {
        val root = JSONObject()
        root.put("schemaVersion", 2)
        root.put("documentType", documentType)
        root.put("documentNumber", documentNumber)
        root.put("issueDate", issueDate)
        root.put("workshop", JSONObject().apply {
            put("name", workshop.name)
            put("legalName", legalWorkshopName)
            put("phone", workshop.phone)
            put("email", workshopEmail)
            put("address", workshop.address)
            put("inn", workshop.inn)
            put("ogrn", workshop.ogrn)
            put("bankDetails", workshop.bankDetails)
            put("vatText", workshop.vatText)
            put("stampText", workshop.stampText)
            // The logo is embedded as a data URL built from the stored logo path, so the snapshot
            // does not depend on a local file.
            put("logoDataUrl", WorkshopProfilePrefs.logoDataUrl(workshop.logoPath))
        })
        root.put("client", JSONObject().apply {
            put("clientType", client.normalizedClientType)
            put("name", client.displayName)
            put("phone", client.phoneNumber)
            put("email", client.email)
            put("contactPerson", client.contactPerson)
            put("inn", client.inn)
            put("kpp", client.kpp)
            put("ogrn", client.ogrn)
            put("legalAddress", client.legalAddress)
            put("actualAddress", client.actualAddress)
            put("bankDetails", client.bankDetails)
        })
        root.put("requests", JSONArray().apply {
            requests.forEach { put(requestJson(it)) }
        })
        root.put("totalAmount", totalAmount)
        root.put("paidAmount", requests.sumOf { it.paidAmount })
        root.put("balanceAmount", (totalAmount - requests.sumOf { it.paidAmount }).coerceAtLeast(0.0))
        val userName = UserSession.getName(context)
        // Falls back to the session phone when the stored user name is blank.
        root.put("generatedBy", if (userName.isBlank()) UserSession.getPhone(context) else userName)
        return root.toString()
    }

    /**
     * Rows are appended in a fixed order: the PDR constructor block (only for pdr_constructor
     * estimates), then work items grouped by direction, then a description and matrix fallback for
     * other requests without work items, then additional services. If none of these produced a
     * row, a single catch-all row is added. Every row carries kind, name and amountText.
     */
    private fun requestJson(source: RequestSource): JSONObject {
        val request = source.request
        val vehicle = source.vehicle
        // damageConstructor is null when the description cannot be parsed as constructor output;
        // plainDescription is the visible part of the same text.
        val damageConstructor = DamageConstructorSummary.parse(request.damageDescription)
        val plainDescription = DamageConstructorSummary.visibleDescription(request.damageDescription)
        // Joins the item name, a repair label chosen from damageType, the size, an optional
        // quantity and the comment with "; ". Size comes from the rawDetails entry starting with
        // "размер мм:", taking the trimmed text after the colon, and otherwise falls back to
        // item.size. For example, quantity 3 and comment "door" end in "Количество: 3;
        // Комментарий: door".
        fun customerDamageName(item: DamageConstructorSummary.Item): String {
            val size = item.rawDetails.split(*charArrayOf())
                .map { it.trim() }
                .firstOrNull { it.startsWith("размер мм:", ignoreCase = true) }
                ?.substringAfter(':')
                ?.trim()
                ?.takeIf { it.isNotBlank() }
                ?.let { if (it.contains("мм", ignoreCase = true)) it else "$it" }
            val rawComment = item.comment
            val parts = buildList {
                add(item.name.ifBlank { "" })
                add(when {
                    item.damageType.equals("", ignoreCase = true) -> "Устранение града"
                    item.damageType.equals("", ignoreCase = true) -> "Ремонт парковочной вмятины"
                    item.damageType.isNotBlank() -> "Ремонт вмятины: ${item.damageType}"
                    else -> "Ремонт вмятины"
                })
                (size ?: item.size).takeIf { it.isNotBlank() }?.let { add(it) }
                if (item.damageType.equals("", ignoreCase = true) || item.quantity > 1) {
                    // coerceAtLeast keeps a zero or negative quantity from printing below 1.
                    add("Количество: ${item.quantity.coerceAtLeast(1)}")
                }
                if (rawComment.isNotBlank()) add("Комментарий: $rawComment")
            }
            return parts.joinToString(separator = "; ")
        }

        fun money(value: Double): String = RequestCostDisplay.money(value)
        val workRows = JSONArray()
        // Ties on position are broken by localWorkItemId, so equal positions still render in a
        // stable order.
        val orderedWorkItems = source.workItems.sortedWith(compareBy<RequestWorkItem> { it.position }.thenBy { it.localWorkItemId })
        val isPdrConstructor = request.estimateMethod == "pdr_constructor"
        // The title depends on scope. whole_vehicle gets a fixed title. complex combines the
        // service name with the deduplicated part names. Any other scope uses the part names, or
        // the service name when there are none. The description is dropped when it equals the
        // title ignoring case. The remaining non-blank pieces are joined with ", ".
        fun universalWorkName(workItem: RequestWorkItem): String {
            val partNames = jsonStrings(workItem.elementNamesJson).distinct().joinToString(", ")
            val serviceName = workItem.serviceName.trim()
            val title = when (workItem.scope) {
                "whole_vehicle" -> "Весь автомобиль"
                "complex" -> when {
                    serviceName.isNotBlank() && partNames.isNotBlank() -> "Комплекс «$serviceName$partNames"
                    serviceName.isNotBlank() -> "Комплекс «$serviceName"
                    partNames.isNotBlank() -> "Комплекс: $partNames"
                    else -> ""
                }
                else -> partNames.ifBlank { serviceName }
            }
            val description = workItem.description.trim()
                .takeUnless { it.equals(title, ignoreCase = true) }
            // Quantity text is omitted only for exactly 1.0 with a unit in the listed set.
            // Otherwise it is rendered through plainNumber, so 2.0 with unit "шт" gives "2 шт".
            val quantity = if (workItem.quantity == 1.0 && workItem.unit in setOf("", "")) {
                ""
            } else {
                "${workItem.quantity.plainNumber()} ${workItem.unit}".trim()
            }
            return listOfNotNull(title.ifBlank { "" }, description, quantity)
                .filter { it.isNotBlank() }
                .joinToString(", ")
                .ifBlank { "" }
        }
        // PDR constructor estimates list the parsed damages before the work items
        if (isPdrConstructor) {
            // The header row has empty amountText; prices sit on the rows below it.
            workRows.put(JSONObject().apply {
                put("kind", "direction_header")
                put("name", "Удаление вмятин без покраски")
                put("amountText", "")
            })
            // The base description is used first. plainDescription is used only when parsing
            // returned null.
            val description = damageConstructor?.baseDescription.orEmpty()
                .ifBlank { damageConstructor?.let { "" } ?: plainDescription }
            if (description.isNotBlank()) {
                workRows.put(JSONObject().apply {
                    put("kind", "description")
                    put("name", description)
                    put("amountText", "")
                })
            }
            // Each damage item yields one row, followed by one row per armature work attached to
            // it.
            damageConstructor?.items.orEmpty().forEach { item ->
                workRows.put(JSONObject().apply {
                    put("kind", "damage")
                    put("name", customerDamageName(item))
                    put("amountText", "")
                })
                item.armatureWorks.forEach { armatureItem ->
                    workRows.put(JSONObject().apply {
                        put("kind", "armature")
                        put("name", "Арматурные работы: ${armatureItem.name}")
                        put("amountText", "")
                    })
                }
            }
            // A non-blank visit value adds a single fixed "Выезд мастера" row; the visit text
            // itself is not shown.
            damageConstructor?.visit?.takeIf { it.isNotBlank() }?.let {
                workRows.put(JSONObject().apply {
                    put("kind", "visit")
                    put("name", "Выезд мастера")
                    put("amountText", "")
                })
            }
            // Matrix rows are the only priced rows in the constructor block; totalPrice is
            // converted to Double before formatting.
            source.matrixItems.forEach { item ->
                workRows.put(JSONObject().apply {
                    put("kind", "matrix")
                    put("name", "${item.panelName}${item.sizeLabel}, ${item.quantity}")
                    put("amountText", money(item.totalPrice.toDouble()))
                })
            }
        }
        // Work items grouped by direction, falling back to the request's service type
        orderedWorkItems
            .groupBy { item ->
                val code = item.directionCode.ifBlank { request.serviceTypeCode }
                // The name falls back to the request's service type name, and then to the code
                // itself.
                val name = item.directionName.ifBlank { request.serviceTypeName.ifBlank { code } }
                code to name
            }
            .forEach { (direction, items) ->
                workRows.put(JSONObject().apply {
                    put("kind", "direction_header")
                    put("name", direction.second)
                    put("directionCode", direction.first)
                    put("amountText", "")
                })
                items.forEach { workItem ->
                    workRows.put(JSONObject().apply {
                        put("kind", "universal")
                        put("name", universalWorkName(workItem))
                        put("amountText", money(workItem.totalPrice))
                        put("serviceName", workItem.serviceName)
                        put("directionCode", direction.first)
                        put("directionName", direction.second)
                        // workItemClientUid lets photo entries be matched back to this row.
                        put("workItemClientUid", workItem.clientUid)
                    })
                }
            }
        // PDR requests already emitted their description and matrix rows above, so this fallback
        // runs only for other methods without work items and avoids duplicates.
        if (source.workItems.isEmpty() && !isPdrConstructor) {
            val description = damageConstructor?.baseDescription.orEmpty()
                .ifBlank { damageConstructor?.let { "" } ?: plainDescription }
            if (description.isNotBlank()) {
                workRows.put(JSONObject().apply {
                    put("kind", "description")
                    put("name", description)
                    put("amountText", "")
                })
            }
            source.matrixItems.forEach { item ->
                workRows.put(JSONObject().apply {
                    put("kind", "matrix")
                    put("name", "${item.panelName}${item.sizeLabel}, ${item.quantity}")
                    put("amountText", money(item.totalPrice.toDouble()))
                })
            }
        }
        // Additional services come from the completion record and are appended for every estimate
        // method, ordered by position and then serviceId.
        source.completion?.additionalServices.orEmpty()
            .sortedWith(compareBy<RequestAdditionalService> { it.position }.thenBy { it.serviceId })
            .forEach { service ->
                workRows.put(JSONObject().apply {
                    put("kind", "additional")
                    put("name", service.name)
                    put("amountText", money(service.price))
                })
            }
        // Guarantees a request never renders with an empty works list. The single row is priced
        // with the full request total, and a default label is used when no description exists.
        if (workRows.length() == 0) {
            workRows.put(JSONObject().apply {
                put("kind", "description")
                val description = damageConstructor?.baseDescription.orEmpty()
                    .ifBlank { plainDescription }
                put("name", description.ifBlank { "Работы по ремонту вмятин без покраски" })
                put("amountText", money(FinanceDocumentsRepository.totalForRequest(request)))
            })
        }

        return JSONObject().apply {
            put("requestId", request.requestId)
            put("requestNumber", request.requestNumber)
            // Requests with a number of 0 or below get an empty title.
            put("title", if (request.requestNumber > 0) "Заявка № ${request.requestNumber}" else "")
            put("status", request.status.displayName)
            put("createdAt", request.createdAt)
            put("scheduledDate", request.scheduledDate)
            put("scheduledTimeSlot", request.scheduledTimeSlot)
            // Timestamps from the completion record take precedence over those stored on the
            // request.
            put("workStartedAt", source.completion?.completion?.workStartedAt ?: request.workStartedAt ?: "")
            put("workCompletedAt", source.completion?.completion?.workCompletedAt ?: request.workCompletedAt ?: "")
            put("assigneeName", request.assignedToName)
            put("serviceTypeCode", request.serviceTypeCode)
            put(
                "serviceTypeName",
                request.serviceTypeName.ifBlank { "Не указано — старая заявка" }
            )
            put("estimateMethod", request.estimateMethod)
            put("vehicle", JSONObject().apply {
                // Request fields win, then the linked vehicle, then the legacy carMake and
                // bodyType fields on the request.
                put("displayName", request.vehicleDisplayName.ifBlank { vehicle?.displayName?.ifBlank { request.carMake } ?: request.carMake })
                put("make", request.vehicleMake.ifBlank { vehicle?.makeName ?: "" })
                put("model", request.vehicleModel.ifBlank { vehicle?.modelName ?: "" })
                // JSONObject.NULL keeps the year key present when neither source has a year.
                put("year", request.vehicleYear ?: vehicle?.vehicleYear ?: JSONObject.NULL)
                put("bodyType", request.vehicleBodyType.ifBlank { vehicle?.bodyType.orEmpty().ifBlank { request.bodyType } })
                put("registrationPlate", vehicle?.registrationPlate ?: "")
                put("vin", vehicle?.vin ?: "")
                put("color", vehicle?.color ?: "")
            })
            put("works", workRows)
            // The union of element ids across all work items, deduplicated in first-appearance
            // order.
            put("selectedElementIds", JSONArray(source.workItems.flatMap { jsonStrings(it.elementIdsJson) }.distinct()))
            put("photos", JSONArray().apply {
                source.photos
                    .filter { it.photoStage == "before" || it.photoStage == "after" }
                    .forEach { photo ->
                        put(JSONObject().apply {
                            // The local URI is preferred, with the server URL as the fallback.
                            put("uri", photo.photoUri.ifBlank { photo.serverUrl })
                            put("stage", photo.photoStage)
                            put("workItemClientUid", photo.workItemClientUid)
                            // The service name is found by matching clientUid; it is empty when no
                            // work item matches.
                            put("serviceName", source.workItems.firstOrNull { it.clientUid == photo.workItemClientUid }?.serviceName.orEmpty())
                        })
                    }
            })
            // The per-request total comes from FinanceDocumentsRepository.totalForRequest, not
            // from summing row amounts. The balance is clamped at zero like the document balance.
            put("totalAmount", FinanceDocumentsRepository.totalForRequest(request))
            put("paidAmount", source.paidAmount)
            put("balanceAmount", (FinanceDocumentsRepository.totalForRequest(request) - source.paidAmount).coerceAtLeast(0.0))
        }
    }

    /**
     * Bundles one request with its vehicle, completion, matrix items, work items, photos and paid
     * amount. paidAmount feeds both the per-request and the document-level paid and balance
     * values.
     */
    data class RequestSource(
        val request: RepairRequest,
        val vehicle: ClientVehicle?,
        val completion: RequestCompletionWithServices?,
        val matrixItems: List<MatrixLineItem>,
        val workItems: List<RequestWorkItem>,
        val photos: List<DamagePhoto>,
        val paidAmount: Double
    )

    /**
     * Whole values print without a fraction, so 3.0 becomes "3".
     */
    private fun Double.plainNumber(): String {
        return if (this % 1.0 == 0.0) {
            toLong().toString()
        } else {
            String.format(Locale.US, "", this)
                .trimEnd('0')
                .trimEnd(*charArrayOf())
        }
    }

    /**
     * Reads a JSON array of strings and keeps the non-blank entries. Malformed or empty input
     * yields an empty list instead of throwing, so bad stored JSON only drops names or ids.
     */
    private fun jsonStrings(raw: String): List<String> = runCatching {
        val array = JSONArray(raw)
        (0 until array.length()).mapNotNull { array.optString(it).takeIf(String::isNotBlank) }
    }.getOrDefault(emptyList())
}
