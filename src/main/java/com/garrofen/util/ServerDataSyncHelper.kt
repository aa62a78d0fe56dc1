/*
 * Keeps the phone's data in step with the server and owns the local life cycle of expenses.
 * syncEssentialData merges overlapping sync requests into one running loop of passes through a
 * volatile rerun flag and a non-waiting mutex. Each pass runs the repository syncs in a fixed
 * order and keeps only the first error for the diagnostics report. Expenses are first written as
 * local pending rows, then pushed under a second, waiting mutex: rows already on the server are
 * matched by fingerprint, the rest are posted, and the synced cache is then refreshed from the
 * server.
 */
package com.garrofen.util

import android.content.Context
import android.util.Log
import com.garrofen.PDRApplication
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.ApiExpense
import com.garrofen.data.api.ApiService
import com.garrofen.data.api.ExpenseCreateRequest
import com.garrofen.data.dao.AnalyticsDao
import com.garrofen.data.entity.Expense
import com.garrofen.worker.AlarmScheduler
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Единый центральный helper серверного обмена данными.
 */
object ServerDataSyncHelper {

    private const val TAG = "PDR_SYNC"
    /**
     * Prefix put on createdAt by buildPendingExpense; isPendingExpense checks for it to recognise
     * rows that were never uploaded.
     */
    private const val PENDING_CREATED_AT_PREFIX = "__PENDING_EXPENSE__:"
    /**
     * Value of createdByName that isPendingExpense treats as pending and cleanVisibleEmployeeName
     * never shows.
     */
    const val LOCAL_PENDING_EXPENSE_MARKER = "__LOCAL_PENDING_EXPENSE__"

    /**
     * Second-precision local timestamp with no zone, used for pending createdAt values and for
     * server rows that have no createdAt.
     */
    internal val tsFmt: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
    /**
     * Taken with withLock, so concurrent pushes wait their turn instead of posting the same
     * pending rows twice.
     */
    private val expenseSyncMutex = Mutex()
    /**
     * Taken only with tryLock, so a caller that finds a pass running returns at once and leaves
     * the rerun flag for the holder.
     */
    private val essentialSyncMutex = Mutex()

    /**
     * Set by every syncEssentialData call in server mode and cleared at the start of each pass, so
     * a signal that arrives during a pass causes exactly one more pass.
     */
    @Volatile
    private var essentialSyncRerunRequested: Boolean = false

    data class ExpenseSyncReport(
        val serverMode: Boolean,
        val tokenLength: Int,
        val pendingBefore: Int,
        val getCode: Int? = null,
        val postAttempts: Int = 0,
        val postCodes: List<Int> = emptyList(),
        val uploaded: Int = 0,
        val remaining: Int = pendingBefore,
        val error: String? = null
    ) {
        /**
         * Example output: "serverMode=true, token=32, pending=2, GET=200, POST=201/500,
         * uploaded=1, remain=1". GET is left out when getCode is null, POST when nothing was
         * posted, and the error is cut to 160 characters.
         */
        fun shortMessage(): String = buildString {
            append("serverMode=").append(serverMode)
            append(", token=").append(tokenLength)
            append(", pending=").append(pendingBefore)
            getCode?.let { append(", GET=").append(it) }
            if (postAttempts > 0) append(", POST=").append(postCodes.joinToString("/"))
            append(", uploaded=").append(uploaded)
            append(", remain=").append(remaining)
            error?.let { append(", error=").append(it.take(160)) }
        }
    }

    /**
     * Главный пул данных для серверного режима.
     */
    suspend fun syncEssentialData(ctx: Context, app: PDRApplication) {
        // Outside server mode the flag is not touched, so no pass is owed later.
        if (!UserSession.isServerMode(ctx)) return
        // Raised before tryLock so that a pass already holding the lock sees it in its inner loop
        // and runs again.
        essentialSyncRerunRequested = true
        // Если новый сигнал пришёл во время длинного pass,
        // текущий pass не запускается параллельно второй раз, но после него
        // обязательно будет один полноценный добор. Лишние сигналы не накапливаются.
        while (true) {
            // Returns without waiting for the sync, so the caller cannot tell when its data
            // reached the server.
            if (!essentialSyncMutex.tryLock()) {
                Log.i(TAG, "essential sync queued")
                return
            }
            try {
                // A pass clears the flag when it starts, so this loop ends only after a pass
                // during which no new signal came in.
                while (essentialSyncRerunRequested) {
                    runEssentialPass(ctx, app)
                }
            } finally {
                essentialSyncMutex.unlock()
            }
            // Сигнал мог прийти между последней проверкой и снятием блокировки.
            if (!essentialSyncRerunRequested) return
        }
    }

