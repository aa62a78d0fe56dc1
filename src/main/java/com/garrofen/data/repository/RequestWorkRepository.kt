/*
 * Keeps each repair request's list of work items in the local database, syncs it with the server's
 * versioned work-item endpoint, and caches the non-system entries of the service catalog. Local
 * edits enter through saveLocal, which rewrites the request's service direction and stores the
 * items marked as pending. syncPendingAndRefresh first pushes pending sets through pushPending,
 * then pulls sets whose request version is newer than the stored server version. Every accepted
 * server reply goes through applyServerResponse, which replaces the local items and copies the
 * reply's version onto both the work-set state and the request.
 */
package com.garrofen.data.repository

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garrofen.data.api.ApiRequestWorkItem
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.ApiService
import com.garrofen.data.api.ApiServiceCatalogItem
import com.garrofen.data.api.CustomServiceCatalogBody
import com.garrofen.data.api.RequestWorkItemsBody
import com.garrofen.data.api.RequestWorkItemsResponse
import com.garrofen.data.api.safeApiCall
import com.garrofen.data.dao.RepairRequestDao
import com.garrofen.data.dao.RequestWorkItemDao
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestWorkItem
import com.garrofen.data.entity.RequestWorkSetState
import com.garrofen.data.entity.ServiceCatalogCache
import com.garrofen.util.UserSession
import kotlinx.coroutines.flow.Flow

