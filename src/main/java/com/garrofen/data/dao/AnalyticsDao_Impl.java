/*
 * Implements the analytics DAO by hand over Room: expense storage and sync bookkeeping, plus
 * counts, sums and payment figures for done requests and drafts. Every statement runs through
 * DaoSupport; suspend methods take a Continuation and return Object, and Flow methods re-run their
 * query when one of the listed tables changes. The statistics queries are built by joining the
 * shared fragments REV, DAY and DONE_IN. A change to one of these fragments alters every statistic
 * that uses it, and a change to DONE_IN also alters the bind order, which always ends from, to,
 * assignedTo, assignedTo.
 */
package com.garrofen.data.dao;

import static com.garrofen.data.dao.DaoSupport.col;
import static com.garrofen.data.dao.DaoSupport.dbl;
import static com.garrofen.data.dao.DaoSupport.flag;
import static com.garrofen.data.dao.DaoSupport.num;
import static com.garrofen.data.dao.DaoSupport.numOrNull;
import static com.garrofen.data.dao.DaoSupport.text;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteStatement;

import com.garrofen.data.db.Converters;
import com.garrofen.data.entity.Expense;
import com.garrofen.data.entity.RepairRequest;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Tables expenses and repair_requests (payments from payment_records/payment_allocations). A
 * request's revenue is its total as FinanceDocumentsRepository.totalForRequest counts it, and its
 * day the date part of completedAt, else scheduledDate. Drafts are status DRAFT; serverId 0 on an
 * expense means it never reached the server.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AnalyticsDao_Impl implements AnalyticsDao {
  // The table arrays tell each Flow which tables invalidate it.
  private static final String[] EXPENSES = {"expenses"};
  private static final String[] REQUESTS = {"repair_requests"};
  // Includes the payment tables, so adding or deleting a payment re-emits the payment analytics.
  private static final String[] PAYMENTS = {"repair_requests", "payment_records", "payment_allocations"};

  // Worked cases: actualCost 5000 gives 5000. A null actualCost in 'Hourly' mode with hourlyAmount
  // 3000 gives 3000, since lower() ignores case. estimatedCost 10000 with hailMatrixAppliedTotal
  // 2500 gives 7500, and 2000 with 3000 is clamped to 0. A negative actualCost falls through to
  // the later cases.
  private static final String REV = "(CASE WHEN actualCost IS NOT NULL AND actualCost >= 0 THEN actualCost"
      + " WHEN lower(pricingMode) = 'hourly' AND hourlyAmount > 0 THEN hourlyAmount"
      + " ELSE MAX(estimatedCost - MAX(hailMatrixAppliedTotal, 0), 0) END)";
  // NULLIF turns an empty completedAt prefix into NULL so COALESCE falls back to scheduledDate. If
  // both are NULL the day is NULL, BETWEEN is not true, and the request drops out of every range
  // query.
  private static final String DAY = "COALESCE(NULLIF(substr(completedAt, 1, 10), ''), scheduledDate)";
  // Binds from, to, assignedTo, assignedTo.
  private static final String DONE_IN = " FROM repair_requests WHERE status = 'DONE' AND isDeleted = 0 AND "
      + DAY + " BETWEEN ? AND ? AND (? IS NULL OR assignedTo = ?)";

  private final RoomDatabase __db;

  // Converts the stored status text into the status value in readRequest.
  private final Converters __converters = new Converters();

  private final EntityInsertAdapter<Expense> __insertAdapterOfExpense =
      new EntityInsertAdapter<Expense>() {
        @Override
        @NonNull
        protected String createQuery() {
          // nullif(?, 0) binds an id of 0 as NULL, leaving the key to SQLite. A non-zero id
          // overwrites the row with that key through OR REPLACE.
          return "INSERT OR REPLACE INTO `expenses` (`expenseId`,`serverId`,`date`,`amount`,`category`,`note`,`createdAt`,`createdByName`,`createdByPhone`,`needsSync`,`isDeleted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
        }

        @Override
        protected void bind(@NonNull final SQLiteStatement statement, @NonNull final Expense e) {
          // The values are bound in the same order as the column list above.
          DaoSupport.bind(statement, e.getExpenseId(), e.getServerId(), e.getDate(), e.getAmount(),
              e.getCategory(), e.getNote(), e.getCreatedAt(), e.getCreatedByName(),
              e.getCreatedByPhone(), e.getNeedsSync(), e.isDeleted());
        }
      };

  public AnalyticsDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
  }

  // Columns are found by name, so the column order of SELECT * does not matter; a missing column
  // throws.
  private static Expense readExpense(SQLiteStatement s) {
    return new Expense(num(s, "expenseId"), num(s, "serverId"), text(s, "date"), dbl(s, "amount"),
        text(s, "category"), text(s, "note"), text(s, "createdAt"), text(s, "createdByName"),
        text(s, "createdByPhone"), flag(s, "needsSync"), flag(s, "isDeleted"));
  }

  private RepairRequest readRequest(SQLiteStatement s) {
    // Kept as a nullable Long, so a NULL year stays null instead of becoming 0.
    final Long year = numOrNull(s, "vehicleYear");
    // Read by index with isNull, because dbl would turn a NULL actualCost into 0.0 and lose the
    // difference.
    final int cost = col(s, "actualCost");
    return new RepairRequest(num(s, "requestId"), num(s, "clientId"), text(s, "carMake"),
        numOrNull(s, "clientVehicleId"), numOrNull(s, "vehicleCatalogEntryId"),
        text(s, "vehicleMake"), text(s, "vehicleModel"), year == null ? null : year.intValue(),
        text(s, "vehicleBodyType"), text(s, "vehicleDisplayName"), text(s, "damageDescription"),
        text(s, "scheduledDate"), text(s, "scheduledTimeSlot"), text(s, "scheduledStartAt"),
        text(s, "scheduledEndAt"), (int) num(s, "plannedDurationMinutes"),
        __converters.toRequestStatus(text(s, "status")), dbl(s, "estimatedCost"),
        s.isNull(cost) ? null : s.getDouble(cost), dbl(s, "prepaymentAmount"),
        text(s, "prepaymentDate"), text(s, "prepaymentMethod"), text(s, "prepaymentNote"),
        dbl(s, "hailMatrixAppliedTotal"), text(s, "pricingMode"), dbl(s, "hourlyRateRub"),
        text(s, "workStartedAt"), text(s, "workCompletedAt"), (int) num(s, "workDurationMinutes"),
        dbl(s, "hourlyAmount"), text(s, "createdAt"), text(s, "completedAt"), text(s, "source"),
        text(s, "serviceTypeCode"), text(s, "serviceTypeName"), text(s, "estimateMethod"),
        num(s, "workItemsVersion"), text(s, "selectedZoneIds"), text(s, "bodyType"),
        (int) num(s, "requestNumber"), (int) num(s, "draftNumber"), text(s, "draftConvertedAt"),
        text(s, "assignedTo"), text(s, "assignedToName"), num(s, "serverId"),
        flag(s, "needsSync"), flag(s, "isDeleted"));
  }

  private static Integer count(SQLiteStatement s) {
    return (int) s.getLong(0);
  }

  // SUM over no rows is NULL, so an empty range yields null rather than 0.
  private static Double sum(SQLiteStatement s) {
    return s.isNull(0) ? null : s.getDouble(0);
  }

  private Object exec(String sql, Continuation<? super Unit> cont, Object... args) {
    return DaoSupport.exec(__db, sql, cont, args);
  }

  private Object expenses(String sql, Continuation<? super List<Expense>> cont) {
    return DaoSupport.query(__db, sql, AnalyticsDao_Impl::readExpense, cont);
  }

  // ── Expenses ──

  @Override
  public Object insertExpense(final Expense expense, final Continuation<? super Long> $completion) {
    // A writable call inside a transaction, returning the new row id.
    return DBUtil.performSuspending(__db, false, true,
        (_connection) -> __insertAdapterOfExpense.insertAndReturnId(_connection, expense),
        $completion);
  }

  @Override
  public Object insertOrReplaceExpense(final Expense expense,
      final Continuation<? super Long> $completion) {
    // The same INSERT OR REPLACE, so an insert and a replace of the same expense behave
    // identically.
    return insertExpense(expense, $completion);
  }

  @Override
  public Object updateExpense(final Expense e, final Continuation<? super Unit> $completion) {
    // Binds the ten SET values first and expenseId last, matching the order of the placeholders.
    return exec("UPDATE expenses SET serverId = ?, date = ?, amount = ?, category = ?, note = ?,"
        + " createdAt = ?, createdByName = ?, createdByPhone = ?, needsSync = ?, isDeleted = ?"
        + " WHERE expenseId = ?", $completion, e.getServerId(), e.getDate(), e.getAmount(),
        e.getCategory(), e.getNote(), e.getCreatedAt(), e.getCreatedByName(),
        e.getCreatedByPhone(), e.getNeedsSync(), e.isDeleted(), e.getExpenseId());
  }

  @Override
  public Flow<List<Expense>> getAllExpenses() {
    return DaoSupport.flow(__db, EXPENSES,
        "SELECT * FROM expenses WHERE isDeleted = 0 ORDER BY date DESC",
        AnalyticsDao_Impl::readExpense);
  }

  @Override
  public Flow<List<Expense>> getExpensesInRange(final String from, final String to,
      final String createdByPhone) {
    // A null createdByPhone matches every author; it is bound twice for the two placeholders.
    return DaoSupport.flow(__db, EXPENSES,
        "SELECT * FROM expenses WHERE date BETWEEN ? AND ? AND isDeleted = 0 "
            + "AND (? IS NULL OR createdByPhone = ?) ORDER BY date DESC",
        AnalyticsDao_Impl::readExpense, from, to, createdByPhone, createdByPhone);
  }

  @Override
  public Object getExpenseByServerId(final long serverId,
      final Continuation<? super Expense> $completion) {
    // Yields null when no expense has that serverId.
    return DaoSupport.queryOne(__db, "SELECT * FROM expenses WHERE serverId = ? LIMIT 1",
        AnalyticsDao_Impl::readExpense, $completion, serverId);
  }

  @Override
  public Object markExpenseDeleted(final long expenseId,
      final Continuation<? super Unit> $completion) {
    // A soft delete that also sets needsSync, so a row with a serverId appears in
    // getPendingDeletedExpenses.
    return exec("UPDATE expenses SET isDeleted = 1, needsSync = 1 WHERE expenseId = ?",
        $completion, expenseId);
  }

  @Override
  public Object markExpenseSynced(final long expenseId, final long serverId,
      final Continuation<? super Unit> $completion) {
    // Records the server id and clears the pending flag once the server has the expense.
    return exec("UPDATE expenses SET needsSync = 0, serverId = ? WHERE expenseId = ?",
        $completion, serverId, expenseId);
  }

  @Override
  public Object getPendingExpenses(final Continuation<? super List<Expense>> $completion) {
    // Pending creations are rows that never reached the server and are not deleted.
    return expenses("SELECT * FROM expenses WHERE needsSync = 1 AND serverId = 0 AND isDeleted = 0",
        $completion);
  }

  @Override
  public Object getPendingDeletedExpenses(final Continuation<? super List<Expense>> $completion) {
    // Pending deletions are only rows that exist on the server.
    return expenses("SELECT * FROM expenses WHERE needsSync = 1 AND isDeleted = 1 AND serverId <> 0",
        $completion);
  }

  @Override
  public Object markExpenseNeedsSync(final long expenseId,
      final Continuation<? super Unit> $completion) {
    return exec("UPDATE expenses SET needsSync = 1 WHERE expenseId = ?", $completion, expenseId);
  }

  @Override
  public Object hardDeleteExpense(final long expenseId,
      final Continuation<? super Unit> $completion) {
    return exec("DELETE FROM expenses WHERE expenseId = ?", $completion, expenseId);
  }

  @Override
  public Object replaceSyncedExpensesFromServer(final List<Expense> expenses,
      final Continuation<? super Unit> $completion) {
    // Runs the interface's default implementation inside one transaction, so all of its steps
    // commit together or none do.
    return DBUtil.performInTransactionSuspending(__db,
        (_cont) -> AnalyticsDao.DefaultImpls.replaceSyncedExpensesFromServer(this, expenses, _cont), $completion);
  }

  @Override
  public Object hardDeleteAllSyncedServerExpenses(final Continuation<? super Unit> $completion) {
    // Removes only clean server copies; rows with pending changes or pending deletions stay.
    return exec("DELETE FROM expenses WHERE serverId <> 0 AND needsSync = 0 AND isDeleted = 0",
        $completion);
  }

  @Override
  public Object hardDeleteSyncedServerExpensesNotIn(final List<Long> serverIds,
      final Continuation<? super Unit> $completion) {
    // One placeholder per id; for ids 5 and 9 the SQL ends "NOT IN (?,?)" and binds 5 and 9.
    final StringBuilder sql = new StringBuilder(
        "DELETE FROM expenses WHERE serverId <> 0 AND needsSync = 0 AND isDeleted = 0 AND serverId NOT IN (");
    StringUtil.appendPlaceholders(sql, serverIds.size());
    return exec(sql.append(")").toString(), $completion, serverIds.toArray());
  }

  @Override
  public Object clearLocalDeletedExpensesWithoutServerId(
      final Continuation<? super Unit> $completion) {
    return exec("DELETE FROM expenses WHERE serverId = 0 AND needsSync = 0 AND isDeleted = 1",
        $completion);
  }

  @Override
  public Object getPendingExpensesCount(final Continuation<? super Integer> $completion) {
    return DaoSupport.queryOne(__db,
        "SELECT COUNT(*) FROM expenses WHERE needsSync = 1 AND serverId = 0 AND isDeleted = 0",
        AnalyticsDao_Impl::count, $completion);
  }

  @Override
  public Object getAllExpensesOnce(final Continuation<? super List<Expense>> $completion) {
    return expenses("SELECT * FROM expenses WHERE isDeleted = 0 ORDER BY date DESC", $completion);
  }

  @Override
  public Object getAllExpensesWithDeletedOnce(final Continuation<? super List<Expense>> $completion) {
    // Includes soft-deleted rows, unlike getAllExpensesOnce.
    return expenses("SELECT * FROM expenses", $completion);
  }

  @Override
  public Flow<Double> getTotalExpenses(final String from, final String to,
      final String createdByPhone) {
    return DaoSupport.flowOne(__db, EXPENSES,
        "SELECT SUM(amount) FROM expenses WHERE date BETWEEN ? AND ? AND isDeleted = 0 "
            + "AND (? IS NULL OR createdByPhone = ?)",
        AnalyticsDao_Impl::sum, from, to, createdByPhone, createdByPhone);
  }

  // ── Requests ──

  @Override
  public Flow<Double> getTotalRevenue(final String from, final String to, final String assignedTo) {
    // DONE_IN takes from, to and assignedTo twice; a null assignedTo matches every employee.
    return DaoSupport.flowOne(__db, REQUESTS, "SELECT SUM(" + REV + ")" + DONE_IN,
        AnalyticsDao_Impl::sum, from, to, assignedTo, assignedTo);
  }

  @Override
  public Flow<Integer> getDoneCount(final String from, final String to, final String assignedTo) {
    return DaoSupport.flowOne(__db, REQUESTS, "SELECT COUNT(*)" + DONE_IN,
        AnalyticsDao_Impl::count, from, to, assignedTo, assignedTo);
  }

  @Override
  public Flow<Integer> getDraftsCreatedCount(final String from, final String to,
      final String assignedTo) {
    // Counts by draft number and creation date, not by current status, so drafts already converted
    // still count.
    return DaoSupport.flowOne(__db, REQUESTS,
        "SELECT COUNT(*) FROM repair_requests WHERE draftNumber > 0 AND isDeleted = 0 "
            + "AND substr(createdAt, 1, 10) BETWEEN ? AND ? AND (? IS NULL OR assignedTo = ?)",
        AnalyticsDao_Impl::count, from, to, assignedTo, assignedTo);
  }

  @Override
  public Flow<Integer> getDraftsConvertedCount(final String from, final String to,
      final String assignedTo) {
    return DaoSupport.flowOne(__db, REQUESTS,
        "SELECT COUNT(*) FROM repair_requests WHERE draftConvertedAt IS NOT NULL AND isDeleted = 0 "
            + "AND substr(draftConvertedAt, 1, 10) BETWEEN ? AND ? AND (? IS NULL OR assignedTo = ?)",
        AnalyticsDao_Impl::count, from, to, assignedTo, assignedTo);
  }

  @Override
  public Flow<Integer> getActiveDraftsCount(final String assignedTo) {
    // Has no date filter, so this is the current number of open drafts.
    return DaoSupport.flowOne(__db, REQUESTS,
        "SELECT COUNT(*) FROM repair_requests WHERE status = 'DRAFT' AND isDeleted = 0 "
            + "AND (? IS NULL OR assignedTo = ?)",
        AnalyticsDao_Impl::count, assignedTo, assignedTo);
  }

  // Paid = allocations of payments not deleted; a remainder under one cent counts as fully paid.
  @Override
  public Flow<PaymentAnalytics> getPaymentAnalytics(final String from, final String to,
      final String assignedTo) {
    // The inner query gives each done request its REV total and the sum of its allocations from
    // non-deleted payments. For a total of 10000, a payment of 9999.995 counts as full, 4000
    // counts as partial with 6000 outstanding, and 0 counts as unpaid. Overpayment is clamped to 0
    // outstanding.
    return DaoSupport.flowOne(__db, PAYMENTS,
        "SELECT COALESCE(SUM(paid), 0), COALESCE(SUM(MAX(total - paid, 0)), 0), "
            + "COUNT(CASE WHEN total - paid <= 0.009 THEN 1 END), "
            + "COUNT(CASE WHEN total - paid > 0.009 AND paid > 0.009 THEN 1 END), "
            + "COUNT(CASE WHEN total - paid > 0.009 AND paid <= 0.009 THEN 1 END) "
            + "FROM (SELECT " + REV + " AS total, (SELECT COALESCE(SUM(a.amount), 0) "
            + "FROM payment_allocations a JOIN payment_records p ON p.paymentId = a.paymentId "
            + "WHERE a.requestId = repair_requests.requestId AND p.isDeleted = 0) AS paid"
            + DONE_IN + ")",
        (s) -> new PaymentAnalytics(s.getDouble(0), s.getDouble(1), (int) s.getLong(2),
            (int) s.getLong(3), (int) s.getLong(4)),
        from, to, assignedTo, assignedTo);
  }

  @Override
  public Flow<Integer> getWorkDaysCount(final String from, final String to,
      final String assignedTo) {
    // Counts distinct days that have at least one done request.
    return DaoSupport.flowOne(__db, REQUESTS, "SELECT COUNT(DISTINCT " + DAY + ")" + DONE_IN,
        AnalyticsDao_Impl::count, from, to, assignedTo, assignedTo);
  }

  @Override
  public Flow<List<SourceStat>> getSourceStats(final String from, final String to,
      final String assignedTo) {
    // One row per source value, with revenue 0 when the sum is empty.
    return DaoSupport.flow(__db, REQUESTS,
        "SELECT source, COUNT(*), COALESCE(SUM(" + REV + "), 0)" + DONE_IN + " GROUP BY source",
        (s) -> new SourceStat(s.getText(0), (int) s.getLong(1), s.getDouble(2)),
        from, to, assignedTo, assignedTo);
  }

  @Override
  public Flow<List<DayRevenue>> getRevenueByDay(final String from, final String to,
      final String assignedTo) {
    // Grouped by the DAY value and sorted by its text.
    return DaoSupport.flow(__db, REQUESTS,
        "SELECT " + DAY + " AS d, SUM(" + REV + "), COUNT(*)" + DONE_IN + " GROUP BY d ORDER BY d",
        (s) -> new DayRevenue(s.getText(0), s.getDouble(1), (int) s.getLong(2)),
        from, to, assignedTo, assignedTo);
  }

  @Override
  public Flow<List<EmployeeStat>> getEmployeeStats(final String from, final String to) {
    // Passes null for assignedTo so all employees are included. Rows whose assignedTo is '' or
    // NULL fail "<> ''" and are left out. Rows are sorted by revenue, highest first.
    return DaoSupport.flow(__db, REQUESTS,
        "SELECT assignedTo, COUNT(*), SUM(" + REV + ") AS revenue, COUNT(DISTINCT " + DAY + "), AVG("
            + REV + ")" + DONE_IN + " AND assignedTo <> '' GROUP BY assignedTo ORDER BY revenue DESC",
        (s) -> new EmployeeStat(s.getText(0), (int) s.getLong(1), s.getDouble(2),
            (int) s.getLong(3), s.getDouble(4)),
        from, to, null, null);
  }

  // A done request matches when its day or its scheduled date falls in the range.
  @Override
  public Flow<List<RepairRequest>> getDoneRequestsInRange(final String from, final String to) {
    // Binds from and to twice, once for the DAY test and once for the scheduledDate test.
    return DaoSupport.flow(__db, REQUESTS,
        "SELECT * FROM repair_requests WHERE status = 'DONE' AND isDeleted = 0 AND (" + DAY
            + " BETWEEN ? AND ? OR scheduledDate BETWEEN ? AND ?) ORDER BY " + DAY
            + " ASC, scheduledDate ASC",
        this::readRequest, from, to, from, to);
  }

  // Done requests of the range first, then every draft whatever its date.
  @Override
  public Flow<List<RepairRequest>> getAllRequestsInRange(final String from, final String to) {
    // Sorting on status = 'DRAFT' puts 0 (done) before 1 (draft).
    return DaoSupport.flow(__db, REQUESTS,
        "SELECT * FROM repair_requests WHERE isDeleted = 0 AND ((status = 'DONE' AND (" + DAY
            + " BETWEEN ? AND ? OR scheduledDate BETWEEN ? AND ?)) OR status = 'DRAFT') "
            + "ORDER BY status = 'DRAFT' ASC, " + DAY + " ASC, scheduledDate ASC",
        this::readRequest, from, to, from, to);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Declares no required converters; this class creates its own Converters instance.
    return Collections.emptyList();
  }
}