    /**
     * Each step is wrapped in runCatching, so a failure is logged and later steps still run.
     * firstError keeps only the earliest failure and becomes the diagnostics message.
     */
    private suspend fun runEssentialPass(ctx: Context, app: PDRApplication) {
        essentialSyncRerunRequested = false
        val appCtx = ctx.applicationContext
        val api = ApiClient.get(appCtx)
        var firstError: Throwable? = null
        Log.i(TAG, "essential sync started")
        DeviceDiagnostics.reportAsync(appCtx, api, "started")

        // A profile sync that returns Pending or Failed with a non-blank message counts as an
        // error even though the call itself did not throw.
        runCatching { WorkshopProfileSyncManager.sync(appCtx, api) }
            .onSuccess { profileResult ->
                val profileError = when (profileResult) {
                    is WorkshopProfileSyncManager.SyncResult.Pending -> profileResult.message
                    is WorkshopProfileSyncManager.SyncResult.Failed -> profileResult.message
                    else -> null
                }
                if (!profileError.isNullOrBlank() && firstError == null) {
                    firstError = IllegalStateException("Профиль мастерской: $profileError")
                }
            }
            .onFailure { error ->
                Log.e(TAG, "workshop profile sync failed", error)
                if (firstError == null) firstError = error
            }

        runCatching { app.workloadSettingsRepository.syncWithServer(api, appCtx) }
            .onFailure { error ->
                Log.e(TAG, "workload settings sync failed", error)
                if (firstError == null) firstError = error
            }

        // Local expenses are pushed before any later step, including the full expense pull below
        // that rebuilds the synced cache.
        runCatching { pushPendingExpensesWithReport(appCtx, app, api) }
            .onSuccess { report ->
                if (!report.error.isNullOrBlank() && firstError == null) {
                    firstError = IllegalStateException("Расходы: ${report.error}")
                }
            }
            .onFailure { error ->
                Log.e(TAG, "pending expenses sync failed", error)
                if (firstError == null) firstError = error
            }

        runCatching { app.clientRepository.syncWithServer(api, appCtx) }
            .onFailure { error ->
                Log.e(TAG, "clients sync failed", error)
                if (firstError == null) firstError = error
            }

        // Runs after the client sync and is handed clientRepository.
        runCatching { app.clientVehicleRepository.syncWithServer(api, appCtx, app.clientRepository) }
            .onFailure { error ->
                Log.e(TAG, "client vehicles sync failed", error)
                if (firstError == null) firstError = error
            }

        runCatching { app.requestRepository.syncWithServer(api, appCtx, app.clientRepository, app.photoRepository) }
            .onSuccess {
                // This check runs only when no rerun is queued and no earlier step failed. It then
                // collects distinct request ids still waiting on a change, a delete or a
                // completion. The linked set counts request 5 only once even if it has both a
                // pending change and a pending completion. A non-empty set turns a successful call
                // into the pass error.
                if (!essentialSyncRerunRequested && firstError == null) {
                    val repairRequestDao = app.database.repairRequestDao()
                    val completionDao = app.database.requestCompletionDao()
                    val pendingRequestIds = linkedSetOf<Long>()
                    repairRequestDao.getPendingSync().forEach { pendingRequestIds += it.requestId }
                    repairRequestDao.getPendingDeleted().forEach { pendingRequestIds += it.requestId }
                    pendingRequestIds += completionDao.getPendingRequestIds()
                    if (pendingRequestIds.isNotEmpty()) {
                        val message = "Заявки/черновики: осталось несинхронизированных изменений: ${pendingRequestIds.size}"
                        Log.e(TAG, message)
                        firstError = IllegalStateException(message)
                    }
                }
            }
            .onFailure { error ->
                Log.e(TAG, "requests sync failed", error)
                if (firstError == null) firstError = error
            }

        runCatching { app.requestWorkRepository.syncPendingAndRefresh(api, appCtx) }
            .onFailure { error ->
                Log.e(TAG, "request work items sync failed", error)
                if (firstError == null) firstError = error
            }

        runCatching {
            // The callback gives the uploader a request's serverId and marks that request for
            // another sync. It returns 0L when no request row exists for the id.
            app.photoRepository.uploadPendingPhotos(api, appCtx) { requestId ->
                val entity = app.requestDao.getRequestById(requestId)
                if (entity != null) {
                    app.requestDao.markNeedsSync(requestId)
                }
                entity?.serverId ?: 0L
            }
        }.onFailure { error ->
            Log.e(TAG, "pending photos sync failed", error)
            if (firstError == null) firstError = error
        }

        // Replaces the whole synced-expense cache, so rows the server no longer returns leave the
        // cache.
        runCatching { syncExpensesFromServer(api, app, replaceFullCache = true) }
            .onFailure { error ->
                Log.e(TAG, "expenses pull failed", error)
                if (firstError == null) firstError = error
            }

        runCatching { app.workScheduleRepository.syncWithServer(api, appCtx) }
            .onFailure { error ->
                Log.e(TAG, "work schedule sync failed", error)
                if (firstError == null) firstError = error
            }

        // Reminders are rescheduled even when earlier steps failed, and a failure here is logged
        // but never becomes firstError.
        runCatching { AlarmScheduler.rescheduleAllReminders(appCtx) }
            .onFailure { error -> Log.e(TAG, "alarm reschedule failed", error) }

        // The fallback text is used when the first error has no message.
        if (firstError == null) {
            DeviceDiagnostics.reportAsync(appCtx, api, "success")
        } else {
            DeviceDiagnostics.reportAsync(
                appCtx,
                api,
                "error",
                firstError?.message ?: "Ошибка синхронизации"
            )
        }
        Log.i(TAG, "essential sync finished")
    }