class RequestWorkRepository(
    private val workDao: RequestWorkItemDao,
    private val requestDao: RepairRequestDao
) {

    private val gson = Gson()
    /**
     * Built once because the generic List<String> type is erased at runtime, so Gson needs this
     * reflected type to decode JSON arrays into string lists.
     */
    private val stringListType = object : TypeToken<List<String>>() {}.type

    fun observeAll(): Flow<List<RequestWorkItem>> = workDao.observeAll()

    fun observe(requestId: Long): Flow<List<RequestWorkItem>> = workDao.observeByRequest(requestId)

    fun observeCustomCatalog(): Flow<List<ServiceCatalogCache>> = workDao.observeCustomCatalog()

    suspend fun get(requestId: Long): List<RequestWorkItem> = workDao.getByRequest(requestId)

    suspend fun saveLocal(
        requestId: Long,
        serviceTypeCode: String,
        serviceTypeName: String,
        estimateMethod: String,
        items: List<RequestWorkItem>
    ) {
        // If the request row does not exist, the method returns and neither the request nor the
        // items are written.
        val request = requestDao.getRequestById(requestId) ?: return
        // Items with a blank direction inherit the trimmed service type; for example, an item with
        // an empty directionCode and serviceTypeCode " paint " gets "paint".
        val normalized = items.map { item ->
            item.copy(
                directionCode = if (item.directionCode.isBlank()) serviceTypeCode.trim() else item.directionCode,
                directionName = if (item.directionName.isBlank()) serviceTypeName.trim() else item.directionName
            )
        }
        // The linked map removes duplicate codes and keeps the order they first appear, so the
        // first item's direction is the one picked when only one code exists.
        val directions = linkedMapOf<String, String>()
        normalized.forEach { item ->
            if (item.directionCode.isNotBlank()) directions[item.directionCode] = item.directionName.ifBlank { item.directionCode }
        }
        // The pdr entry is added even when no item carries that code, so it counts as a separate
        // direction.
        if (estimateMethod == "pdr_constructor") directions["pdr"] = "Удаление вмятин без покраски"
        // For example, items all coded "paint" with the pdr constructor give two keys and "mixed".
        // Items coded "paint" alone give "paint". No items and no constructor fall back to the
        // trimmed serviceTypeCode.
        val effectiveCode = if (directions.size > 1) "mixed" else directions.keys.firstOrNull().orEmpty().ifBlank { serviceTypeCode.trim() }
        val effectiveName = if (directions.size > 1) "Несколько направлений" else directions.values.firstOrNull().orEmpty().ifBlank { serviceTypeName.trim() }
        // Any estimate method other than "pdr_constructor" is stored as "manual".
        requestDao.updateRequest(
            request.copy(
                serviceTypeCode = effectiveCode,
                serviceTypeName = effectiveName,
                estimateMethod = if (estimateMethod == "pdr_constructor") estimateMethod else "manual",
                needsSync = true
            )
        )
        val state = workDao.getState(requestId)
        // The base version is the stored server version when a state row exists, otherwise the
        // request's workItemsVersion. The true flag marks the set as pending, so pushPending sends
        // it and the refresh loop skips it.
        workDao.replaceLocal(requestId, normalized, state?.serverVersion ?: request.workItemsVersion, true)
    }

    suspend fun syncPendingAndRefresh(api: ApiService, context: Context) {
        // In local-only mode nothing is pushed or pulled.
        if (!UserSession.isServerMode(context)) return

        // Pushing first means that a set stays pending only if its push failed, and the pull loop
        // below skips those sets, so unsent local edits are not overwritten.
        pushPending(api)

        val requests = requestDao.getAllRequestsOnce()
        requests.forEach { request ->
            if (request.serverId <= 0 || request.isDeleted) return@forEach
            val state = workDao.getState(request.requestId)
            if (state?.needsSync == true) return@forEach
            // A request with version 6 and a stored version of 5 is fetched. Equal versions are
            // skipped. A request with no state row is always fetched.
            if (state != null && request.workItemsVersion <= state.serverVersion) return@forEach
            refreshOne(api, request.requestId, request.serverId)
        }
    }

    suspend fun pushPending(api: ApiService) {
        workDao.getPendingRequestIds().forEach { requestId ->
            val request = requestDao.getRequestById(requestId) ?: return@forEach
            // Requests without a server id, or deleted ones, are skipped and stay pending.
            if (request.serverId <= 0 || request.isDeleted) return@forEach
            val localItems = workDao.getByRequest(requestId)
            val state = workDao.getState(requestId)
            val firstVersion = state?.serverVersion ?: request.workItemsVersion
            val first = put(api, request.serverId, request, localItems, firstVersion)
            // Version conflict: adopt the server's current version and retry once.
            if (first is ApiResult.Error && first.code == 409) {
                // On a 409 conflict the current server version is fetched and the same local items
                // are sent once more with that version as the base.
                val fresh = safeApiCall { api.getRequestWorkItems(request.serverId) }
                if (fresh is ApiResult.Success) {
                    // The fresh version is stored with the pending flag still set, so if the retry
                    // fails, the next push starts from the newer base.
                    workDao.upsertState(RequestWorkSetState(requestId, fresh.data.version, true))
                    val second = put(api, request.serverId, request, localItems, fresh.data.version)
                    // A failed second attempt only logs; the set stays pending for the next sync.
                    if (second is ApiResult.Success) applyServerResponse(requestId, second.data, false)
                    else Log.w("PDR_WORK_SYNC", "work items deferred for local request $requestId: $second")
                } else Log.w("PDR_WORK_SYNC", "work items deferred for local request $requestId: $first")
            } else if (first is ApiResult.Success) {
                // Passing false clears the pending flag, because the server has accepted these
                // items.
                applyServerResponse(requestId, first.data, false)
            } else {
                // Other errors, including network failures, leave the set pending so it is retried
                // on a later call.
                Log.w("PDR_WORK_SYNC", "work items deferred for local request $requestId: $first")
            }
        }
    }

    /**
     * Sends the request's current service fields and all local items, with the given version as
     * baseVersion.
     */
    private suspend fun put(api: ApiService, serverId: Long, request: RepairRequest, items: List<RequestWorkItem>, version: Long): ApiResult<RequestWorkItemsResponse> =
        safeApiCall {
            api.putRequestWorkItems(
                serverId,
                RequestWorkItemsBody(
                    baseVersion = version,
                    serviceTypeCode = request.serviceTypeCode,
                    serviceTypeName = request.serviceTypeName,
                    estimateMethod = request.estimateMethod,
                    items = items.map { it.toApi() }
                )
            )
        }

    /**
     * A failed fetch is only logged, and the local items stay as they are.
     */
    private suspend fun refreshOne(api: ApiService, localId: Long, serverId: Long) {
        when (val result = safeApiCall { api.getRequestWorkItems(serverId) }) {
            is ApiResult.Success -> applyServerResponse(localId, result.data, false)
            else -> Log.w("PDR_WORK_SYNC", "work items refresh deferred for server request $serverId: $result")
        }
    }

    private suspend fun applyServerResponse(localRequestId: Long, response: RequestWorkItemsResponse, needsSync: Boolean) {
        // Returns before touching the items if the local request no longer exists.
        val request = requestDao.getRequestById(localRequestId) ?: return
        // Positions are rebuilt from the order of the reply, not taken from the server's position
        // field.
        val local = response.items.mapIndexed { index, item -> item.toEntity(localRequestId, index) }
        workDao.replaceLocal(localRequestId, local, response.version, needsSync)
        // The request's own needsSync flag is kept; only its service fields and workItemsVersion
        // follow the server.
        requestDao.upsert(
            request.copy(
                serviceTypeCode = response.serviceTypeCode,
                serviceTypeName = response.serviceTypeName,
                estimateMethod = response.estimateMethod,
                workItemsVersion = response.version,
                needsSync = request.needsSync
            )
        )
    }

    suspend fun refreshCatalog(api: ApiService): List<com.garrofen.data.api.ApiServiceCatalogItem> {
        val response = safeApiCall { api.getServiceCatalog() }
        // On any failure the cached catalog is left unchanged and an empty list is returned.
        if (response !is ApiResult.Success) return emptyList()
        val custom = response.data.services.filter { !it.system }.map {
            ServiceCatalogCache(
                code = it.code,
                catalogItemId = it.catalogItemId,
                name = it.name,
                groupCode = it.groupCode,
                groupName = it.groupName,
                allowedScopesJson = gson.toJson(it.allowedScopes),
                elementGroupsJson = gson.toJson(it.elementGroups),
                active = it.active
            )
        }
        // The cache is cleared before writing, so services missing from the reply are removed. If
        // the reply has no custom services, the cache ends up empty.
        workDao.clearCatalog()
        if (custom.isNotEmpty()) workDao.upsertCatalog(custom)
        // The full list is returned, system services included, even though only custom ones are
        // cached.
        return response.data.services
    }

    suspend fun createCustomService(api: ApiService, body: CustomServiceCatalogBody): Boolean =
        when (val result = safeApiCall { api.createCustomService(body) }) {
            is ApiResult.Success -> {
                // On success only the returned service is added to the cache, with active set to
                // true. The result reports whether the call succeeded.
                val created = result.data.service
                workDao.upsertCatalog(
                    listOf(
                        ServiceCatalogCache(
                            code = created.code,
                            catalogItemId = created.catalogItemId,
                            name = created.name,
                            groupCode = created.groupCode,
                            groupName = created.groupName,
                            allowedScopesJson = gson.toJson(created.allowedScopes),
                            elementGroupsJson = gson.toJson(created.elementGroups),
                            active = true
                        )
                    )
                )
                true
            }
            else -> false
        }

    /**
     * Element ids and names are decoded from their JSON columns, and the server id of the item is
     * sent as workItemId.
     */
    private fun RequestWorkItem.toApi() = ApiRequestWorkItem(
        workItemId = serverWorkItemId,
        clientUid = clientUid,
        serviceCode = serviceCode,
        serviceName = serviceName,
        directionCode = directionCode,
        directionName = directionName,
        scope = scope,
        elementIds = jsonList(elementIdsJson),
        elementNames = jsonList(elementNamesJson),
        description = description,
        quantity = quantity,
        unit = unit,
        unitPrice = unitPrice,
        totalPrice = totalPrice,
        position = position,
        source = source
    )

    /**
     * The list index passed in becomes the position, and element lists are stored back as JSON
     * strings.
     */
    private fun ApiRequestWorkItem.toEntity(requestId: Long, index: Int) = RequestWorkItem(
        requestId = requestId,
        clientUid = clientUid,
        serverWorkItemId = workItemId,
        serviceCode = serviceCode,
        serviceName = serviceName,
        directionCode = directionCode,
        directionName = directionName,
        scope = scope,
        elementIdsJson = gson.toJson(elementIds),
        elementNamesJson = gson.toJson(elementNames),
        description = description,
        quantity = quantity,
        unit = unit,
        unitPrice = unitPrice,
        totalPrice = totalPrice,
        position = index,
        source = source
    )

    /**
     * Any parse exception yields an empty list, so one bad column does not abort the push.
     */
    private fun jsonList(raw: String): List<String> = runCatching { gson.fromJson<List<String>>(raw, stringListType) }.getOrDefault(emptyList())
}
