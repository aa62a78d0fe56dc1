/*
 * Uploads local clients and repair requests that have no server id, and sets a completion flag in
 * shared preferences only when nothing failed. isMigrationNeeded gates the work on server mode,
 * the admin role and that flag. The short migrate overload takes the repositories from the
 * application, runs the detailed migrate, then pushes pending expenses and combines both outcomes.
 * Clients must go first, because requests are matched to the server client ids that are read back
 * after the client pass.
 */
package com.garrofen.util

import android.content.Context
import com.garrofen.PDRApplication
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.CreateClientBody
import com.garrofen.data.api.safeApiCall
import com.garrofen.data.entity.ClientTypes
import com.garrofen.data.entity.RequestStatus
import com.garrofen.data.repository.ClientRepository
import com.garrofen.data.repository.RepairRequestRepository

/**
 * Однократная миграция: выгрузить на сервер локальные записи без serverId.
 * Флаг завершения ставится только если ошибок не было; после этого миграция больше не нужна.
 * Вызывать только для role=admin при server mode.
 */
object SyncMigrationHelper {

    /**
     * KEY_DONE stays false after any run with a failure, so isMigrationNeeded keeps returning true
     * and the next run retries only the records still lacking a server id.
     */
    private const val PREFS = "pdr_sync_migration"
    private const val KEY_DONE = "migration_v1_done"
    private const val KEY_CLIENTS = "clients_migrated"
    private const val KEY_REQUESTS = "requests_migrated"

    /**
     * Outside server mode or for a non-admin role this returns false whatever the flag says.
     */
    fun isMigrationNeeded(ctx: Context): Boolean {
        if (!UserSession.isServerMode(ctx)) return false
        if (UserSession.getRole(ctx) != UserSession.Role.ADMIN) return false
        val p = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return !p.getBoolean(KEY_DONE, false)
    }

    data class MigrationResult(
        val clientsUploaded: Int,
        val requestsUploaded: Int,
        val clientsFailed: Int,
        val requestsFailed: Int
    ) {
        /**
         * Only the failure counts matter, so a run that had nothing to upload also counts as
         * success.
         */
        val isSuccess get() = clientsFailed == 0 && requestsFailed == 0
        /**
         * For example, 3 clients uploaded with 1 failure and 2 requests uploaded with none gives
         * "Клиентов загружено: 3 (ошибок: 1)" and "Заявок загружено: 2" on two lines.
         */
        fun toMessage(): String = buildString {
            append("Клиентов загружено: $clientsUploaded")
            if (clientsFailed > 0) append(" (ошибок: $clientsFailed)")
            append("\nЗаявок загружено: $requestsUploaded")
            if (requestsFailed > 0) append(" (ошибок: $requestsFailed)")
        }
    }

    suspend fun pendingExpensesCount(ctx: Context): Int =
        (ctx.applicationContext as PDRApplication).database.analyticsDao().getPendingExpensesCount()

    /** Клиенты и заявки, затем ожидающие расходы; true — всё выгружено. */
    suspend fun migrate(ctx: Context): Boolean {
        val app = ctx.applicationContext as PDRApplication
        // ok is computed first and the expense push sits on the left of &&, so expenses are pushed
        // even when clients or requests failed; the result is true only if both parts succeeded.
        val ok = migrate(ctx, app.clientRepository, app.requestRepository).isSuccess
        return ServerDataSyncHelper.pushPendingExpensesWithReport(ctx, app).remaining == 0 && ok
    }

    suspend fun migrate(
        ctx: Context,
        clientRepo: ClientRepository,
        requestRepo: RepairRequestRepository,
        onProgress: suspend (String) -> Unit = {}
    ): MigrationResult {
        val api = ApiClient.get(ctx)
        var clientsOk = 0; var clientsFail = 0
        var requestsOk = 0; var requestsFail = 0

        // 1. Клиенты без serverId
        onProgress("Загружаем клиентов...")
        val allClients = clientRepo.getAllForMigration()
        for (c in allClients) {
            // A nonzero serverId means the client is already on the server, which keeps a rerun
            // from creating duplicates.
            if (c.serverId != 0L) continue
            when (val r = safeApiCall {
                api.createClient(CreateClientBody(
                    c.fullName, c.phoneNumber, c.carMake,
                    clientType = ClientTypes.normalize(c.clientType),
                    contactPerson = c.contactPerson, email = c.email, inn = c.inn, kpp = c.kpp, ogrn = c.ogrn,
                    legalAddress = c.legalAddress, actualAddress = c.actualAddress, bankDetails = c.bankDetails
                ))
            }) {
                is ApiResult.Success -> {
                    // This links the local client to the id the server returned; any non-Success
                    // result leaves serverId at 0 for the next run.
                    clientRepo.markMigrated(c.clientId, r.data.client.clientId)
                    clientsOk++
                }
                else -> clientsFail++
            }
        }
        onProgress("Клиенты: $clientsOk загружено. Загружаем заявки...")

        // 2. Заявки без serverId
        val clientServerMap = clientRepo.getAllForMigration()
            .associate { it.clientId to it.serverId }

        val allRequests = requestRepo.getAllForMigration()
        for (req in allRequests) {
            if (req.serverId != 0L) continue
            // A missing map entry and a client that is still unmigrated both give 0.
            val clientServerId = clientServerMap[req.clientId] ?: 0L
            if (clientServerId == 0L) {
                // Клиент не мигрировался — выгружаем только черновик с фиктивным клиентом, остальное считаем ошибкой
                val client = clientRepo.getById(req.clientId)
                // The only request sent without a server client is a draft whose client is named
                // "Без клиента" and has a blank phone.
                val isDummy = req.status == RequestStatus.DRAFT &&
                    client?.fullName == "Без клиента" && client.phoneNumber.isBlank()
                if (!isDummy) {
                    requestsFail++
                    continue
                }
            }
            // syncPendingOne returns no outcome here, so success is judged by reading back the
            // request's server id; null or 0 counts as a failure.
            requestRepo.syncPendingOne(req, api, ctx, clientRepo)
            val newServerId = requestRepo.getServerIdByLocalId(req.requestId)
            if (newServerId != null && newServerId != 0L) requestsOk++
            else requestsFail++
        }

        // 3. Ставим флаг, только если всё прошло успешно
        if (clientsFail == 0 && requestsFail == 0) {
            ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_DONE, true).apply()
        }

        // The counts cover only records that started without a server id.
        return MigrationResult(clientsOk, requestsOk, clientsFail, requestsFail)
    }
}