    suspend fun syncExpensesFromServer(
        api: ApiService,
        app: PDRApplication,
        from: String? = null,
        to: String? = null,
        assignedTo: String? = null,
        replaceFullCache: Boolean = false
    ) {
        // Any HTTP or network error and any missing body leave the cache untouched. A thrown
        // exception reaches the caller.
        val response = api.getExpenses(from, to, assignedTo)
        val body = response.body() ?: return
        if (!response.isSuccessful) return

        // Server rows without a positive id or a date are dropped.
        val serverExpenses = body.expenses.mapNotNull { toLocalExpense(it) }
        val dao = app.database.analyticsDao()
        // With replaceFullCache the DAO is called even when the list is empty. Otherwise an empty
        // list skips the write.
        if (replaceFullCache) {
            // Полная замена кэша синхронизированных расходов.
            dao.replaceSyncedExpensesFromServer(serverExpenses)
        } else if (serverExpenses.isNotEmpty()) {
            dao.upsertExpensesFromServer(serverExpenses)
        }
    }

    fun buildPendingExpense(
        ctx: Context,
        amount: Double,
        category: String,
        date: String,
        note: String,
        assignedTo: String? = null
    ): Expense {
        // The row gets a negative expenseId from the current millis, so at millis 5000 its id is
        // -5000. This keeps it apart from the positive ids that deleteExpenseNow sends to the
        // server.
        val ts = LocalDateTime.now().format(tsFmt)
        return Expense(
            expenseId = -System.currentTimeMillis(),
            date = date,
            amount = amount,
            category = category,
            note = note,
            createdAt = PENDING_CREATED_AT_PREFIX + ts,
            createdByName = "",
            createdByPhone = assignedTo?.takeIf { it.isNotBlank() } ?: UserSession.getPhone(ctx),
            needsSync = true,
            isDeleted = false
        )
    }

