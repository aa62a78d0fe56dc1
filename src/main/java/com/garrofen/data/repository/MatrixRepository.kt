/*
 * Keeps each request's matrix line items in the local database and copies them to and from the
 * server. Local saves and downloads both drop lines whose quantity or total is not positive, keep
 * only the last line for each trimmed panel name and size label, and then replace the request's
 * rows as a whole. Uploads run under one mutex and read the rows fresh from the DAO. They map
 * panel names and size labels onto ids from the server's hail matrix settings and send one bulk
 * PUT. Downloads go the other way, and by default they keep local rows when the server returns
 * nothing.
 */
package com.garrofen.data.repository

import com.garrofen.data.api.ApiHailMatrixSettings
import com.garrofen.data.api.ApiMatrixLineItem
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.ApiService
import com.garrofen.data.api.HailMatrixSettingsResponse
import com.garrofen.data.api.MatrixItemsBulkRequest
import com.garrofen.data.api.MatrixItemsResponse
import com.garrofen.data.dao.MatrixItemDao
import com.garrofen.data.entity.MatrixLineItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class MatrixRepository(private val dao: MatrixItemDao) {
    /**
     * Lets only one read-build-PUT sequence of syncLinesWithServer run at a time, for every
     * request.
     */
    private val syncMutex = Mutex()

    fun getLines(requestId: Long): Flow<List<MatrixLineItem>> =
        dao.getItemsForRequest(requestId)

    suspend fun saveLines(requestId: Long, items: List<MatrixLineItem>) {
        // Filtering comes before grouping, so a later zero line cannot hide an earlier valid one.
        // For example, "Hood"/"M" followed by " Hood "/"M " collapse into one line, and the later
        // line in list order wins.
        val normalized = items
            .filter { it.quantity > 0 && it.totalPrice > 0 }
            .groupBy { it.panelName.trim() to it.sizeLabel.trim() }
            .mapNotNull { (_, group) -> group.lastOrNull() }
            .map { it.copy(itemId = 0, requestId = requestId) }

        // Deletes first, so an empty or fully filtered list leaves the request with no rows.
        dao.deleteForRequest(requestId)
        if (normalized.isNotEmpty()) dao.insertAll(normalized)
    }

    suspend fun deleteForRequest(requestId: Long) {
        dao.deleteForRequest(requestId)
    }

    suspend fun deleteLine(itemId: Long) {
        dao.deleteById(itemId)
    }

    suspend fun getAllItemsOnce(): List<MatrixLineItem> = dao.getAllItemsOnce()

    /**
     * Отправка строк матрицы заявки на сервер (PUT /api/matrix/{id}).
     */
    suspend fun syncLinesWithServer(
        requestId: Long,
        api: ApiService,
        ctx: android.content.Context,
        allowEmptyUpload: Boolean = false,
        resolveServerId: suspend (Long) -> Long
    ): Boolean {
        return syncMutex.withLock {
            // Returns false without touching the server when not in server mode. A result of 0
            // from resolveServerId also counts as unresolved.
            if (!com.garrofen.util.UserSession.isServerMode(ctx)) return false
            val serverId = resolveServerId(requestId)
            if (serverId == 0L) return false

            // Takes the Flow's first emission as a one-time snapshot. Grouping runs before
            // filtering here, so a last line with zero values removes its key completely.
            val items = dao.getItemsForRequest(requestId).first()
            val normalized = items
                .groupBy { it.panelName.trim() to it.sizeLabel.trim() }
                .mapNotNull { (_, group) -> group.lastOrNull() }
                .filter { it.quantity > 0 && it.totalPrice > 0 }
            // Nothing is sent, yet the call reports success, unless the caller explicitly allows
            // an empty upload.
            if (normalized.isEmpty() && !allowEmptyUpload) {
                android.util.Log.w(
                    "PDR_MATRIX",
                    "Skip empty PUT /api/matrix/${serverId}; localRequestId=$requestId"
                )
                return true
            }
            // This is null when the settings call fails. The resolvers then send a blank panel id
            // with the local name and fall back to the size heuristics.
            val matrixSettings = loadMatrixSettingsForUpload(api)
            val bulk = MatrixItemsBulkRequest(
                items = normalized.map {
                    val resolvedPair = resolvePanelForUpload(it.panelName, matrixSettings)
                    val resolvedSizeId = resolveSizeIdForUpload(it.sizeLabel, matrixSettings)
                    ApiMatrixLineItem(
                        panelId    = resolvedPair.first,
                        panelName  = resolvedPair.second.ifBlank { it.panelName },
                        sizeId     = resolvedSizeId,
                        sizeLabel  = resolveSizeLabelForUpload(it.sizeLabel, resolvedSizeId, matrixSettings),
                        quantity   = it.quantity,
                        priceEach  = it.priceEach,
                        totalPrice = it.totalPrice,
                        coeffNote  = normalizeCoeffNoteForUpload(it.coeffNote)
                    )
                },
                clear = normalized.isEmpty() && allowEmptyUpload,
                allowEmpty = normalized.isEmpty() && allowEmptyUpload
            )
            val result = com.garrofen.data.api.safeApiCall {
                api.putMatrixItems(serverId, bulk)
            }
            // A failure is only logged with the item count. The caller gets false.
            if (result !is ApiResult.Success) {
                android.util.Log.w(
                    "PDR_MATRIX",
                    "PUT /api/matrix/$serverId failed: $result; localRequestId=$requestId; items=${normalized.size}"
                )
            }
            result is ApiResult.Success
        }
    }

    private suspend fun loadMatrixSettingsForUpload(api: ApiService): ApiHailMatrixSettings? {
        val result = com.garrofen.data.api.safeApiCall { api.getHailMatrixSettings() }
        // Any result that is not a success becomes null instead of an error.
        return (result as? ApiResult.Success<HailMatrixSettingsResponse>)?.data?.settings
    }

    /**
     * Lowercases the text, folds ё and the long dashes, and turns every run of other characters
     * into one space. For example, "2–4 см!" becomes "2-4 см".
     */
    private fun norm(value: String?): String =
        value.orEmpty()
            .lowercase()
            .replace('ё', 'е')
            .replace('–', '-')
            .replace('—', '-')
            .replace(Regex("[^a-zа-я0-9+≤<>-]+"), " ")
            .trim()

    /**
     * Returns (id, name). An exact normalized match wins. Otherwise each panel scores one point
     * per shared token longer than one character, and gets one more when the key has "баг" and the
     * panel has "багаж". For example, "крышка баг" against "крышка багажника" scores 1+1=2 and is
     * accepted. A lone "капот" match scores 1, so it is rejected and returns ("", panelName). On
     * ties, the first panel listed wins.
     */
    private fun resolvePanelForUpload(panelName: String, settings: ApiHailMatrixSettings?): Pair<String, String> {
        val panels = settings?.panels.orEmpty()
        val key = norm(panelName)
        if (key.isBlank()) return "" to panelName
        panels.firstOrNull { norm(it.name) == key }?.let { return it.id.trim() to it.name.trim() }
        val tokens = key.split(Regex("\\s+")).filter { it.length > 1 }
        return panels
            .map { panel ->
                val p = norm(panel.name)
                val panelTokens = p.split(Regex("\\s+")).filter { it.length > 1 }
                val score = tokens.count { it in panelTokens }.let { s ->
                    if (key.contains("баг") && p.contains("багаж")) s + 1 else s
                }
                score to panel
            }
            .maxByOrNull { it.first }
            ?.takeIf { it.first >= 2 && it.second.id.trim().isNotBlank() }
            ?.let { it.second.id.trim() to it.second.name.trim() }
            ?: ("" to panelName)
    }

    /**
     * An exact id or label match returns that id in upper case. Otherwise the checks run in order,
     * so "4+" gives XL, "2-4 см" gives L, "1-2 см" gives M, "≤1 см" gives S, and anything
     * unmatched gives "".
     */
    private fun resolveSizeIdForUpload(sizeLabel: String, settings: ApiHailMatrixSettings?): String {
        val key = norm(sizeLabel)
        val sizes = settings?.sizes.orEmpty()
        sizes.firstOrNull { norm(it.id) == key || norm(it.label) == key }
            ?.let { return it.id.trim().uppercase() }
        return when {
            key.startsWith("xl") || "4+" in key -> "XL"
            key.startsWith("l") || "2 4" in key || "2-4" in key -> "L"
            key.startsWith("m") || "1 2" in key || "1-2" in key -> "M"
            key.startsWith("s") || "≤1" in key || "1см" in key || "1 см" in key -> "S"
            else -> ""
        }
    }

    /**
     * Uses the server label for the resolved id, compared without case. It falls back to the local
     * label when there is no match or the label is blank.
     */
    private fun resolveSizeLabelForUpload(sizeLabel: String, sizeId: String, settings: ApiHailMatrixSettings?): String =
        settings?.sizes.orEmpty()
            .firstOrNull { it.id.trim().equals(sizeId.trim(), true) }
            ?.label
            ?.trim()
            ?.takeIf { it.isNotBlank() }
            ?: sizeLabel

    /**
     * Matches regardless of case and across any amount of whitespace between the two words.
     */
    private fun normalizeCoeffNoteForUpload(note: String): String =
        note.replace(Regex("Вытяжка\\s+клеем", RegexOption.IGNORE_CASE), "Клей")

    /** Все локальные строки всех заявок → PUT на сервер. */
    suspend fun syncAllLocalLinesWithServer(
        api: ApiService,
        ctx: android.content.Context,
        resolveServerId: suspend (Long) -> Long
    ) {
        if (!com.garrofen.util.UserSession.isServerMode(ctx)) return
        val all = dao.getAllItemsOnce()
        // Only request ids that still have local rows are visited. Each one is synced in turn, and
        // its Boolean result is ignored.
        all.map { it.requestId }.distinct().forEach { lid ->
            syncLinesWithServer(lid, api, ctx, allowEmptyUpload = false, resolveServerId = resolveServerId)
        }
    }

    /**
     * Подтянуть строки матрицы с сервера в локальную БД.
     * Не затираем непустые локальные строки пустым ответом сервера.
     */
    suspend fun downloadLinesFromServer(
        serverRequestId: Long,
        localRequestId: Long,
        api: ApiService,
        preserveLocalIfServerEmpty: Boolean = true
    ): Boolean {
        // An unresolved server id returns false, and local rows stay untouched.
        if (serverRequestId == 0L) return false
        val result = com.garrofen.data.api.safeApiCall { api.getMatrixItems(serverRequestId) }
        if (result !is ApiResult.Success) return false
        // The new entities keep the default itemId. As in saveLines, filtering comes before
        // keeping the last line per key.
        val incoming = (result as ApiResult.Success<MatrixItemsResponse>).data.items
            .map { MatrixLineItem(requestId = localRequestId,
                panelName = it.panelName, sizeLabel = it.sizeLabel,
                quantity = it.quantity, priceEach = it.priceEach,
                totalPrice = it.totalPrice, coeffNote = it.coeffNote) }
            .filter { it.quantity > 0 && it.totalPrice > 0 }
            .groupBy { it.panelName.trim() to it.sizeLabel.trim() }
            .mapNotNull { (_, group) -> group.lastOrNull() }
        // An empty server answer keeps existing local rows and still returns true. If local is
        // also empty, the code falls through to a delete with nothing to remove.
        if (incoming.isEmpty() && preserveLocalIfServerEmpty) {
            val local = dao.getItemsForRequest(localRequestId).first()
            if (local.isNotEmpty()) return true
        }
        // Otherwise the server's lines fully replace the local rows for localRequestId.
        dao.deleteForRequest(localRequestId)
        if (incoming.isNotEmpty()) dao.insertAll(incoming)
        return true
    }
}
