/*
 * Exposes analytics for a date range and an optional assignee as Flows read from AnalyticsDao,
 * with nulls from sum queries turned into 0.0. getPeriodStats merges nine DAO flows, plus the
 * source stats, into one PeriodStats that is rebuilt on every upstream emission. The optional
 * Context drives the role and payout-percent lookups in UserSession: employees see source revenue
 * scaled to their share, and payouts are derived from that percent. The range helpers build the
 * zero-padded year-month-day strings passed as from and to. Expense writes go straight to the DAO,
 * except deletion, which picks a soft or a hard delete.
 */
package com.garrofen.data.repository

import android.content.Context

import com.garrofen.data.dao.AnalyticsDao
import com.garrofen.data.dao.DayRevenue
import com.garrofen.data.dao.EmployeeStat
import com.garrofen.data.dao.PaymentAnalytics
import com.garrofen.data.dao.SourceStat
import com.garrofen.data.entity.Expense
import com.garrofen.data.entity.RepairRequest
import com.garrofen.util.UserSession

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

/**
 * ctx may be null: role checks are then skipped and every payout percent falls back to 30.
 */
class AnalyticsRepository(
    private val dao: AnalyticsDao,
    private val ctx: Context? = null
) {

    /**
     * Zero-padded year-month-day, the same shape yearRange builds by hand, so every range helper
     * yields strings of one format.
     */
    private val fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd")

    /**
     * A sum over no rows comes back null and is reported as 0.0.
     */
    fun getTotalRevenue(from: String, to: String, assignedTo: String? = null): Flow<Double> = dao.getTotalRevenue(from, to, assignedTo).map { it ?: 0.0 }
    fun getDoneCount(from: String, to: String, assignedTo: String? = null): Flow<Int>    = dao.getDoneCount(from, to, assignedTo)
    fun getWorkDaysCount(from: String, to: String, assignedTo: String? = null): Flow<Int> = dao.getWorkDaysCount(from, to, assignedTo)
    fun getRevenueByDay(from: String, to: String, assignedTo: String? = null): Flow<List<DayRevenue>> = dao.getRevenueByDay(from, to, assignedTo)
    fun getSourceStats(from: String, to: String, assignedTo: String? = null): Flow<List<SourceStat>> {
        val base = dao.getSourceStats(from, to, assignedTo)
        // Without a Context, or for any role but EMPLOYEE, source stats pass through unscaled.
        if (ctx == null || UserSession.getRole(ctx) != UserSession.Role.EMPLOYEE) {
            return base
        }
        // Сотрудник видит только свою долю выручки по каждому источнику
        val percent = UserSession.getEmployeePayoutPercent(ctx, assignedTo).coerceIn(0.0, 100.0)
        // The percent is read once when the flow is built and clamped to 0..100, so a source with
        // revenue 2000 at 40 percent shows 800.
        return base.map { stats ->
            stats.map { it.copy(revenue = it.revenue * percent / 100.0) }
        }
    }
    /**
     * Null sum over an empty range becomes 0.0, as for revenue.
     */
    fun getTotalExpenses(from: String, to: String, assignedTo: String? = null): Flow<Double> = dao.getTotalExpenses(from, to, assignedTo).map { it ?: 0.0 }
    /**
     * Neither this query nor the next takes an assignee, so both return every matching request.
     */
    fun getDoneRequests(from: String, to: String): Flow<List<RepairRequest>> = dao.getDoneRequestsInRange(from, to)
    fun getAllRequests(from: String, to: String): Flow<List<RepairRequest>> = dao.getAllRequestsInRange(from, to)
    fun getExpensesInRange(from: String, to: String, assignedTo: String? = null): Flow<List<Expense>> = dao.getExpensesInRange(from, to, assignedTo)
    fun getAllExpenses(): Flow<List<Expense>> = dao.getAllExpenses()

    /** Сводная статистика за период — выручка, расходы и данные по источникам */
    private data class RawPeriodStats(
        val revenue: Double,
        val count: Int,
        val workDays: Int,
        val expenses: Double,
        val sources: List<SourceStat>
    )

    /**
     * Draft counts are grouped separately because the typed combine overloads take at most five
     * flows.
     */
    private data class RawDraftStats(
        val created: Int,
        val converted: Int,
        val active: Int
    )

    /**
     * When a caller leaves payout unset, workshopRemainder and profitAfterPayout default to
     * revenue and netProfit.
     */
    data class PeriodStats(
        val revenue: Double,
        val doneCount: Int,
        val workDays: Int,
        val avgPrice: Double,
        val expenses: Double,
        val netProfit: Double,
        val sourceStats: List<SourceStat>,
        val draftsCreatedCount: Int = 0,
        val draftsConvertedCount: Int = 0,
        val activeDraftsCount: Int = 0,
        val draftConversionRate: Double = 0.0,
        val employeePayout: Double = 0.0,
        val workshopRemainder: Double = revenue,
        val profitAfterPayout: Double = netProfit,
        val avgEmployeePayout: Double = 0.0,
        val payoutPercent: Double = 0.0,
        // Поступления и задолженность по оплатам за период
        val receivedPayments: Double = 0.0,
        val outstandingAmount: Double = 0.0,
        val fullyPaidCount: Int = 0,
        val partiallyPaidCount: Int = 0,
        val unpaidCount: Int = 0
    )

    fun getPeriodStats(
        from: String,
        to: String,
        assignedTo: String? = null
    ): Flow<PeriodStats> {
        // Exactly five flows, the typed combine limit; getSourceStats is used instead of the DAO
        // so that employee scaling applies.
        val baseFlow = combine(
            dao.getTotalRevenue(from, to, assignedTo),
            dao.getDoneCount(from, to, assignedTo),
            dao.getWorkDaysCount(from, to, assignedTo),
            dao.getTotalExpenses(from, to, assignedTo),
            getSourceStats(from, to, assignedTo)
        ) { rev, cnt, wd, exp, src ->
            RawPeriodStats(rev ?: 0.0, cnt, wd, exp ?: 0.0, src)
        }
        // The active-draft count ignores from and to, so it covers all active drafts of the
        // assignee, not just those in the period.
        val draftFlow = combine(
            dao.getDraftsCreatedCount(from, to, assignedTo),
            dao.getDraftsConvertedCount(from, to, assignedTo),
            dao.getActiveDraftsCount(assignedTo)
        ) { created, converted, active ->
            RawDraftStats(created, converted, active)
        }
        // No payment row yields an all-default PaymentAnalytics instead of a null.
        val paymentFlow = dao.getPaymentAnalytics(from, to, assignedTo).map { it ?: PaymentAnalytics() }
        // Any emission from the four sources recomputes the whole result, and the payout percent
        // is looked up again from UserSession each time.
        return combine(
            baseFlow,
            dao.getEmployeeStats(from, to),
            draftFlow,
            paymentFlow
        ) { stats: RawPeriodStats, employees: List<EmployeeStat>, drafts: RawDraftStats, payments: PaymentAnalytics ->
            val payoutPercent = resolvePayoutPercent(assignedTo)
            // Для одного сотрудника — его процент от выручки, иначе сумма выплат по всем сотрудникам
            val employeePayout = if (assignedTo != null) {
                // For one assignee: revenue 10000 at 30 percent gives a payout of 3000.
                stats.revenue * payoutPercent / 100.0
            } else {
                // Without an assignee, each employee row uses its own percent, so rows at 30 and
                // 50 percent over revenues 1000 and 2000 give 300 + 1000 = 1300.
                employees.sumOf { row ->
                    row.totalRevenue * resolvePayoutPercent(row.assignedTo) / 100.0
                }
            }
            // Revenue left after payouts, before expenses are taken off.
            val workshopRemainder = stats.revenue - employeePayout
            PeriodStats(
                revenue = stats.revenue,
                doneCount = stats.count,
                workDays = stats.workDays,
                avgPrice = if (stats.count > 0) stats.revenue / stats.count else 0.0,
                expenses = stats.expenses,
                netProfit = stats.revenue - stats.expenses,
                sourceStats = stats.sources,
                draftsCreatedCount = drafts.created,
                draftsConvertedCount = drafts.converted,
                activeDraftsCount = drafts.active,
                draftConversionRate = if (drafts.created > 0) {
                    // As a percentage: 3 converted out of 4 created gives 75.0.
                    drafts.converted * 100.0 / drafts.created
                } else {
                    0.0
                },
                employeePayout = employeePayout,
                workshopRemainder = workshopRemainder,
                profitAfterPayout = stats.revenue - stats.expenses - employeePayout,
                avgEmployeePayout = if (stats.count > 0) employeePayout / stats.count else 0.0,
                payoutPercent = payoutPercent,
                receivedPayments = payments.receivedPayments,
                outstandingAmount = payments.outstandingAmount,
                fullyPaidCount = payments.fullyPaidCount,
                partiallyPaidCount = payments.partiallyPaidCount,
                unpaidCount = payments.unpaidCount
            )
        }
    }

    /**
     * Looks up the payout percent for a phone and clamps it to 0..100.
     */
    private fun resolvePayoutPercent(phone: String?): Double {
        // Without a Context no session can be read, so 30 is used.
        val ctx = ctx ?: return 30.0
        return UserSession.getEmployeePayoutPercent(ctx, phone).coerceIn(0.0, 100.0)
    }

    /** Получить диапазон дат для месяца */
    fun monthRange(year: Int, month: Int): Pair<String, String> {
        // YearMonth.of throws DateTimeException for a month outside 1..12.
        val ym = YearMonth.of(year, month)
        // atEndOfMonth accounts for month length and leap years, so February ends on the 28th or
        // the 29th.
        return ym.atDay(1).format(fmt) to ym.atEndOfMonth().format(fmt)
    }

    /** Получить диапазон дат для года */
    fun yearRange(year: Int): Pair<String, String> =
        "$year-01-01" to "$year-12-31"

    /** Получить диапазон для недели */
    fun weekRange(date: LocalDate = LocalDate.now()): Pair<String, String> {
        // with(DayOfWeek.MONDAY) stays within the ISO week, so a Sunday moves back six days and a
        // Monday stays put.
        val monday = date.with(DayOfWeek.MONDAY)
        val sunday = monday.plusDays(6)
        return monday.format(fmt) to sunday.format(fmt)
    }

    // ── Expenses ──────────────────────────────────────────────────────────────

    suspend fun addExpense(expense: Expense) = dao.insertExpense(expense)
    /**
     * Merges rows received from the server through the DAO's upsert query.
     */
    suspend fun upsertExpensesFromServer(expenses: List<Expense>) = dao.upsertExpensesFromServer(expenses)
    suspend fun updateExpense(expense: Expense) = dao.updateExpense(expense)
    suspend fun deleteExpense(expense: Expense) {
        // A nonzero serverId means the row exists on the server, so it is only marked deleted; a
        // row that never synced is removed outright.
        if (expense.serverId != 0L) dao.markExpenseDeleted(expense.expenseId)
        else dao.hardDeleteExpense(expense.expenseId)
    }
    suspend fun getPendingExpenses() = dao.getPendingExpenses()
    /**
     * Stores the server id the row received once synced.
     */
    suspend fun markExpenseSynced(expenseId: Long, serverId: Long) = dao.markExpenseSynced(expenseId, serverId)
    suspend fun hardDeleteExpense(expenseId: Long) = dao.hardDeleteExpense(expenseId)

    // ── Employee stats ────────────────────────────────────────────────────────
    fun getEmployeeStats(from: String, to: String): Flow<List<EmployeeStat>> = dao.getEmployeeStats(from, to)
}