    /**
     * The expense is stored as pending before any network call, so it survives a failed upload.
     * Exceptions from the push reach the caller, while a failure of the follow-up pull is only
     * logged.
     */
    suspend fun createExpenseNowOrSavePending(
        ctx: Context,
        app: PDRApplication,
        amount: Double,
        category: String,
        date: String,
        note: String,
        assignedTo: String? = null
    ): ExpenseSyncReport {
        val appCtx = ctx.applicationContext
        val analyticsDao = app.database.analyticsDao()
        // A blank category becomes "Расход" and the date is cut to its first 10 characters, the
        // same rules expenseBody applies when posting.
        val serviceCategory = category.trim().ifBlank { "Расход" }
        val pending = buildPendingExpense(appCtx, amount, serviceCategory, date.take(10), note.trim(), assignedTo)

        analyticsDao.insertExpense(pending)

        if (UserSession.isServerMode(appCtx)) {
            val api = ApiClient.get(appCtx)
            val report = pushPendingExpensesWithReport(appCtx, app, api)
            runCatching { syncExpensesFromServer(api, app, replaceFullCache = true) }
                .onFailure { error -> Log.e(TAG, "expenses pull failed", error) }
            return report
        }

        // Outside server mode the report counts every pending row, not only the new one.
        val pendingCount = analyticsDao.getPendingExpensesCount()
        val token = UserSession.getApiToken(appCtx).orEmpty()
        return ExpenseSyncReport(
            serverMode = false,
            tokenLength = token.length,
            pendingBefore = pendingCount,
            remaining = pendingCount,
            error = "Нет API-токена. Расход сохранён локально."
        )
    }

    suspend fun deleteExpenseNow(ctx: Context, app: PDRApplication, expense: Expense): Boolean {
        val analyticsDao = app.database.analyticsDao()
        // A row counts as known to the server only in server mode, when it is not pending and its
        // id is positive. Any other row is removed locally at once and the method returns true.
        val visibleOnServer = UserSession.isServerMode(ctx) && !isPendingExpense(expense) && expense.expenseId > 0L
        if (!visibleOnServer) {
            analyticsDao.hardDeleteExpense(expense.expenseId)
            return true
        }

        val deletedOnServer = runCatching {
            val api = ApiClient.get(ctx.applicationContext)
            // A zero serverId falls back to expenseId.
            val serverId = expense.serverId.takeIf { it != 0L } ?: expense.expenseId
            api.deleteExpense(serverId)
        }.getOrNull()

        // 404 is treated as already deleted. An exception makes deletedOnServer null, so the
        // method returns false and the row is kept.
        val ok = deletedOnServer?.isSuccessful == true || deletedOnServer?.code() == 404
        if (ok) analyticsDao.hardDeleteExpense(expense.expenseId)
        return ok
    }

    /**
     * Same push as below, with the report discarded.
     */
    suspend fun pushPendingExpenses(
        ctx: Context,
        app: PDRApplication,
        api: ApiService = ApiClient.get(ctx.applicationContext)
    ) {
        pushPendingExpensesWithReport(ctx, app, api)
    }

    suspend fun pushPendingExpensesWithReport(
        ctx: Context,
        app: PDRApplication,
        api: ApiService = ApiClient.get(ctx.applicationContext)
    ): ExpenseSyncReport {
        val appCtx = ctx.applicationContext
        val tokenLength = UserSession.getApiToken(appCtx).orEmpty().length

        // Outside server mode the report is built without taking the mutex or calling the server.
        if (!UserSession.isServerMode(appCtx)) {
            val count = app.database.analyticsDao().getPendingExpensesCount()
            return ExpenseSyncReport(
                serverMode = false,
                tokenLength = tokenLength,
                pendingBefore = count,
                remaining = count,
                error = "Нет API-токена. Нужен повторный вход в аккаунт."
            )
        }

        expenseSyncMutex.withLock {
            val dao = app.database.analyticsDao()
            // Не даём одной старой удалённой записи заблокировать попытку отправить
            // новые расходы. Любой сбой удаления будет повторён в следующий sync.
            runCatching { retryPendingDeletedExpenses(dao, api) }

            val pending = dao.getPendingExpenses()
            // With nothing pending the report is all zeros and no GET is sent.
            if (pending.isEmpty()) return ExpenseSyncReport(true, tokenLength, 0)

            var getCode: Int? = null
            var error: String? = null
            // A server expense this phone has no row for, matching a pending row by fingerprint,
            // is that row uploaded earlier; each such expense takes one pending row, which is not
            // posted again. If the GET fails, the list is empty and every pending row is posted.
            val serverFingerprints = try {
                val response = api.getExpenses(from = null, to = null, assignedTo = null)
                getCode = response.code()
                if (response.isSuccessful) {
                    // Server ids of every local row, deleted ones included, so an expense already
                    // cached is never taken as proof that a pending row was uploaded.
                    val knownServerIds = dao.getAllExpensesWithDeletedOnce().mapTo(HashSet()) { it.serverId }
                    response.body()?.expenses.orEmpty()
                        .mapNotNull { toLocalExpense(it) }
                        .filter { it.serverId !in knownServerIds }
                        .map { fingerprint(it) }
                        .toMutableList()
                } else {
                    val errorBody = response.errorBody()?.string().orEmpty()
                    error = "GET expenses HTTP ${response.code()} ${errorBody.take(180)}"
                    mutableListOf()
                }
            } catch (t: Throwable) {
                error = "GET expenses exception: ${t.javaClass.simpleName}: ${t.message}"
                mutableListOf()
            }

            val postCodes = mutableListOf<Int>()
            var postAttempts = 0
            val deletableIds = mutableListOf<Long>()

            // remove drops a single occurrence, so matches are one-to-one. With two identical
            // pending rows and one unmatched server expense, the first row is marked uploaded and
            // the second is still posted.
            pending.forEach { item ->
                val fp = fingerprint(item)
                if (serverFingerprints.remove(fp)) {
                    deletableIds += item.expenseId
                    return@forEach
                }

                val assignedTo = resolvePendingExpenseAssignee(appCtx, item)
                val request = expenseBody(item.date, item.amount, item.category, item.note, assignedTo)
                // postAttempts counts only real posts, while uploaded also counts rows matched by
                // fingerprint.
                postAttempts++
                try {
                    val response = api.createExpense(request)
                    postCodes += response.code()
                    // On success the server copy is upserted at once, so the expense stays visible
                    // even if the refresh below fails. On failure the pending row is kept for the
                    // next sync, and error keeps only the latest failure, overwriting a GET error.
                    if (response.isSuccessful) {
                        response.body()?.expense?.let { serverExpense ->
                            toLocalExpense(serverExpense)?.let { dao.upsertExpensesFromServer(listOf(it)) }
                        }
                        deletableIds += item.expenseId
                    } else {
                        error = "POST HTTP ${response.code()} ${response.errorBody()?.string().orEmpty().take(300)}"
                    }
                } catch (t: Throwable) {
                    error = "POST exception: ${t.javaClass.simpleName}: ${t.message}"
                }
            }

            // The refresh runs only when something left the pending set, and its exceptions are
            // not caught here.
            if (deletableIds.isNotEmpty()) {
                deletableIds.forEach { id -> dao.hardDeleteExpense(id) }
                syncExpensesFromServer(api, app, replaceFullCache = true)
            }
            // Counted from the database, so it also includes pending rows inserted by other
            // callers during the push. Example: 3 pending, 1 matched, 2 posted with 201 and 500
            // gives postAttempts=2, uploaded=2, remaining=1.
            val remaining = dao.getPendingExpensesCount()

            return ExpenseSyncReport(
                serverMode = true,
                tokenLength = tokenLength,
                pendingBefore = pending.size,
                getCode = getCode,
                postAttempts = postAttempts,
                postCodes = postCodes,
                uploaded = deletableIds.size,
                remaining = remaining,
                error = error
            )
        }
    }

    private suspend fun retryPendingDeletedExpenses(dao: AnalyticsDao, api: ApiService) {
        // Each delete runs in its own runCatching, so one failing row does not stop the rest. Rows
        // that fail stay for the next push.
        dao.getPendingDeletedExpenses().forEach { item ->
            runCatching {
                val response = api.deleteExpense(item.serverId)
                // 404 means the server no longer has the expense, so the local row is removed as
                // if the delete had worked.
                if (response.isSuccessful || response.code() == 404) {
                    dao.hardDeleteExpense(item.expenseId)
                }
            }
        }
    }

    /**
     * Any one of the four marks is enough. A row from buildPendingExpense matches on its negative
     * id and on its createdAt prefix.
     */
    fun isPendingExpense(expense: Expense): Boolean {
        return (expense.serverId == 0L && expense.needsSync) ||
            expense.expenseId < 0L ||
            expense.createdByName == LOCAL_PENDING_EXPENSE_MARKER ||
            expense.createdAt.startsWith(PENDING_CREATED_AT_PREFIX)
    }

    /**
     * A null or blank name, or the pending marker, falls back to the phone. A row with name ""
     * shows createdByPhone.
     */
    fun cleanVisibleEmployeeName(expense: Expense): String =
        expense.createdByName?.takeIf { it != LOCAL_PENDING_EXPENSE_MARKER }.orEmpty()
            .ifBlank { expense.createdByPhone }

    /**
     * Returns null, so no assignee is sent, when the saved phone is blank or is the user's own
     * phone, or when the user is not ADMIN. An admin's saved phone is also dropped when a
     * non-empty team list lacks it. An empty team list lets the phone through unchecked.
     */
    private fun resolvePendingExpenseAssignee(ctx: Context, expense: Expense): String? {
        val saved = expense.createdByPhone.trim()
        if (saved.isBlank() || PhoneUtils.equalsPhone(saved, UserSession.getPhone(ctx))) return null
        if (UserSession.getRole(ctx) != UserSession.Role.ADMIN) return null
        val teamMembers = UserSession.getTeamMembers(ctx)
        return if (teamMembers.isNotEmpty() && teamMembers.none { PhoneUtils.equalsPhone(it.phone, saved) }) {
            null
        } else {
            saved
        }
    }

    /**
     * Uses the date's first 10 characters, the amount with two decimals in Locale.US, the trimmed
     * lower-case category and note, and the last 10 digits of the phone. Example: amount 1500.0
     * gives "1500.00", and phone "+1 555 010 0000" gives "5550100000". The fixed locale keeps a
     * dot separator whatever the device language.
     */
    private fun fingerprint(expense: Expense): String {
        val phone = expense.createdByPhone.filter { it.isDigit() }.takeLast(10)
        return listOf(
            expense.date.take(10),
            String.format(Locale.US, "%.2f", expense.amount),
            expense.category.trim().lowercase(Locale.ROOT),
            expense.note.trim().lowercase(Locale.ROOT),
            phone
        ).joinToString("|")
    }

    /**
     * A blank assignedTo is sent as null.
     */
    private fun expenseBody(
        date: String,
        amount: Double,
        category: String,
        note: String,
        assignedTo: String? = null
    ): ExpenseCreateRequest = ExpenseCreateRequest(
        date = date.take(10),
        amount = amount,
        category = category.trim().ifBlank { "Расход" },
        note = note.trim(),
        assignedTo = assignedTo?.takeIf { it.isNotBlank() }
    )

    /**
     * Rows with a missing or non-positive id or a blank date give null and are skipped by callers.
     * The remote id goes into serverId while expenseId stays 0L. A missing amount becomes 0.0, a
     * blank category "Расход", and a blank createdAt the current time.
     */
    private fun toLocalExpense(apiExpense: ApiExpense): Expense? {
        val remoteId = apiExpense.expenseId ?: return null
        if (remoteId <= 0L) return null
        val date = apiExpense.date?.take(10).orEmpty()
        if (date.isBlank()) return null
        return Expense(
            expenseId = 0L,
            serverId = remoteId,
            date = date,
            amount = apiExpense.amount ?: 0.0,
            category = apiExpense.category.orEmpty().ifBlank { "Расход" },
            note = apiExpense.note.orEmpty(),
            createdAt = apiExpense.createdAt.orEmpty().ifBlank { LocalDateTime.now().format(tsFmt) },
            createdByName = apiExpense.createdByName.orEmpty(),
            createdByPhone = apiExpense.createdByPhone.orEmpty()
        )
    }
}
