/*
 * Stores and reads payments, their per-request allocations, client documents and the
 * document-to-request links in SQLite through Room. It exposes them as suspending calls and as
 * Flows that re-query when their tables change. Writes go through insert and update adapters built
 * once in the constructor, or through one-off SQL statements; the multi-step operations run the
 * superclass implementation inside one transaction so everything it writes commits or rolls back
 * together. Reads that return a payment or document with related rows use two passes over one
 * statement: collect parent keys, batch-load children through fetchPaymentAllocations or
 * fetchRepairRequests, then rewind and build results. Sync state lives in the needsSync and
 * isDeleted flags, stored as 0/1 integers.
 */
package com.garrofen.data.dao;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.garrofen.data.db.Converters;
import com.garrofen.data.entity.ClientDocument;
import com.garrofen.data.entity.ClientDocumentRequest;
import com.garrofen.data.entity.ClientDocumentWithRequests;
import com.garrofen.data.entity.PaymentAllocation;
import com.garrofen.data.entity.PaymentRecord;
import com.garrofen.data.entity.PaymentWithAllocations;
import com.garrofen.data.entity.RepairRequest;
import com.garrofen.data.entity.RequestPaymentTotal;
import com.garrofen.data.entity.RequestStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings("unchecked")
public final class FinanceDocumentsDao_Impl extends FinanceDocumentsDao {
  /**
   * Database whose connection pool and transaction handling every method goes through; the Flows
   * also use it to learn when the tables they watch have been written.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT statement and binding logic for payment_records; insertPaymentInternal is its
   * only user and relies on it to report the row id of the inserted record.
   */
  private final EntityInsertAdapter<PaymentRecord> __insertAdapterOfPaymentRecord;

  /**
   * Holds the INSERT OR REPLACE statement for payment_allocations that upsertAllocationInternal
   * uses, so writing an allocation that clashes with an existing key overwrites it instead of
   * failing.
   */
  private final EntityInsertAdapter<PaymentAllocation> __insertAdapterOfPaymentAllocation;

  /**
   * Holds the INSERT statement for client_documents; insertDocumentInternal uses it and returns
   * the row id it reports.
   */
  private final EntityInsertAdapter<ClientDocument> __insertAdapterOfClientDocument;

  /**
   * Holds the INSERT OR REPLACE statement for client_document_requests;
   * insertDocumentLinksInternal feeds it a whole list in one call.
   */
  private final EntityInsertAdapter<ClientDocumentRequest> __insertAdapterOfClientDocumentRequest;

  /**
   * Rewrites a whole payment_records row found by paymentId; updatePaymentInternal is its only
   * caller.
   */
  private final EntityDeleteOrUpdateAdapter<PaymentRecord> __updateAdapterOfPaymentRecord;

  /**
   * Rewrites a whole client_documents row found by documentId; updateDocumentInternal is its only
   * caller.
   */
  private final EntityDeleteOrUpdateAdapter<ClientDocument> __updateAdapterOfClientDocument;

  /**
   * Turns the stored request status text into a RequestStatus while fetchRepairRequests builds
   * RepairRequest objects; no other column in this class passes through it.
   */
  private final Converters __converters = new Converters();

  /**
   * Builds all six adapters eagerly; none of them touches the database here, they only hold SQL
   * text and bind logic until a method hands them a connection.
   */
  public FinanceDocumentsDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfPaymentRecord = new EntityInsertAdapter<PaymentRecord>() {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns a paymentId of 0 into NULL, so a record that has never been saved
        // leaves key assignment to the database, while any other id is written as given. OR ABORT
        // makes an insert whose id already exists as a key fail with a constraint error instead of
        // overwriting the stored payment.
        return "INSERT OR ABORT INTO `payment_records` (`paymentId`,`clientId`,`amount`,`paidAt`,`method`,`note`,`createdBy`,`source`,`sourceKey`,`createdAt`,`serverId`,`needsSync`,`isDeleted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final PaymentRecord entity) {
        // The 13 values are bound in the same order as the column list: position 1 is paymentId (0
        // for new rows, see nullif), 11 is serverId, and 12 and 13 are the booleans.
        statement.bindLong(1, entity.getPaymentId());
        statement.bindLong(2, entity.getClientId());
        statement.bindDouble(3, entity.getAmount());
        // Each nullable text field binds SQL NULL when the Kotlin value is null, so a missing
        // value stays NULL in the table rather than becoming an empty string; reads later map NULL
        // back to null.
        if (entity.getPaidAt() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getPaidAt());
        }
        if (entity.getMethod() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getMethod());
        }
        if (entity.getNote() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getNote());
        }
        if (entity.getCreatedBy() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getCreatedBy());
        }
        if (entity.getSource() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getSource());
        }
        if (entity.getSourceKey() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getSourceKey());
        }
        if (entity.getCreatedAt() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getCreatedAt());
        }
        statement.bindLong(11, entity.getServerId());
        // Booleans are stored as integers: true becomes 1 and false 0, matching the literal 0 and
        // 1 that the sync queries in this class compare needsSync and isDeleted against.
        final int _tmp = entity.getNeedsSync() ? 1 : 0;
        statement.bindLong(12, _tmp);
        final int _tmp_1 = entity.isDeleted() ? 1 : 0;
        statement.bindLong(13, _tmp_1);
      }
    };
    this.__insertAdapterOfPaymentAllocation = new EntityInsertAdapter<PaymentAllocation>() {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means an allocation that clashes with an existing row on a primary or unique
        // key deletes that row and writes the new one, so writing the same allocation twice
        // changes its amount instead of raising an error.
        return "INSERT OR REPLACE INTO `payment_allocations` (`paymentId`,`requestId`,`amount`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final PaymentAllocation entity) {
        // Only three values are bound: the owning payment, the request it is applied to, and the
        // amount as a double.
        statement.bindLong(1, entity.getPaymentId());
        statement.bindLong(2, entity.getRequestId());
        statement.bindDouble(3, entity.getAmount());
      }
    };
    this.__insertAdapterOfClientDocument = new EntityInsertAdapter<ClientDocument>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Same nullif(?, 0) rule as for payments: documentId 0 lets the database pick the key, any
        // other id is written as given, and OR ABORT rejects an id that already exists as a key.
        return "INSERT OR ABORT INTO `client_documents` (`documentId`,`clientId`,`documentType`,`sequenceNumber`,`documentNumber`,`issueDate`,`status`,`totalAmount`,`snapshotJson`,`fileName`,`createdAt`,`createdBy`,`serverId`,`needsSync`,`isDeleted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ClientDocument entity) {
        statement.bindLong(1, entity.getDocumentId());
        statement.bindLong(2, entity.getClientId());
        if (entity.getDocumentType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getDocumentType());
        }
        // sequenceNumber is an int in the entity and is widened to a long for binding; every read
        // in this class narrows it back with an int cast.
        statement.bindLong(4, entity.getSequenceNumber());
        if (entity.getDocumentNumber() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getDocumentNumber());
        }
        if (entity.getIssueDate() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getIssueDate());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getStatus());
        }
        // totalAmount is bound as a floating-point double, so amounts are stored as REAL values
        // rather than as whole minor units.
        statement.bindDouble(8, entity.getTotalAmount());
        if (entity.getSnapshotJson() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getSnapshotJson());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getFileName());
        }
        if (entity.getCreatedAt() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getCreatedAt());
        }
        if (entity.getCreatedBy() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getCreatedBy());
        }
        statement.bindLong(13, entity.getServerId());
        // needsSync and isDeleted are bound as 1 or 0 at positions 14 and 15, the last two columns
        // of the list.
        final int _tmp = entity.getNeedsSync() ? 1 : 0;
        statement.bindLong(14, _tmp);
        final int _tmp_1 = entity.isDeleted() ? 1 : 0;
        statement.bindLong(15, _tmp_1);
      }
    };
    this.__insertAdapterOfClientDocumentRequest = new EntityInsertAdapter<ClientDocumentRequest>() {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE lets the same document and request pair be written again without aborting the
        // whole link batch; a clashing row is replaced by the new one.
        return "INSERT OR REPLACE INTO `client_document_requests` (`documentId`,`requestId`) VALUES (?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ClientDocumentRequest entity) {
        // A link row is just the pair of ids; both are bound as longs and neither is checked here
        // against the referenced tables.
        statement.bindLong(1, entity.getDocumentId());
        statement.bindLong(2, entity.getRequestId());
      }
    };
    this.__updateAdapterOfPaymentRecord = new EntityDeleteOrUpdateAdapter<PaymentRecord>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Every column, the key included, is rewritten, and the row is found by the entity's own
        // paymentId. If no row has that id the statement changes nothing and raises no error; OR
        // ABORT fails it on a constraint clash.
        return "UPDATE OR ABORT `payment_records` SET `paymentId` = ?,`clientId` = ?,`amount` = ?,`paidAt` = ?,`method` = ?,`note` = ?,`createdBy` = ?,`source` = ?,`sourceKey` = ?,`createdAt` = ?,`serverId` = ?,`needsSync` = ?,`isDeleted` = ? WHERE `paymentId` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final PaymentRecord entity) {
        // Positions 1 to 13 bind the SET list in the same order and with the same null and boolean
        // handling as the insert adapter.
        statement.bindLong(1, entity.getPaymentId());
        statement.bindLong(2, entity.getClientId());
        statement.bindDouble(3, entity.getAmount());
        if (entity.getPaidAt() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getPaidAt());
        }
        if (entity.getMethod() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getMethod());
        }
        if (entity.getNote() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getNote());
        }
        if (entity.getCreatedBy() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getCreatedBy());
        }
        if (entity.getSource() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getSource());
        }
        if (entity.getSourceKey() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getSourceKey());
        }
        if (entity.getCreatedAt() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getCreatedAt());
        }
        statement.bindLong(11, entity.getServerId());
        final int _tmp = entity.getNeedsSync() ? 1 : 0;
        statement.bindLong(12, _tmp);
        final int _tmp_1 = entity.isDeleted() ? 1 : 0;
        statement.bindLong(13, _tmp_1);
        // Position 14 feeds the WHERE clause; it comes from the same getter as position 1, so the
        // key column is set to its own value and an update can never move a payment to a different
        // id.
        statement.bindLong(14, entity.getPaymentId());
      }
    };
    this.__updateAdapterOfClientDocument = new EntityDeleteOrUpdateAdapter<ClientDocument>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Same full-row rewrite for documents: all 15 columns are set and the row is matched by
        // documentId; a documentId with no stored row leads to no change.
        return "UPDATE OR ABORT `client_documents` SET `documentId` = ?,`clientId` = ?,`documentType` = ?,`sequenceNumber` = ?,`documentNumber` = ?,`issueDate` = ?,`status` = ?,`totalAmount` = ?,`snapshotJson` = ?,`fileName` = ?,`createdAt` = ?,`createdBy` = ?,`serverId` = ?,`needsSync` = ?,`isDeleted` = ? WHERE `documentId` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ClientDocument entity) {
        // Positions 1 to 15 follow the SET list exactly; sequenceNumber goes in as a long,
        // totalAmount as a double and the two flags as 1 or 0.
        statement.bindLong(1, entity.getDocumentId());
        statement.bindLong(2, entity.getClientId());
        if (entity.getDocumentType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getDocumentType());
        }
        statement.bindLong(4, entity.getSequenceNumber());
        if (entity.getDocumentNumber() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getDocumentNumber());
        }
        if (entity.getIssueDate() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getIssueDate());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getStatus());
        }
        statement.bindDouble(8, entity.getTotalAmount());
        if (entity.getSnapshotJson() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getSnapshotJson());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getFileName());
        }
        if (entity.getCreatedAt() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getCreatedAt());
        }
        if (entity.getCreatedBy() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getCreatedBy());
        }
        statement.bindLong(13, entity.getServerId());
        final int _tmp = entity.getNeedsSync() ? 1 : 0;
        statement.bindLong(14, _tmp);
        final int _tmp_1 = entity.isDeleted() ? 1 : 0;
        statement.bindLong(15, _tmp_1);
        // Position 16 is the WHERE key, read from the same getter as position 1, so the update
        // keeps the document on its existing id.
        statement.bindLong(16, entity.getDocumentId());
      }
    };
  }

  /**
   * Adds one payment row and resolves to the row id that insertAndReturnId reports; with paymentId
   * 0 that is the id the database chose, otherwise the id that was passed in.
   */
  @Override
  protected Object insertPaymentInternal(final PaymentRecord payment,
      final Continuation<? super Long> $completion) {
    // The flags mean not read-only and inside a transaction: Room uses a writer connection and
    // commits when the block returns, while an exception rolls the insert back and reaches the
    // suspending caller.
    return DBUtil.performSuspending(__db, false, true, (__connection) -> {
      return __insertAdapterOfPaymentRecord.insertAndReturnId(__connection, payment);
    }, $completion);
  }

  /**
   * Writes one allocation with replace-on-conflict semantics and resolves to Unit; no row count or
   * id is reported back.
   */
  @Override
  protected Object upsertAllocationInternal(final PaymentAllocation allocation,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (__connection) -> {
      __insertAdapterOfPaymentAllocation.insert(__connection, allocation);
      return Unit.INSTANCE;
    }, $completion);
  }

  /**
   * Adds one document row and resolves to its row id, following the same zero-id rule as
   * insertPaymentInternal.
   */
  @Override
  protected Object insertDocumentInternal(final ClientDocument document,
      final Continuation<? super Long> $completion) {
    return DBUtil.performSuspending(__db, false, true, (__connection) -> {
      return __insertAdapterOfClientDocument.insertAndReturnId(__connection, document);
    }, $completion);
  }

  /**
   * All links go through the list overload of the adapter inside one transaction, so a failure on
   * any link leaves none of them written; an empty list writes nothing.
   */
  @Override
  protected Object insertDocumentLinksInternal(final List<ClientDocumentRequest> links,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (__connection) -> {
      // Each element is bound and stepped in turn on the same prepared statement; with OR REPLACE
      // a repeated pair in the list simply overwrites its earlier copy.
      __insertAdapterOfClientDocumentRequest.insert(__connection, links);
      return Unit.INSTANCE;
    }, $completion);
  }

  /**
   * Rewrites the stored payment matched by the entity's paymentId; the affected-row count from
   * handle is dropped, so the caller cannot tell whether a row actually existed.
   */
  @Override
  protected Object updatePaymentInternal(final PaymentRecord payment,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (__connection) -> {
      __updateAdapterOfPaymentRecord.handle(__connection, payment);
      return Unit.INSTANCE;
    }, $completion);
  }

  /**
   * Rewrites the stored document matched by documentId and likewise drops the affected-row count.
   */
  @Override
  protected Object updateDocumentInternal(final ClientDocument document,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (__connection) -> {
      __updateAdapterOfClientDocument.handle(__connection, document);
      return Unit.INSTANCE;
    }, $completion);
  }

  /**
   * Runs super.upsertRemotePayment inside performInTransactionSuspending, so every call it makes
   * through this DAO during that coroutine joins one transaction; its Long result is passed back
   * unchanged and any exception rolls all of its writes back.
   */
  @Override
  public Object upsertRemotePayment(final PaymentRecord payment,
      final List<PaymentAllocation> allocations, final Continuation<? super Long> $completion) {
    return DBUtil.performInTransactionSuspending(__db, (__cont) -> super.upsertRemotePayment(payment, allocations, __cont), $completion);
  }

  /**
   * Same transactional wrapping for super.createPayment: the payment and its allocation list are
   * written, or none of them are, and the Long it returns reaches the caller as is.
   */
  @Override
  public Object createPayment(final PaymentRecord payment,
      final List<PaymentAllocation> allocations, final Continuation<? super Long> $completion) {
    return DBUtil.performInTransactionSuspending(__db, (__cont) -> super.createPayment(payment, allocations, __cont), $completion);
  }

  /**
   * Same wrapping for super.replaceImportedPayment with a single allocation; a failure at any step
   * leaves the tables as they were before the call.
   */
  @Override
  public Object replaceImportedPayment(final PaymentRecord payment,
      final PaymentAllocation allocation, final Continuation<? super Long> $completion) {
    return DBUtil.performInTransactionSuspending(__db, (__cont) -> super.replaceImportedPayment(payment, allocation, __cont), $completion);
  }

  /**
   * Same wrapping for super.upsertRemoteDocument; the document and the link rows built from
   * requestIds commit together or not at all.
   */
  @Override
  public Object upsertRemoteDocument(final ClientDocument document, final List<Long> requestIds,
      final Continuation<? super Long> $completion) {
    return DBUtil.performInTransactionSuspending(__db, (__cont) -> super.upsertRemoteDocument(document, requestIds, __cont), $completion);
  }

  /**
   * Same wrapping for super.createDocument, so a document and its request links never appear
   * half-written to other readers.
   */
  @Override
  public Object createDocument(final ClientDocument document, final List<Long> requestIds,
      final Continuation<? super Long> $completion) {
    return DBUtil.performInTransactionSuspending(__db, (__cont) -> super.createDocument(document, requestIds, __cont), $completion);
  }

  /**
   * Emits, per repair request, the total amount allocated to it from payments that are not
   * soft-deleted, and emits again after every write to either table.
   */
  @Override
  public Flow<List<RequestPaymentTotal>> observeRequestPaymentTotals() {
    // Inner join plus isDeleted = 0 drops allocations of soft-deleted payments. Example: payment 1
    // gives 100 to request 7, deleted payment 2 gives 50 to request 7, payment 3 gives 30 to
    // request 7 — the row for request 7 is paidAmount 130. A request with no live allocation gets
    // no row at all, not a row with 0.
    final String _sql = "\n"
            + "        SELECT a.requestId AS requestId, COALESCE(SUM(a.amount), 0) AS paidAmount\n"
            + "        FROM payment_allocations a\n"
            + "        INNER JOIN payment_records p ON p.paymentId = a.paymentId\n"
            + "        WHERE p.isDeleted = 0\n"
            + "        GROUP BY a.requestId\n"
            + "    ";
    // inTransaction is false because this is a single aggregate statement with no second pass.
    // Listing both tables means soft-deleting a payment or changing an allocation produces a new
    // list on the next emission.
    return FlowUtil.createFlow(__db, false, new String[] {"payment_allocations",
        "payment_records"}, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        final List<RequestPaymentTotal> _result = new ArrayList<RequestPaymentTotal>();
        // Each step yields one grouped row, so the list has one entry per request that has at
        // least one live allocation, in whatever order SQLite produces the groups, since the query
        // has no ORDER BY.
        while (_stmt.step()) {
          final RequestPaymentTotal _item;
          final long _tmpRequestId;
          _tmpRequestId = _stmt.getLong(0);
          final double _tmpPaidAmount;
          // COALESCE in the SQL guarantees a number here, so paidAmount is never null even when
          // every amount in a group is NULL; it then reads as 0.
          _tmpPaidAmount = _stmt.getDouble(1);
          _item = new RequestPaymentTotal(_tmpRequestId,_tmpPaidAmount);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Emits the non-deleted payments with at least one allocation to the given request, each paired
   * with its allocations, newest paidAt first.
   */
  @Override
  public Flow<List<PaymentWithAllocations>> observePaymentsForRequest(final long requestId) {
    // DISTINCT keeps a payment to one row even if several of its allocation rows point at the same
    // request. paidAt is text and compared as text; rows with NULL paidAt sort last under DESC,
    // and paymentId DESC breaks ties between equal dates.
    final String _sql = "\n"
            + "        SELECT DISTINCT p.* FROM payment_records p\n"
            + "        INNER JOIN payment_allocations a ON a.paymentId = p.paymentId\n"
            + "        WHERE a.requestId = ? AND p.isDeleted = 0\n"
            + "        ORDER BY p.paidAt DESC, p.paymentId DESC\n"
            + "    ";
    // inTransaction is true so the first pass, the allocation fetch and the second pass all read
    // the same snapshot; a write landing between them cannot make the lists disagree with the
    // payments.
    return FlowUtil.createFlow(__db, true, new String[] {"payment_allocations", "payment_records"},
        (__connection) -> {
          final SQLiteStatement _stmt = __connection.prepare(_sql);
          try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, requestId);
            // Columns are looked up by name because the order of p.* follows the table definition;
            // if a column is renamed or dropped these lookups throw before any row is read.
            final int _columnIndexOfPaymentId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "paymentId");
            final int _columnIndexOfClientId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientId");
            final int _columnIndexOfAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "amount");
            final int _columnIndexOfPaidAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "paidAt");
            final int _columnIndexOfMethod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "method");
            final int _columnIndexOfNote = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "note");
            final int _columnIndexOfCreatedBy = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdBy");
            final int _columnIndexOfSource = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "source");
            final int _columnIndexOfSourceKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sourceKey");
            final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
            final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
            final int _columnIndexOfNeedsSync = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "needsSync");
            final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
            // Maps each paymentId in the result to the list that fetchPaymentAllocations will
            // fill; keyed by primitive long so no boxing is needed.
            final LongSparseArray<ArrayList<PaymentAllocation>> _collectionAllocations = new LongSparseArray<ArrayList<PaymentAllocation>>();
            // First pass only gathers keys; no PaymentRecord is built yet because allocations must
            // be loaded in one batch before the rows are assembled.
            while (_stmt.step()) {
              final long _tmpKey;
              _tmpKey = _stmt.getLong(_columnIndexOfPaymentId);
              // A payment seen again is not given a second list. Every key gets an empty list
              // before the fetch, so a payment without allocation rows ends up with an empty list
              // rather than null.
              if (!_collectionAllocations.containsKey(_tmpKey)) {
                _collectionAllocations.put(_tmpKey, new ArrayList<PaymentAllocation>());
              }
            }
            // reset rewinds the statement while keeping the bound requestId, so the next loop runs
            // the same query again from the first row.
            _stmt.reset();
            // Loads allocations by paymentId only, so each payment carries all of its allocations,
            // not just the one for this request. Example: payment 5 splits 300 to request 7 and
            // 200 to request 8; observing request 7 yields payment 5 with both allocations.
            fetchPaymentAllocations(__connection, _collectionAllocations);
            final List<PaymentWithAllocations> _result = new ArrayList<PaymentWithAllocations>();
            // Second pass walks the same rows in the same order and turns each one into a
            // PaymentWithAllocations.
            while (_stmt.step()) {
              final PaymentWithAllocations _item;
              final PaymentRecord _tmpPayment;
              final long _tmpPaymentId;
              _tmpPaymentId = _stmt.getLong(_columnIndexOfPaymentId);
              final long _tmpClientId;
              _tmpClientId = _stmt.getLong(_columnIndexOfClientId);
              final double _tmpAmount;
              _tmpAmount = _stmt.getDouble(_columnIndexOfAmount);
              final String _tmpPaidAt;
              // Each nullable text column is checked with isNull first, so a stored NULL becomes a
              // Kotlin null instead of whatever getText returns for a NULL column.
              if (_stmt.isNull(_columnIndexOfPaidAt)) {
                _tmpPaidAt = null;
              } else {
                _tmpPaidAt = _stmt.getText(_columnIndexOfPaidAt);
              }
              final String _tmpMethod;
              if (_stmt.isNull(_columnIndexOfMethod)) {
                _tmpMethod = null;
              } else {
                _tmpMethod = _stmt.getText(_columnIndexOfMethod);
              }
              final String _tmpNote;
              if (_stmt.isNull(_columnIndexOfNote)) {
                _tmpNote = null;
              } else {
                _tmpNote = _stmt.getText(_columnIndexOfNote);
              }
              final String _tmpCreatedBy;
              if (_stmt.isNull(_columnIndexOfCreatedBy)) {
                _tmpCreatedBy = null;
              } else {
                _tmpCreatedBy = _stmt.getText(_columnIndexOfCreatedBy);
              }
              final String _tmpSource;
              if (_stmt.isNull(_columnIndexOfSource)) {
                _tmpSource = null;
              } else {
                _tmpSource = _stmt.getText(_columnIndexOfSource);
              }
              final String _tmpSourceKey;
              if (_stmt.isNull(_columnIndexOfSourceKey)) {
                _tmpSourceKey = null;
              } else {
                _tmpSourceKey = _stmt.getText(_columnIndexOfSourceKey);
              }
              final String _tmpCreatedAt;
              if (_stmt.isNull(_columnIndexOfCreatedAt)) {
                _tmpCreatedAt = null;
              } else {
                _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt);
              }
              final long _tmpServerId;
              _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
              final boolean _tmpNeedsSync;
              final int _tmp;
              // The flag is narrowed to int and compared with 0, so any nonzero stored value reads
              // as true, not only 1.
              _tmp = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
              _tmpNeedsSync = _tmp != 0;
              final boolean _tmpIsDeleted;
              final int _tmp_1;
              _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
              _tmpIsDeleted = _tmp_1 != 0;
              _tmpPayment = new PaymentRecord(_tmpPaymentId,_tmpClientId,_tmpAmount,_tmpPaidAt,_tmpMethod,_tmpNote,_tmpCreatedBy,_tmpSource,_tmpSourceKey,_tmpCreatedAt,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
              final ArrayList<PaymentAllocation> _tmpAllocationsCollection;
              final long _tmpKey_1;
              // The key is read again from the current row to find the list filled during the
              // fetch; the same list instance is shared with the map.
              _tmpKey_1 = _stmt.getLong(_columnIndexOfPaymentId);
              _tmpAllocationsCollection = _collectionAllocations.get(_tmpKey_1);
              _item = new PaymentWithAllocations(_tmpPayment,_tmpAllocationsCollection);
              _result.add(_item);
            }
            return _result;
          } finally {
            _stmt.close();
          }
        });
  }

  /**
   * Emits all non-deleted payments of one client with their allocations, newest paidAt first;
   * there is no join, so payments with no allocation rows are included with empty lists.
   */
  @Override
  public Flow<List<PaymentWithAllocations>> observePaymentsForClient(final long clientId) {
    // Unlike the per-request query this one needs no DISTINCT, since each payment_records row
    // appears once; the same paidAt DESC, paymentId DESC order applies.
    final String _sql = "\n"
            + "        SELECT * FROM payment_records\n"
            + "        WHERE clientId = ? AND isDeleted = 0\n"
            + "        ORDER BY paidAt DESC, paymentId DESC\n"
            + "    ";
    // payment_allocations is watched as well even though the SQL reads only payment_records,
    // because the emitted items carry allocation lists that must refresh when allocations change.
    return FlowUtil.createFlow(__db, true, new String[] {"payment_allocations", "payment_records"},
        (__connection) -> {
          final SQLiteStatement _stmt = __connection.prepare(_sql);
          try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, clientId);
            final int _columnIndexOfPaymentId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "paymentId");
            final int _columnIndexOfClientId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientId");
            final int _columnIndexOfAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "amount");
            final int _columnIndexOfPaidAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "paidAt");
            final int _columnIndexOfMethod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "method");
            final int _columnIndexOfNote = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "note");
            final int _columnIndexOfCreatedBy = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdBy");
            final int _columnIndexOfSource = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "source");
            final int _columnIndexOfSourceKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sourceKey");
            final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
            final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
            final int _columnIndexOfNeedsSync = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "needsSync");
            final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
            final LongSparseArray<ArrayList<PaymentAllocation>> _collectionAllocations = new LongSparseArray<ArrayList<PaymentAllocation>>();
            // First pass over the client's payments records each paymentId once, with an empty
            // list, before any allocation is loaded.
            while (_stmt.step()) {
              final long _tmpKey;
              _tmpKey = _stmt.getLong(_columnIndexOfPaymentId);
              if (!_collectionAllocations.containsKey(_tmpKey)) {
                _collectionAllocations.put(_tmpKey, new ArrayList<PaymentAllocation>());
              }
            }
            // Rewinds with clientId still bound so the second pass reads the same rows in the same
            // order after the batch load.
            _stmt.reset();
            // Fills the lists in one query per batch of at most 999 payment ids instead of one
            // query per payment.
            fetchPaymentAllocations(__connection, _collectionAllocations);
            final List<PaymentWithAllocations> _result = new ArrayList<PaymentWithAllocations>();
            while (_stmt.step()) {
              final PaymentWithAllocations _item;
              final PaymentRecord _tmpPayment;
              final long _tmpPaymentId;
              _tmpPaymentId = _stmt.getLong(_columnIndexOfPaymentId);
              final long _tmpClientId;
              _tmpClientId = _stmt.getLong(_columnIndexOfClientId);
              final double _tmpAmount;
              _tmpAmount = _stmt.getDouble(_columnIndexOfAmount);
              final String _tmpPaidAt;
              if (_stmt.isNull(_columnIndexOfPaidAt)) {
                _tmpPaidAt = null;
              } else {
                _tmpPaidAt = _stmt.getText(_columnIndexOfPaidAt);
              }
              final String _tmpMethod;
              if (_stmt.isNull(_columnIndexOfMethod)) {
                _tmpMethod = null;
              } else {
                _tmpMethod = _stmt.getText(_columnIndexOfMethod);
              }
              final String _tmpNote;
              if (_stmt.isNull(_columnIndexOfNote)) {
                _tmpNote = null;
              } else {
                _tmpNote = _stmt.getText(_columnIndexOfNote);
              }
              final String _tmpCreatedBy;
              if (_stmt.isNull(_columnIndexOfCreatedBy)) {
                _tmpCreatedBy = null;
              } else {
                _tmpCreatedBy = _stmt.getText(_columnIndexOfCreatedBy);
              }
              final String _tmpSource;
              if (_stmt.isNull(_columnIndexOfSource)) {
                _tmpSource = null;
              } else {
                _tmpSource = _stmt.getText(_columnIndexOfSource);
              }
              final String _tmpSourceKey;
              if (_stmt.isNull(_columnIndexOfSourceKey)) {
                _tmpSourceKey = null;
              } else {
                _tmpSourceKey = _stmt.getText(_columnIndexOfSourceKey);
              }
              final String _tmpCreatedAt;
              if (_stmt.isNull(_columnIndexOfCreatedAt)) {
                _tmpCreatedAt = null;
              } else {
                _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt);
              }
              final long _tmpServerId;
              _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
              final boolean _tmpNeedsSync;
              final int _tmp;
              _tmp = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
              _tmpNeedsSync = _tmp != 0;
              final boolean _tmpIsDeleted;
              final int _tmp_1;
              _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
              _tmpIsDeleted = _tmp_1 != 0;
              _tmpPayment = new PaymentRecord(_tmpPaymentId,_tmpClientId,_tmpAmount,_tmpPaidAt,_tmpMethod,_tmpNote,_tmpCreatedBy,_tmpSource,_tmpSourceKey,_tmpCreatedAt,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
              final ArrayList<PaymentAllocation> _tmpAllocationsCollection;
              final long _tmpKey_1;
              _tmpKey_1 = _stmt.getLong(_columnIndexOfPaymentId);
              // Looks up the list for the current row's paymentId; because every key got a list in
              // the first pass, this never yields null here.
              _tmpAllocationsCollection = _collectionAllocations.get(_tmpKey_1);
              _item = new PaymentWithAllocations(_tmpPayment,_tmpAllocationsCollection);
              _result.add(_item);
            }
            return _result;
          } finally {
            _stmt.close();
          }
        });
  }

  /**
   * One-shot form of observePaymentsForRequest: same SQL, same two-pass assembly, returned once
   * instead of as a Flow.
   */
  @Override
  public Object getPaymentsForRequest(final long requestId,
      final Continuation<? super List<PaymentWithAllocations>> $completion) {
    final String _sql = "\n"
            + "        SELECT DISTINCT p.* FROM payment_records p\n"
            + "        INNER JOIN payment_allocations a ON a.paymentId = p.paymentId\n"
            + "        WHERE a.requestId = ? AND p.isDeleted = 0\n"
            + "        ORDER BY p.paidAt DESC, p.paymentId DESC\n"
            + "    ";
    // Read-only and in a transaction, so the two passes and the allocation fetch see one
    // consistent state even with writers active on other connections.
    return DBUtil.performSuspending(__db, true, true, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, requestId);
        final int _columnIndexOfPaymentId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "paymentId");
        final int _columnIndexOfClientId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientId");
        final int _columnIndexOfAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "amount");
        final int _columnIndexOfPaidAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "paidAt");
        final int _columnIndexOfMethod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "method");
        final int _columnIndexOfNote = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "note");
        final int _columnIndexOfCreatedBy = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdBy");
        final int _columnIndexOfSource = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "source");
        final int _columnIndexOfSourceKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sourceKey");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfNeedsSync = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "needsSync");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final LongSparseArray<ArrayList<PaymentAllocation>> _collectionAllocations = new LongSparseArray<ArrayList<PaymentAllocation>>();
        while (_stmt.step()) {
          final long _tmpKey;
          _tmpKey = _stmt.getLong(_columnIndexOfPaymentId);
          if (!_collectionAllocations.containsKey(_tmpKey)) {
            _collectionAllocations.put(_tmpKey, new ArrayList<PaymentAllocation>());
          }
        }
        // Rewinds with requestId still bound; without this step the second loop would start past
        // the last row and return an empty list.
        _stmt.reset();
        // Allocations come back for each payment as a whole, including amounts applied to other
        // requests.
        fetchPaymentAllocations(__connection, _collectionAllocations);
        final List<PaymentWithAllocations> _result = new ArrayList<PaymentWithAllocations>();
        while (_stmt.step()) {
          final PaymentWithAllocations _item;
          final PaymentRecord _tmpPayment;
          final long _tmpPaymentId;
          _tmpPaymentId = _stmt.getLong(_columnIndexOfPaymentId);
          final long _tmpClientId;
          _tmpClientId = _stmt.getLong(_columnIndexOfClientId);
          final double _tmpAmount;
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount);
          final String _tmpPaidAt;
          if (_stmt.isNull(_columnIndexOfPaidAt)) {
            _tmpPaidAt = null;
          } else {
            _tmpPaidAt = _stmt.getText(_columnIndexOfPaidAt);
          }
          final String _tmpMethod;
          if (_stmt.isNull(_columnIndexOfMethod)) {
            _tmpMethod = null;
          } else {
            _tmpMethod = _stmt.getText(_columnIndexOfMethod);
          }
          final String _tmpNote;
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null;
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote);
          }
          final String _tmpCreatedBy;
          if (_stmt.isNull(_columnIndexOfCreatedBy)) {
            _tmpCreatedBy = null;
          } else {
            _tmpCreatedBy = _stmt.getText(_columnIndexOfCreatedBy);
          }
          final String _tmpSource;
          if (_stmt.isNull(_columnIndexOfSource)) {
            _tmpSource = null;
          } else {
            _tmpSource = _stmt.getText(_columnIndexOfSource);
          }
          final String _tmpSourceKey;
          if (_stmt.isNull(_columnIndexOfSourceKey)) {
            _tmpSourceKey = null;
          } else {
            _tmpSourceKey = _stmt.getText(_columnIndexOfSourceKey);
          }
          final String _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt);
          }
          final long _tmpServerId;
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
          final boolean _tmpNeedsSync;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          _tmpNeedsSync = _tmp != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_1 != 0;
          _tmpPayment = new PaymentRecord(_tmpPaymentId,_tmpClientId,_tmpAmount,_tmpPaidAt,_tmpMethod,_tmpNote,_tmpCreatedBy,_tmpSource,_tmpSourceKey,_tmpCreatedAt,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
          final ArrayList<PaymentAllocation> _tmpAllocationsCollection;
          final long _tmpKey_1;
          _tmpKey_1 = _stmt.getLong(_columnIndexOfPaymentId);
          _tmpAllocationsCollection = _collectionAllocations.get(_tmpKey_1);
          _item = new PaymentWithAllocations(_tmpPayment,_tmpAllocationsCollection);
          // Rows are appended in query order, so the list keeps the paidAt DESC, paymentId DESC
          // ordering.
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Finds the payment row whose sourceKey equals the argument, including soft-deleted rows because
   * there is no isDeleted filter, and resolves to null when none matches.
   */
  @Override
  public Object getPaymentBySourceKey(final String sourceKey,
      final Continuation<? super PaymentRecord> $completion) {
    // With no ORDER BY, LIMIT 1 returns one of several rows sharing a sourceKey without a defined
    // choice between them.
    final String _sql = "SELECT * FROM payment_records WHERE sourceKey = ? LIMIT 1";
    // inTransaction is false because a single statement with no relation fetch needs no snapshot
    // spanning several queries.
    return DBUtil.performSuspending(__db, true, false, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null sourceKey binds SQL NULL, and sourceKey = NULL is never true in SQL, so a null
        // argument always resolves to null even if rows with NULL sourceKey exist.
        if (sourceKey == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, sourceKey);
        }
        final int _columnIndexOfPaymentId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "paymentId");
        final int _columnIndexOfClientId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientId");
        final int _columnIndexOfAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "amount");
        final int _columnIndexOfPaidAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "paidAt");
        final int _columnIndexOfMethod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "method");
        final int _columnIndexOfNote = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "note");
        final int _columnIndexOfCreatedBy = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdBy");
        final int _columnIndexOfSource = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "source");
        final int _columnIndexOfSourceKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sourceKey");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfNeedsSync = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "needsSync");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final PaymentRecord _result;
        // One step reads the only row LIMIT 1 allows; when step returns false there is no match
        // and the result is null.
        if (_stmt.step()) {
          final long _tmpPaymentId;
          _tmpPaymentId = _stmt.getLong(_columnIndexOfPaymentId);
          final long _tmpClientId;
          _tmpClientId = _stmt.getLong(_columnIndexOfClientId);
          final double _tmpAmount;
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount);
          final String _tmpPaidAt;
          if (_stmt.isNull(_columnIndexOfPaidAt)) {
            _tmpPaidAt = null;
          } else {
            _tmpPaidAt = _stmt.getText(_columnIndexOfPaidAt);
          }
          final String _tmpMethod;
          if (_stmt.isNull(_columnIndexOfMethod)) {
            _tmpMethod = null;
          } else {
            _tmpMethod = _stmt.getText(_columnIndexOfMethod);
          }
          final String _tmpNote;
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null;
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote);
          }
          final String _tmpCreatedBy;
          if (_stmt.isNull(_columnIndexOfCreatedBy)) {
            _tmpCreatedBy = null;
          } else {
            _tmpCreatedBy = _stmt.getText(_columnIndexOfCreatedBy);
          }
          final String _tmpSource;
          if (_stmt.isNull(_columnIndexOfSource)) {
            _tmpSource = null;
          } else {
            _tmpSource = _stmt.getText(_columnIndexOfSource);
          }
          final String _tmpSourceKey;
          if (_stmt.isNull(_columnIndexOfSourceKey)) {
            _tmpSourceKey = null;
          } else {
            _tmpSourceKey = _stmt.getText(_columnIndexOfSourceKey);
          }
          final String _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt);
          }
          final long _tmpServerId;
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
          final boolean _tmpNeedsSync;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          _tmpNeedsSync = _tmp != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_1 != 0;
          _result = new PaymentRecord(_tmpPaymentId,_tmpClientId,_tmpAmount,_tmpPaidAt,_tmpMethod,_tmpNote,_tmpCreatedBy,_tmpSource,_tmpSourceKey,_tmpCreatedAt,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Lists every payment with needsSync = 1, with allocations, in ascending paymentId order;
   * soft-deleted rows are included, so pending deletions reach the caller alongside pending edits.
   */
  @Override
  public Object getPendingPayments(
      final Continuation<? super List<PaymentWithAllocations>> $completion) {
    // No isDeleted filter here, unlike the observe queries, so a payment marked deleted but not
    // yet acknowledged still shows up as pending.
    final String _sql = "SELECT * FROM payment_records WHERE needsSync = 1 ORDER BY paymentId";
    return DBUtil.performSuspending(__db, true, true, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        final int _columnIndexOfPaymentId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "paymentId");
        final int _columnIndexOfClientId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientId");
        final int _columnIndexOfAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "amount");
        final int _columnIndexOfPaidAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "paidAt");
        final int _columnIndexOfMethod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "method");
        final int _columnIndexOfNote = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "note");
        final int _columnIndexOfCreatedBy = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdBy");
        final int _columnIndexOfSource = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "source");
        final int _columnIndexOfSourceKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sourceKey");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfNeedsSync = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "needsSync");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final LongSparseArray<ArrayList<PaymentAllocation>> _collectionAllocations = new LongSparseArray<ArrayList<PaymentAllocation>>();
        // Collects the pending payment ids once each before the batch allocation load.
        while (_stmt.step()) {
          final long _tmpKey;
          _tmpKey = _stmt.getLong(_columnIndexOfPaymentId);
          if (!_collectionAllocations.containsKey(_tmpKey)) {
            _collectionAllocations.put(_tmpKey, new ArrayList<PaymentAllocation>());
          }
        }
        // Rewinds to rebuild rows after the fetch; this statement has no bound arguments, so
        // nothing needs to stay bound.
        _stmt.reset();
        // For more than 999 pending payments the fetch splits the ids into batches, so a large
        // backlog still loads in a few queries.
        fetchPaymentAllocations(__connection, _collectionAllocations);
        final List<PaymentWithAllocations> _result = new ArrayList<PaymentWithAllocations>();
        while (_stmt.step()) {
          final PaymentWithAllocations _item;
          final PaymentRecord _tmpPayment;
          final long _tmpPaymentId;
          _tmpPaymentId = _stmt.getLong(_columnIndexOfPaymentId);
          final long _tmpClientId;
          _tmpClientId = _stmt.getLong(_columnIndexOfClientId);
          final double _tmpAmount;
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount);
          final String _tmpPaidAt;
          if (_stmt.isNull(_columnIndexOfPaidAt)) {
            _tmpPaidAt = null;
          } else {
            _tmpPaidAt = _stmt.getText(_columnIndexOfPaidAt);
          }
          final String _tmpMethod;
          if (_stmt.isNull(_columnIndexOfMethod)) {
            _tmpMethod = null;
          } else {
            _tmpMethod = _stmt.getText(_columnIndexOfMethod);
          }
          final String _tmpNote;
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null;
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote);
          }
          final String _tmpCreatedBy;
          if (_stmt.isNull(_columnIndexOfCreatedBy)) {
            _tmpCreatedBy = null;
          } else {
            _tmpCreatedBy = _stmt.getText(_columnIndexOfCreatedBy);
          }
          final String _tmpSource;
          if (_stmt.isNull(_columnIndexOfSource)) {
            _tmpSource = null;
          } else {
            _tmpSource = _stmt.getText(_columnIndexOfSource);
          }
          final String _tmpSourceKey;
          if (_stmt.isNull(_columnIndexOfSourceKey)) {
            _tmpSourceKey = null;
          } else {
            _tmpSourceKey = _stmt.getText(_columnIndexOfSourceKey);
          }
          final String _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt);
          }
          final long _tmpServerId;
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
          final boolean _tmpNeedsSync;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          _tmpNeedsSync = _tmp != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_1 != 0;
          _tmpPayment = new PaymentRecord(_tmpPaymentId,_tmpClientId,_tmpAmount,_tmpPaidAt,_tmpMethod,_tmpNote,_tmpCreatedBy,_tmpSource,_tmpSourceKey,_tmpCreatedAt,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
          final ArrayList<PaymentAllocation> _tmpAllocationsCollection;
          final long _tmpKey_1;
          _tmpKey_1 = _stmt.getLong(_columnIndexOfPaymentId);
          _tmpAllocationsCollection = _collectionAllocations.get(_tmpKey_1);
          _item = new PaymentWithAllocations(_tmpPayment,_tmpAllocationsCollection);
          // The list keeps ascending paymentId order from the SQL.
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Loads one payment by id with its allocations, soft-deleted or not, and resolves to null when
   * the id is absent.
   */
  @Override
  public Object getPayment(final long paymentId,
      final Continuation<? super PaymentWithAllocations> $completion) {
    final String _sql = "SELECT * FROM payment_records WHERE paymentId = ? LIMIT 1";
    return DBUtil.performSuspending(__db, true, true, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, paymentId);
        final int _columnIndexOfPaymentId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "paymentId");
        final int _columnIndexOfClientId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientId");
        final int _columnIndexOfAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "amount");
        final int _columnIndexOfPaidAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "paidAt");
        final int _columnIndexOfMethod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "method");
        final int _columnIndexOfNote = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "note");
        final int _columnIndexOfCreatedBy = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdBy");
        final int _columnIndexOfSource = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "source");
        final int _columnIndexOfSourceKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sourceKey");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfNeedsSync = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "needsSync");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final LongSparseArray<ArrayList<PaymentAllocation>> _collectionAllocations = new LongSparseArray<ArrayList<PaymentAllocation>>();
        // The first pass sees at most one row because of LIMIT 1, so the map holds zero or one
        // key.
        while (_stmt.step()) {
          final long _tmpKey;
          _tmpKey = _stmt.getLong(_columnIndexOfPaymentId);
          if (!_collectionAllocations.containsKey(_tmpKey)) {
            _collectionAllocations.put(_tmpKey, new ArrayList<PaymentAllocation>());
          }
        }
        _stmt.reset();
        // With no matching row the map is empty and the fetch returns at once without querying.
        fetchPaymentAllocations(__connection, _collectionAllocations);
        final PaymentWithAllocations _result;
        // After the rewind a single step reads the row again; false means no payment with that id
        // and the result is null.
        if (_stmt.step()) {
          final PaymentWithAllocations _item;
          final PaymentRecord _tmpPayment;
          final long _tmpPaymentId;
          _tmpPaymentId = _stmt.getLong(_columnIndexOfPaymentId);
          final long _tmpClientId;
          _tmpClientId = _stmt.getLong(_columnIndexOfClientId);
          final double _tmpAmount;
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount);
          final String _tmpPaidAt;
          if (_stmt.isNull(_columnIndexOfPaidAt)) {
            _tmpPaidAt = null;
          } else {
            _tmpPaidAt = _stmt.getText(_columnIndexOfPaidAt);
          }
          final String _tmpMethod;
          if (_stmt.isNull(_columnIndexOfMethod)) {
            _tmpMethod = null;
          } else {
            _tmpMethod = _stmt.getText(_columnIndexOfMethod);
          }
          final String _tmpNote;
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null;
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote);
          }
          final String _tmpCreatedBy;
          if (_stmt.isNull(_columnIndexOfCreatedBy)) {
            _tmpCreatedBy = null;
          } else {
            _tmpCreatedBy = _stmt.getText(_columnIndexOfCreatedBy);
          }
          final String _tmpSource;
          if (_stmt.isNull(_columnIndexOfSource)) {
            _tmpSource = null;
          } else {
            _tmpSource = _stmt.getText(_columnIndexOfSource);
          }
          final String _tmpSourceKey;
          if (_stmt.isNull(_columnIndexOfSourceKey)) {
            _tmpSourceKey = null;
          } else {
            _tmpSourceKey = _stmt.getText(_columnIndexOfSourceKey);
          }
          final String _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt);
          }
          final long _tmpServerId;
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
          final boolean _tmpNeedsSync;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          _tmpNeedsSync = _tmp != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_1 != 0;
          _tmpPayment = new PaymentRecord(_tmpPaymentId,_tmpClientId,_tmpAmount,_tmpPaidAt,_tmpMethod,_tmpNote,_tmpCreatedBy,_tmpSource,_tmpSourceKey,_tmpCreatedAt,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
          final ArrayList<PaymentAllocation> _tmpAllocationsCollection;
          final long _tmpKey_1;
          _tmpKey_1 = _stmt.getLong(_columnIndexOfPaymentId);
          // The only key in the map is this row's id, so the allocation list is the one just
          // filled.
          _tmpAllocationsCollection = _collectionAllocations.get(_tmpKey_1);
          _item = new PaymentWithAllocations(_tmpPayment,_tmpAllocationsCollection);
          _result = _item;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Looks up a payment by serverId and returns the bare record with no allocation list; the
   * statement reads only payment_records, so no transaction is requested.
   */
  @Override
  public Object getPaymentByServerId(final long serverId,
      final Continuation<? super PaymentRecord> $completion) {
    // Soft-deleted rows are not filtered out, and with several rows sharing a serverId LIMIT 1
    // picks one without a defined order.
    final String _sql = "SELECT * FROM payment_records WHERE serverId = ? LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, serverId);
        final int _columnIndexOfPaymentId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "paymentId");
        final int _columnIndexOfClientId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientId");
        final int _columnIndexOfAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "amount");
        final int _columnIndexOfPaidAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "paidAt");
        final int _columnIndexOfMethod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "method");
        final int _columnIndexOfNote = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "note");
        final int _columnIndexOfCreatedBy = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdBy");
        final int _columnIndexOfSource = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "source");
        final int _columnIndexOfSourceKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sourceKey");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfNeedsSync = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "needsSync");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final PaymentRecord _result;
        // A missing serverId leads to a null result rather than an exception.
        if (_stmt.step()) {
          final long _tmpPaymentId;
          _tmpPaymentId = _stmt.getLong(_columnIndexOfPaymentId);
          final long _tmpClientId;
          _tmpClientId = _stmt.getLong(_columnIndexOfClientId);
          final double _tmpAmount;
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount);
          final String _tmpPaidAt;
          if (_stmt.isNull(_columnIndexOfPaidAt)) {
            _tmpPaidAt = null;
          } else {
            _tmpPaidAt = _stmt.getText(_columnIndexOfPaidAt);
          }
          final String _tmpMethod;
          if (_stmt.isNull(_columnIndexOfMethod)) {
            _tmpMethod = null;
          } else {
            _tmpMethod = _stmt.getText(_columnIndexOfMethod);
          }
          final String _tmpNote;
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null;
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote);
          }
          final String _tmpCreatedBy;
          if (_stmt.isNull(_columnIndexOfCreatedBy)) {
            _tmpCreatedBy = null;
          } else {
            _tmpCreatedBy = _stmt.getText(_columnIndexOfCreatedBy);
          }
          final String _tmpSource;
          if (_stmt.isNull(_columnIndexOfSource)) {
            _tmpSource = null;
          } else {
            _tmpSource = _stmt.getText(_columnIndexOfSource);
          }
          final String _tmpSourceKey;
          if (_stmt.isNull(_columnIndexOfSourceKey)) {
            _tmpSourceKey = null;
          } else {
            _tmpSourceKey = _stmt.getText(_columnIndexOfSourceKey);
          }
          final String _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt);
          }
          final long _tmpServerId;
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
          final boolean _tmpNeedsSync;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          _tmpNeedsSync = _tmp != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_1 != 0;
          _result = new PaymentRecord(_tmpPaymentId,_tmpClientId,_tmpAmount,_tmpPaidAt,_tmpMethod,_tmpNote,_tmpCreatedBy,_tmpSource,_tmpSourceKey,_tmpCreatedAt,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Emits the client's non-deleted documents, each with the repair requests linked to it, newest
   * issueDate first.
   */
  @Override
  public Flow<List<ClientDocumentWithRequests>> observeDocumentsForClient(final long clientId) {
    // issueDate is compared as text; NULL dates sort last under DESC and documentId DESC orders
    // documents with equal dates.
    final String _sql = "\n"
            + "        SELECT * FROM client_documents\n"
            + "        WHERE clientId = ? AND isDeleted = 0\n"
            + "        ORDER BY issueDate DESC, documentId DESC\n"
            + "    ";
    // repair_requests and the link table are watched as well, so editing a linked request or
    // relinking a document produces a new list even though client_documents did not change.
    return FlowUtil.createFlow(__db, true, new String[] {"client_document_requests",
        "repair_requests", "client_documents"}, (__connection) -> {
          final SQLiteStatement _stmt = __connection.prepare(_sql);
          try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, clientId);
            final int _columnIndexOfDocumentId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "documentId");
            final int _columnIndexOfClientId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientId");
            final int _columnIndexOfDocumentType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "documentType");
            final int _columnIndexOfSequenceNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sequenceNumber");
            final int _columnIndexOfDocumentNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "documentNumber");
            final int _columnIndexOfIssueDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "issueDate");
            final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
            final int _columnIndexOfTotalAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalAmount");
            final int _columnIndexOfSnapshotJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "snapshotJson");
            final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileName");
            final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
            final int _columnIndexOfCreatedBy = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdBy");
            final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
            final int _columnIndexOfNeedsSync = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "needsSync");
            final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
            // Maps each documentId to the list of RepairRequest objects that fetchRepairRequests
            // will append to.
            final LongSparseArray<ArrayList<RepairRequest>> _collectionRequests = new LongSparseArray<ArrayList<RepairRequest>>();
            while (_stmt.step()) {
              final long _tmpKey;
              _tmpKey = _stmt.getLong(_columnIndexOfDocumentId);
              // Every document gets a list up front, so a document with no links ends with an
              // empty request list rather than null.
              if (!_collectionRequests.containsKey(_tmpKey)) {
                _collectionRequests.put(_tmpKey, new ArrayList<RepairRequest>());
              }
            }
            // Rewinds with clientId still bound so the second pass reads the same documents in the
            // same order.
            _stmt.reset();
            // Loads linked requests for all collected documents in batches of at most 999 ids,
            // through the link table.
            fetchRepairRequests(__connection, _collectionRequests);
            final List<ClientDocumentWithRequests> _result = new ArrayList<ClientDocumentWithRequests>();
            while (_stmt.step()) {
              final ClientDocumentWithRequests _item;
              final ClientDocument _tmpDocument;
              final long _tmpDocumentId;
              _tmpDocumentId = _stmt.getLong(_columnIndexOfDocumentId);
              final long _tmpClientId;
              _tmpClientId = _stmt.getLong(_columnIndexOfClientId);
              final String _tmpDocumentType;
              if (_stmt.isNull(_columnIndexOfDocumentType)) {
                _tmpDocumentType = null;
              } else {
                _tmpDocumentType = _stmt.getText(_columnIndexOfDocumentType);
              }
              final int _tmpSequenceNumber;
              // sequenceNumber is read as a long and narrowed to the entity's int field.
              _tmpSequenceNumber = (int) (_stmt.getLong(_columnIndexOfSequenceNumber));
              final String _tmpDocumentNumber;
              if (_stmt.isNull(_columnIndexOfDocumentNumber)) {
                _tmpDocumentNumber = null;
              } else {
                _tmpDocumentNumber = _stmt.getText(_columnIndexOfDocumentNumber);
              }
              final String _tmpIssueDate;
              if (_stmt.isNull(_columnIndexOfIssueDate)) {
                _tmpIssueDate = null;
              } else {
                _tmpIssueDate = _stmt.getText(_columnIndexOfIssueDate);
              }
              final String _tmpStatus;
              if (_stmt.isNull(_columnIndexOfStatus)) {
                _tmpStatus = null;
              } else {
                _tmpStatus = _stmt.getText(_columnIndexOfStatus);
              }
              final double _tmpTotalAmount;
              _tmpTotalAmount = _stmt.getDouble(_columnIndexOfTotalAmount);
              final String _tmpSnapshotJson;
              if (_stmt.isNull(_columnIndexOfSnapshotJson)) {
                _tmpSnapshotJson = null;
              } else {
                _tmpSnapshotJson = _stmt.getText(_columnIndexOfSnapshotJson);
              }
              final String _tmpFileName;
              if (_stmt.isNull(_columnIndexOfFileName)) {
                _tmpFileName = null;
              } else {
                _tmpFileName = _stmt.getText(_columnIndexOfFileName);
              }
              final String _tmpCreatedAt;
              if (_stmt.isNull(_columnIndexOfCreatedAt)) {
                _tmpCreatedAt = null;
              } else {
                _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt);
              }
              final String _tmpCreatedBy;
              if (_stmt.isNull(_columnIndexOfCreatedBy)) {
                _tmpCreatedBy = null;
              } else {
                _tmpCreatedBy = _stmt.getText(_columnIndexOfCreatedBy);
              }
              final long _tmpServerId;
              _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
              final boolean _tmpNeedsSync;
              final int _tmp;
              _tmp = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
              _tmpNeedsSync = _tmp != 0;
              final boolean _tmpIsDeleted;
              final int _tmp_1;
              _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
              _tmpIsDeleted = _tmp_1 != 0;
              _tmpDocument = new ClientDocument(_tmpDocumentId,_tmpClientId,_tmpDocumentType,_tmpSequenceNumber,_tmpDocumentNumber,_tmpIssueDate,_tmpStatus,_tmpTotalAmount,_tmpSnapshotJson,_tmpFileName,_tmpCreatedAt,_tmpCreatedBy,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
              final ArrayList<RepairRequest> _tmpRequestsCollection;
              final long _tmpKey_1;
              _tmpKey_1 = _stmt.getLong(_columnIndexOfDocumentId);
              // Picks up the request list filled for this document; a request linked to several
              // documents in the result is a separate object in each document's list.
              _tmpRequestsCollection = _collectionRequests.get(_tmpKey_1);
              _item = new ClientDocumentWithRequests(_tmpDocument,_tmpRequestsCollection);
              _result.add(_item);
            }
            return _result;
          } finally {
            _stmt.close();
          }
        });
  }

  /**
   * Emits the non-deleted documents linked to one repair request, each with all of its own linked
   * requests, newest issueDate first.
   */
  @Override
  public Flow<List<ClientDocumentWithRequests>> observeDocumentsForRequest(final long requestId) {
    // DISTINCT keeps a document to one row even if the link table holds the same document and
    // request pair more than once.
    final String _sql = "\n"
            + "        SELECT DISTINCT d.* FROM client_documents d\n"
            + "        INNER JOIN client_document_requests l ON l.documentId = d.documentId\n"
            + "        WHERE l.requestId = ? AND d.isDeleted = 0\n"
            + "        ORDER BY d.issueDate DESC, d.documentId DESC\n"
            + "    ";
    // The three watched tables match the ones the query and the request fetch read, so any change
    // to a document, a link or a linked request re-runs the query.
    return FlowUtil.createFlow(__db, true, new String[] {"client_document_requests",
        "repair_requests", "client_documents"}, (__connection) -> {
          final SQLiteStatement _stmt = __connection.prepare(_sql);
          try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, requestId);
            final int _columnIndexOfDocumentId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "documentId");
            final int _columnIndexOfClientId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientId");
            final int _columnIndexOfDocumentType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "documentType");
            final int _columnIndexOfSequenceNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sequenceNumber");
            final int _columnIndexOfDocumentNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "documentNumber");
            final int _columnIndexOfIssueDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "issueDate");
            final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
            final int _columnIndexOfTotalAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalAmount");
            final int _columnIndexOfSnapshotJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "snapshotJson");
            final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileName");
            final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
            final int _columnIndexOfCreatedBy = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdBy");
            final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
            final int _columnIndexOfNeedsSync = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "needsSync");
            final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
            final LongSparseArray<ArrayList<RepairRequest>> _collectionRequests = new LongSparseArray<ArrayList<RepairRequest>>();
            // First pass collects document ids; the request list of each document will include
            // requests other than the one observed.
            while (_stmt.step()) {
              final long _tmpKey;
              _tmpKey = _stmt.getLong(_columnIndexOfDocumentId);
              if (!_collectionRequests.containsKey(_tmpKey)) {
                _collectionRequests.put(_tmpKey, new ArrayList<RepairRequest>());
              }
            }
            // Rewinds with requestId still bound before the second pass.
            _stmt.reset();
            // The fetch goes through the link table by documentId, so each document gets every
            // request it is linked to. Example: document 9 linked to requests 7 and 8, observed
            // for request 7, carries both requests.
            fetchRepairRequests(__connection, _collectionRequests);
            final List<ClientDocumentWithRequests> _result = new ArrayList<ClientDocumentWithRequests>();
            while (_stmt.step()) {
              final ClientDocumentWithRequests _item;
              final ClientDocument _tmpDocument;
              final long _tmpDocumentId;
              _tmpDocumentId = _stmt.getLong(_columnIndexOfDocumentId);
              final long _tmpClientId;
              _tmpClientId = _stmt.getLong(_columnIndexOfClientId);
              final String _tmpDocumentType;
              if (_stmt.isNull(_columnIndexOfDocumentType)) {
                _tmpDocumentType = null;
              } else {
                _tmpDocumentType = _stmt.getText(_columnIndexOfDocumentType);
              }
              final int _tmpSequenceNumber;
              _tmpSequenceNumber = (int) (_stmt.getLong(_columnIndexOfSequenceNumber));
              final String _tmpDocumentNumber;
              if (_stmt.isNull(_columnIndexOfDocumentNumber)) {
                _tmpDocumentNumber = null;
              } else {
                _tmpDocumentNumber = _stmt.getText(_columnIndexOfDocumentNumber);
              }
              final String _tmpIssueDate;
              if (_stmt.isNull(_columnIndexOfIssueDate)) {
                _tmpIssueDate = null;
              } else {
                _tmpIssueDate = _stmt.getText(_columnIndexOfIssueDate);
              }
              final String _tmpStatus;
              if (_stmt.isNull(_columnIndexOfStatus)) {
                _tmpStatus = null;
              } else {
                _tmpStatus = _stmt.getText(_columnIndexOfStatus);
              }
              final double _tmpTotalAmount;
              _tmpTotalAmount = _stmt.getDouble(_columnIndexOfTotalAmount);
              final String _tmpSnapshotJson;
              if (_stmt.isNull(_columnIndexOfSnapshotJson)) {
                _tmpSnapshotJson = null;
              } else {
                _tmpSnapshotJson = _stmt.getText(_columnIndexOfSnapshotJson);
              }
              final String _tmpFileName;
              if (_stmt.isNull(_columnIndexOfFileName)) {
                _tmpFileName = null;
              } else {
                _tmpFileName = _stmt.getText(_columnIndexOfFileName);
              }
              final String _tmpCreatedAt;
              if (_stmt.isNull(_columnIndexOfCreatedAt)) {
                _tmpCreatedAt = null;
              } else {
                _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt);
              }
              final String _tmpCreatedBy;
              if (_stmt.isNull(_columnIndexOfCreatedBy)) {
                _tmpCreatedBy = null;
              } else {
                _tmpCreatedBy = _stmt.getText(_columnIndexOfCreatedBy);
              }
              final long _tmpServerId;
              _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
              final boolean _tmpNeedsSync;
              final int _tmp;
              _tmp = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
              _tmpNeedsSync = _tmp != 0;
              final boolean _tmpIsDeleted;
              final int _tmp_1;
              _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
              _tmpIsDeleted = _tmp_1 != 0;
              _tmpDocument = new ClientDocument(_tmpDocumentId,_tmpClientId,_tmpDocumentType,_tmpSequenceNumber,_tmpDocumentNumber,_tmpIssueDate,_tmpStatus,_tmpTotalAmount,_tmpSnapshotJson,_tmpFileName,_tmpCreatedAt,_tmpCreatedBy,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
              final ArrayList<RepairRequest> _tmpRequestsCollection;
              final long _tmpKey_1;
              _tmpKey_1 = _stmt.getLong(_columnIndexOfDocumentId);
              _tmpRequestsCollection = _collectionRequests.get(_tmpKey_1);
              _item = new ClientDocumentWithRequests(_tmpDocument,_tmpRequestsCollection);
              _result.add(_item);
            }
            return _result;
          } finally {
            _stmt.close();
          }
        });
  }

  /**
   * Loads one document by id with its linked requests, soft-deleted or not, and resolves to null
   * when the id is absent.
   */
  @Override
  public Object getDocument(final long documentId,
      final Continuation<? super ClientDocumentWithRequests> $completion) {
    final String _sql = "SELECT * FROM client_documents WHERE documentId = ? LIMIT 1";
    return DBUtil.performSuspending(__db, true, true, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, documentId);
        final int _columnIndexOfDocumentId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "documentId");
        final int _columnIndexOfClientId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientId");
        final int _columnIndexOfDocumentType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "documentType");
        final int _columnIndexOfSequenceNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sequenceNumber");
        final int _columnIndexOfDocumentNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "documentNumber");
        final int _columnIndexOfIssueDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "issueDate");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _columnIndexOfTotalAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalAmount");
        final int _columnIndexOfSnapshotJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "snapshotJson");
        final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileName");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfCreatedBy = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdBy");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfNeedsSync = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "needsSync");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final LongSparseArray<ArrayList<RepairRequest>> _collectionRequests = new LongSparseArray<ArrayList<RepairRequest>>();
        // LIMIT 1 means the map holds at most one documentId after this pass.
        while (_stmt.step()) {
          final long _tmpKey;
          _tmpKey = _stmt.getLong(_columnIndexOfDocumentId);
          if (!_collectionRequests.containsKey(_tmpKey)) {
            _collectionRequests.put(_tmpKey, new ArrayList<RepairRequest>());
          }
        }
        _stmt.reset();
        // With no matching document the map is empty and the fetch returns without running a
        // query.
        fetchRepairRequests(__connection, _collectionRequests);
        final ClientDocumentWithRequests _result;
        // The single step after the rewind reads the document again; false means it does not exist
        // and the result is null.
        if (_stmt.step()) {
          final ClientDocumentWithRequests _item;
          final ClientDocument _tmpDocument;
          final long _tmpDocumentId;
          _tmpDocumentId = _stmt.getLong(_columnIndexOfDocumentId);
          final long _tmpClientId;
          _tmpClientId = _stmt.getLong(_columnIndexOfClientId);
          final String _tmpDocumentType;
          if (_stmt.isNull(_columnIndexOfDocumentType)) {
            _tmpDocumentType = null;
          } else {
            _tmpDocumentType = _stmt.getText(_columnIndexOfDocumentType);
          }
          final int _tmpSequenceNumber;
          _tmpSequenceNumber = (int) (_stmt.getLong(_columnIndexOfSequenceNumber));
          final String _tmpDocumentNumber;
          if (_stmt.isNull(_columnIndexOfDocumentNumber)) {
            _tmpDocumentNumber = null;
          } else {
            _tmpDocumentNumber = _stmt.getText(_columnIndexOfDocumentNumber);
          }
          final String _tmpIssueDate;
          if (_stmt.isNull(_columnIndexOfIssueDate)) {
            _tmpIssueDate = null;
          } else {
            _tmpIssueDate = _stmt.getText(_columnIndexOfIssueDate);
          }
          final String _tmpStatus;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null;
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus);
          }
          final double _tmpTotalAmount;
          _tmpTotalAmount = _stmt.getDouble(_columnIndexOfTotalAmount);
          final String _tmpSnapshotJson;
          if (_stmt.isNull(_columnIndexOfSnapshotJson)) {
            _tmpSnapshotJson = null;
          } else {
            _tmpSnapshotJson = _stmt.getText(_columnIndexOfSnapshotJson);
          }
          final String _tmpFileName;
          if (_stmt.isNull(_columnIndexOfFileName)) {
            _tmpFileName = null;
          } else {
            _tmpFileName = _stmt.getText(_columnIndexOfFileName);
          }
          final String _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt);
          }
          final String _tmpCreatedBy;
          if (_stmt.isNull(_columnIndexOfCreatedBy)) {
            _tmpCreatedBy = null;
          } else {
            _tmpCreatedBy = _stmt.getText(_columnIndexOfCreatedBy);
          }
          final long _tmpServerId;
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
          final boolean _tmpNeedsSync;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          _tmpNeedsSync = _tmp != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_1 != 0;
          _tmpDocument = new ClientDocument(_tmpDocumentId,_tmpClientId,_tmpDocumentType,_tmpSequenceNumber,_tmpDocumentNumber,_tmpIssueDate,_tmpStatus,_tmpTotalAmount,_tmpSnapshotJson,_tmpFileName,_tmpCreatedAt,_tmpCreatedBy,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
          final ArrayList<RepairRequest> _tmpRequestsCollection;
          final long _tmpKey_1;
          _tmpKey_1 = _stmt.getLong(_columnIndexOfDocumentId);
          _tmpRequestsCollection = _collectionRequests.get(_tmpKey_1);
          _item = new ClientDocumentWithRequests(_tmpDocument,_tmpRequestsCollection);
          _result = _item;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Returns the highest sequenceNumber among documents of the given type, or null when there are
   * none of that type.
   */
  @Override
  public Object getMaxDocumentSequence(final String type,
      final Continuation<? super Integer> $completion) {
    // MAX also counts soft-deleted documents since there is no isDeleted filter. Example:
    // documents of one type numbered 3, 5 and a deleted 6 give 6.
    final String _sql = "SELECT MAX(sequenceNumber) FROM client_documents WHERE documentType = ?";
    return DBUtil.performSuspending(__db, true, false, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null type binds SQL NULL, which never equals anything, so a null argument always
        // yields a null result.
        if (type == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, type);
        }
        final Integer _result;
        // An aggregate without GROUP BY always produces exactly one row, so this step succeeds
        // even with no matching documents; the else branch is a guard that the query shape does
        // not reach.
        if (_stmt.step()) {
          final Integer _tmp;
          // MAX over zero rows is NULL; that case becomes a null Integer, which lets the caller
          // tell no documents of this type from a stored maximum of 0.
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Lists every document with needsSync = 1, soft-deleted ones included, with linked requests,
   * highest sequenceNumber first and documentId DESC for equal numbers.
   */
  @Override
  public Object getPendingDocuments(
      final Continuation<? super List<ClientDocumentWithRequests>> $completion) {
    // Without an isDeleted filter, a document marked deleted but not yet acknowledged stays in
    // this list until its needsSync is cleared.
    final String _sql = "SELECT * FROM client_documents WHERE needsSync = 1 ORDER BY sequenceNumber DESC, documentId DESC";
    return DBUtil.performSuspending(__db, true, true, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        final int _columnIndexOfDocumentId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "documentId");
        final int _columnIndexOfClientId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientId");
        final int _columnIndexOfDocumentType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "documentType");
        final int _columnIndexOfSequenceNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sequenceNumber");
        final int _columnIndexOfDocumentNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "documentNumber");
        final int _columnIndexOfIssueDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "issueDate");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _columnIndexOfTotalAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalAmount");
        final int _columnIndexOfSnapshotJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "snapshotJson");
        final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileName");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfCreatedBy = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdBy");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfNeedsSync = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "needsSync");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final LongSparseArray<ArrayList<RepairRequest>> _collectionRequests = new LongSparseArray<ArrayList<RepairRequest>>();
        // Collects each pending documentId once before the batch request load.
        while (_stmt.step()) {
          final long _tmpKey;
          _tmpKey = _stmt.getLong(_columnIndexOfDocumentId);
          if (!_collectionRequests.containsKey(_tmpKey)) {
            _collectionRequests.put(_tmpKey, new ArrayList<RepairRequest>());
          }
        }
        // This statement has no bound arguments, so the rewind only restarts row reading for the
        // second pass.
        _stmt.reset();
        // Requests are fetched in batches of at most 999 document ids through the link table.
        fetchRepairRequests(__connection, _collectionRequests);
        final List<ClientDocumentWithRequests> _result = new ArrayList<ClientDocumentWithRequests>();
        while (_stmt.step()) {
          final ClientDocumentWithRequests _item;
          final ClientDocument _tmpDocument;
          final long _tmpDocumentId;
          _tmpDocumentId = _stmt.getLong(_columnIndexOfDocumentId);
          final long _tmpClientId;
          _tmpClientId = _stmt.getLong(_columnIndexOfClientId);
          final String _tmpDocumentType;
          if (_stmt.isNull(_columnIndexOfDocumentType)) {
            _tmpDocumentType = null;
          } else {
            _tmpDocumentType = _stmt.getText(_columnIndexOfDocumentType);
          }
          final int _tmpSequenceNumber;
          _tmpSequenceNumber = (int) (_stmt.getLong(_columnIndexOfSequenceNumber));
          final String _tmpDocumentNumber;
          if (_stmt.isNull(_columnIndexOfDocumentNumber)) {
            _tmpDocumentNumber = null;
          } else {
            _tmpDocumentNumber = _stmt.getText(_columnIndexOfDocumentNumber);
          }
          final String _tmpIssueDate;
          if (_stmt.isNull(_columnIndexOfIssueDate)) {
            _tmpIssueDate = null;
          } else {
            _tmpIssueDate = _stmt.getText(_columnIndexOfIssueDate);
          }
          final String _tmpStatus;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null;
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus);
          }
          final double _tmpTotalAmount;
          _tmpTotalAmount = _stmt.getDouble(_columnIndexOfTotalAmount);
          final String _tmpSnapshotJson;
          if (_stmt.isNull(_columnIndexOfSnapshotJson)) {
            _tmpSnapshotJson = null;
          } else {
            _tmpSnapshotJson = _stmt.getText(_columnIndexOfSnapshotJson);
          }
          final String _tmpFileName;
          if (_stmt.isNull(_columnIndexOfFileName)) {
            _tmpFileName = null;
          } else {
            _tmpFileName = _stmt.getText(_columnIndexOfFileName);
          }
          final String _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt);
          }
          final String _tmpCreatedBy;
          if (_stmt.isNull(_columnIndexOfCreatedBy)) {
            _tmpCreatedBy = null;
          } else {
            _tmpCreatedBy = _stmt.getText(_columnIndexOfCreatedBy);
          }
          final long _tmpServerId;
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
          final boolean _tmpNeedsSync;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          _tmpNeedsSync = _tmp != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_1 != 0;
          _tmpDocument = new ClientDocument(_tmpDocumentId,_tmpClientId,_tmpDocumentType,_tmpSequenceNumber,_tmpDocumentNumber,_tmpIssueDate,_tmpStatus,_tmpTotalAmount,_tmpSnapshotJson,_tmpFileName,_tmpCreatedAt,_tmpCreatedBy,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
          final ArrayList<RepairRequest> _tmpRequestsCollection;
          final long _tmpKey_1;
          _tmpKey_1 = _stmt.getLong(_columnIndexOfDocumentId);
          _tmpRequestsCollection = _collectionRequests.get(_tmpKey_1);
          _item = new ClientDocumentWithRequests(_tmpDocument,_tmpRequestsCollection);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Looks up a document by serverId and returns the bare record without linked requests, in a
   * single statement with no transaction.
   */
  @Override
  public Object getDocumentByServerId(final long serverId,
      final Continuation<? super ClientDocument> $completion) {
    // Soft-deleted documents match as well, and when several rows share a serverId LIMIT 1 picks
    // one without a defined order.
    final String _sql = "SELECT * FROM client_documents WHERE serverId = ? LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, serverId);
        final int _columnIndexOfDocumentId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "documentId");
        final int _columnIndexOfClientId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientId");
        final int _columnIndexOfDocumentType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "documentType");
        final int _columnIndexOfSequenceNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sequenceNumber");
        final int _columnIndexOfDocumentNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "documentNumber");
        final int _columnIndexOfIssueDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "issueDate");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _columnIndexOfTotalAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalAmount");
        final int _columnIndexOfSnapshotJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "snapshotJson");
        final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileName");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfCreatedBy = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdBy");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfNeedsSync = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "needsSync");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final ClientDocument _result;
        // A missing serverId resolves to null rather than throwing.
        if (_stmt.step()) {
          final long _tmpDocumentId;
          _tmpDocumentId = _stmt.getLong(_columnIndexOfDocumentId);
          final long _tmpClientId;
          _tmpClientId = _stmt.getLong(_columnIndexOfClientId);
          final String _tmpDocumentType;
          if (_stmt.isNull(_columnIndexOfDocumentType)) {
            _tmpDocumentType = null;
          } else {
            _tmpDocumentType = _stmt.getText(_columnIndexOfDocumentType);
          }
          final int _tmpSequenceNumber;
          _tmpSequenceNumber = (int) (_stmt.getLong(_columnIndexOfSequenceNumber));
          final String _tmpDocumentNumber;
          if (_stmt.isNull(_columnIndexOfDocumentNumber)) {
            _tmpDocumentNumber = null;
          } else {
            _tmpDocumentNumber = _stmt.getText(_columnIndexOfDocumentNumber);
          }
          final String _tmpIssueDate;
          if (_stmt.isNull(_columnIndexOfIssueDate)) {
            _tmpIssueDate = null;
          } else {
            _tmpIssueDate = _stmt.getText(_columnIndexOfIssueDate);
          }
          final String _tmpStatus;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null;
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus);
          }
          final double _tmpTotalAmount;
          _tmpTotalAmount = _stmt.getDouble(_columnIndexOfTotalAmount);
          final String _tmpSnapshotJson;
          if (_stmt.isNull(_columnIndexOfSnapshotJson)) {
            _tmpSnapshotJson = null;
          } else {
            _tmpSnapshotJson = _stmt.getText(_columnIndexOfSnapshotJson);
          }
          final String _tmpFileName;
          if (_stmt.isNull(_columnIndexOfFileName)) {
            _tmpFileName = null;
          } else {
            _tmpFileName = _stmt.getText(_columnIndexOfFileName);
          }
          final String _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt);
          }
          final String _tmpCreatedBy;
          if (_stmt.isNull(_columnIndexOfCreatedBy)) {
            _tmpCreatedBy = null;
          } else {
            _tmpCreatedBy = _stmt.getText(_columnIndexOfCreatedBy);
          }
          final long _tmpServerId;
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
          final boolean _tmpNeedsSync;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          _tmpNeedsSync = _tmp != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_1 != 0;
          _result = new ClientDocument(_tmpDocumentId,_tmpClientId,_tmpDocumentType,_tmpSequenceNumber,_tmpDocumentNumber,_tmpIssueDate,_tmpStatus,_tmpTotalAmount,_tmpSnapshotJson,_tmpFileName,_tmpCreatedAt,_tmpCreatedBy,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Soft-deletes every payment whose sourceKey matches and sets needsSync = 1 so
   * getPendingPayments returns them; the allocation rows stay in place.
   */
  @Override
  public Object markImportedPaymentDeleted(final String sourceKey,
      final Continuation<? super Unit> $completion) {
    // Several rows sharing the key are all marked; a null sourceKey binds NULL and matches
    // nothing, so nothing changes.
    final String _sql = "UPDATE payment_records SET isDeleted = 1, needsSync = 1 WHERE sourceKey = ?";
    return DBUtil.performSuspending(__db, false, true, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (sourceKey == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, sourceKey);
        }
        // A single step runs the UPDATE; no row count is returned, so a key that matched nothing
        // looks the same to the caller as one that matched.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Removes every allocation row of the given payment; a payment with no allocations just leads to
   * zero deleted rows.
   */
  @Override
  protected Object deleteAllocationsInternal(final long paymentId,
      final Continuation<? super Unit> $completion) {
    // Only payment_allocations is touched; the payment row itself is left as it is.
    final String _sql = "DELETE FROM payment_allocations WHERE paymentId = ?";
    return DBUtil.performSuspending(__db, false, true, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, paymentId);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Soft-deletes one payment: the observe queries and observeRequestPaymentTotals stop showing it,
   * and needsSync = 1 puts it in getPendingPayments.
   */
  @Override
  public Object markPaymentDeleted(final long paymentId,
      final Continuation<? super Unit> $completion) {
    // Allocation rows are not removed; the totals query ignores them because its join keeps only
    // payments with isDeleted = 0.
    final String _sql = "UPDATE payment_records SET isDeleted = 1, needsSync = 1 WHERE paymentId = ?";
    return DBUtil.performSuspending(__db, false, true, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, paymentId);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Records the server id for a payment and clears needsSync in one statement, so the row leaves
   * getPendingPayments and can afterwards be found by getPaymentByServerId.
   */
  @Override
  public Object markPaymentSynced(final long paymentId, final long serverId,
      final Continuation<? super Unit> $completion) {
    final String _sql = "UPDATE payment_records SET serverId = ?, needsSync = 0 WHERE paymentId = ?";
    return DBUtil.performSuspending(__db, false, true, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Arguments are bound in placeholder order: serverId fills the SET clause at position 1,
        // paymentId the WHERE clause at position 2.
        _stmt.bindLong(_argIndex, serverId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, paymentId);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Runs as a write inside a transaction; the statement object gets the arguments with paymentId
   * moved to the end, the same order in which applyPaymentServerAckOn takes them.
   */
  @Override
  public Object applyPaymentServerAck(final long paymentId, final long serverId,
      final double amount, final String paidAt, final String method, final String note,
      final String source, final String sourceKey, final String createdBy, final boolean isDeleted,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, new ApplyPaymentServerAckStatement(serverId,
        amount, paidAt, method, note, source, sourceKey, createdBy, isDeleted, paymentId), $completion);
  }

  /**
   * Overwrites the listed fields of one payment on the connection it is given; it opens no
   * transaction of its own and leaves paymentId, clientId and createdAt unchanged.
   */
  static Object applyPaymentServerAckOn(final long serverId, final double amount,
      final String paidAt, final String method, final String note, final String source,
      final String sourceKey, final String createdBy, final boolean isDeleted, final long paymentId,
      final SQLiteConnection __connection) {
    // needsSync is set to the literal 0 in every case, so applying an acknowledgement always takes
    // the row out of the pending list, whatever the other values are.
    final String _sql = "\n"
            + "        UPDATE payment_records SET\n"
            + "            serverId = ?,\n"
            + "            amount = ?,\n"
            + "            paidAt = ?,\n"
            + "            method = ?,\n"
            + "            note = ?,\n"
            + "            source = ?,\n"
            + "            sourceKey = ?,\n"
            + "            createdBy = ?,\n"
            + "            needsSync = 0,\n"
            + "            isDeleted = ?\n"
            + "        WHERE paymentId = ?\n"
            + "    ";
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        // Positions 1 to 8 follow the SET list; each nullable text argument binds NULL when null,
        // so the stored value is cleared rather than kept.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, serverId);
        _argIndex = 2;
        _stmt.bindDouble(_argIndex, amount);
        _argIndex = 3;
        if (paidAt == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, paidAt);
        }
        _argIndex = 4;
        if (method == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, method);
        }
        _argIndex = 5;
        if (note == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, note);
        }
        _argIndex = 6;
        if (source == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, source);
        }
        _argIndex = 7;
        if (sourceKey == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, sourceKey);
        }
        _argIndex = 8;
        if (createdBy == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, createdBy);
        }
        _argIndex = 9;
        // isDeleted is bound as 1 or 0 at position 9; passing false clears a local soft-delete
        // flag on that row.
        final int _tmp = isDeleted ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 10;
        // paymentId goes last because it fills the WHERE placeholder after the nine SET
        // placeholders; an id with no row changes nothing.
        _stmt.bindLong(_argIndex, paymentId);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
  }

  /**
   * Clears only needsSync; unlike markPaymentSynced it leaves serverId as it is.
   */
  @Override
  public Object markPaymentSyncComplete(final long paymentId,
      final Continuation<? super Unit> $completion) {
    final String _sql = "UPDATE payment_records SET needsSync = 0 WHERE paymentId = ?";
    return DBUtil.performSuspending(__db, false, true, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, paymentId);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Physically removes the payment row; this statement touches only payment_records and deletes no
   * allocation rows itself.
   */
  @Override
  public Object hardDeletePayment(final long paymentId,
      final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM payment_records WHERE paymentId = ?";
    return DBUtil.performSuspending(__db, false, true, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, paymentId);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Soft-deletes the local copy of a payment by serverId and sets needsSync = 0, so the deletion
   * is not queued back as a pending change; an unknown serverId changes nothing.
   */
  @Override
  public Object applyRemotePaymentDeletion(final long serverId,
      final Continuation<? super Unit> $completion) {
    final String _sql = "UPDATE payment_records SET isDeleted = 1, needsSync = 0 WHERE serverId = ?";
    return DBUtil.performSuspending(__db, false, true, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, serverId);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Sets the file name of one document; needsSync is left as it is, so this change alone does not
   * add the document to getPendingDocuments.
   */
  @Override
  public Object updateDocumentFileName(final long documentId, final String fileName,
      final Continuation<? super Unit> $completion) {
    final String _sql = "UPDATE client_documents SET fileName = ? WHERE documentId = ?";
    return DBUtil.performSuspending(__db, false, true, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null fileName binds NULL and clears the stored name.
        if (fileName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, fileName);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, documentId);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Sets the status and marks the document for sync in one statement, so the change shows up in
   * getPendingDocuments.
   */
  @Override
  public Object updateDocumentStatus(final long documentId, final String status,
      final Continuation<? super Unit> $completion) {
    final String _sql = "UPDATE client_documents SET status = ?, needsSync = 1 WHERE documentId = ?";
    return DBUtil.performSuspending(__db, false, true, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null status binds NULL; the status = 'CANCELLED' check in markCancelledDocumentDeleted
        // will not match such a row.
        if (status == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, status);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, documentId);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Clears needsSync for one document and changes nothing else.
   */
  @Override
  public Object markDocumentSyncComplete(final long documentId,
      final Continuation<? super Unit> $completion) {
    final String _sql = "UPDATE client_documents SET needsSync = 0 WHERE documentId = ?";
    return DBUtil.performSuspending(__db, false, true, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, documentId);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Physically removes one document row; this statement touches only client_documents and leaves
   * its link rows in place.
   */
  @Override
  public Object hardDeleteDocument(final long documentId,
      final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM client_documents WHERE documentId = ?";
    return DBUtil.performSuspending(__db, false, true, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, documentId);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Overwrites the fields listed in the SQL for one document and clears needsSync; clientId,
   * documentType, issueDate, totalAmount, createdAt and createdBy are left unchanged.
   */
  @Override
  public Object applyDocumentServerAck(final long documentId, final long serverId,
      final int sequenceNumber, final String documentNumber, final String snapshotJson,
      final String status, final String fileName, final boolean isDeleted,
      final Continuation<? super Unit> $completion) {
    final String _sql = "\n"
            + "        UPDATE client_documents SET\n"
            + "            serverId = ?,\n"
            + "            sequenceNumber = ?,\n"
            + "            documentNumber = ?,\n"
            + "            snapshotJson = ?,\n"
            + "            status = ?,\n"
            + "            fileName = ?,\n"
            + "            needsSync = 0,\n"
            + "            isDeleted = ?\n"
            + "        WHERE documentId = ?\n"
            + "    ";
    return DBUtil.performSuspending(__db, false, true, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        // Arguments are bound in placeholder order: six SET values, then isDeleted at 7 and
        // documentId for the WHERE clause at 8.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, serverId);
        _argIndex = 2;
        // The int sequenceNumber is widened to a long for binding, the same way the document
        // adapters bind it.
        _stmt.bindLong(_argIndex, sequenceNumber);
        _argIndex = 3;
        // Each nullable text argument binds NULL when null, clearing that column instead of
        // keeping its stored value.
        if (documentNumber == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, documentNumber);
        }
        _argIndex = 4;
        if (snapshotJson == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, snapshotJson);
        }
        _argIndex = 5;
        if (status == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, status);
        }
        _argIndex = 6;
        if (fileName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, fileName);
        }
        _argIndex = 7;
        // isDeleted becomes 1 or 0; false clears a local soft-delete flag on the row.
        final int _tmp = isDeleted ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 8;
        _stmt.bindLong(_argIndex, documentId);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Soft-deletes the local copy of a document by serverId and sets needsSync = 0, so the deletion
   * is not sent back as pending work; an unknown serverId changes nothing.
   */
  @Override
  public Object applyRemoteDocumentDeletion(final long serverId,
      final Continuation<? super Unit> $completion) {
    final String _sql = "UPDATE client_documents SET isDeleted = 1, needsSync = 0 WHERE serverId = ?";
    return DBUtil.performSuspending(__db, false, true, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, serverId);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Removes every link row of one document; a document with no links leads to zero deleted rows.
   */
  @Override
  protected Object deleteDocumentLinksInternal(final long documentId,
      final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM client_document_requests WHERE documentId = ?";
    return DBUtil.performSuspending(__db, false, true, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, documentId);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Soft-deletes one document only when its status is CANCELLED, queues it for sync, and resolves
   * to the number of rows changed.
   */
  @Override
  public Object markCancelledDocumentDeleted(final long documentId,
      final Continuation<? super Integer> $completion) {
    // The status test is part of the WHERE clause, so checking and marking happen in one statement
    // with no window for the status to change between them.
    final String _sql = "\n"
            + "        UPDATE client_documents\n"
            + "        SET isDeleted = 1, needsSync = 1\n"
            + "        WHERE documentId = ? AND status = 'CANCELLED'\n"
            + "    ";
    return DBUtil.performSuspending(__db, false, true, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, documentId);
        // One step runs the UPDATE; the change count read next belongs to this statement.
        _stmt.step();
        // Returns the changed-row count the connection reports right after the UPDATE: 1 when the
        // document exists and is CANCELLED, 0 when the id is unknown or the status differs, which
        // lets the caller tell whether the delete took place.
        return SQLiteConnectionUtil.getTotalChangedRows(__connection);
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Returns an empty list; the Converters instance this class uses is created directly in its
   * field.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Appends allocation rows to the list of each payment id in the map, in place; rows whose
   * paymentId is not a key are skipped, and the keys themselves are never changed.
   */
  private void fetchPaymentAllocations(@NonNull final SQLiteConnection _connection,
      @NonNull final LongSparseArray<ArrayList<PaymentAllocation>> _map) {
    // With no keys there is nothing to look up, and an IN () list with no placeholders is not
    // valid SQL, so the method returns before preparing anything.
    if (_map.isEmpty()) {
      return;
    }
    // Large key sets are split into chunks to stay under SQLite's bind-argument limit.
    if (_map.size() > 999) {
      // Example: 2,500 keys are processed as batches of 999, 999 and 502, each a recursive call
      // under the limit, and each batch fills the same list objects the caller holds.
      RelationUtil.recursiveFetchLongSparseArray(_map, true, (map) -> {
        fetchPaymentAllocations(_connection, map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = new StringBuilder();
    // Only the three allocation columns are selected, in a fixed order, so their positions are
    // known as 0, 1 and 2 without looking them up by name.
    _stringBuilder.append("SELECT `paymentId`,`requestId`,`amount` FROM `payment_allocations` WHERE `paymentId` IN (");
    final int _inputSize = _map.size();
    // Appends one placeholder per key, comma separated; for three keys the SQL ends in IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    int _argIndex = 1;
    // Keys are bound in the map's index order to positions 1 through n, one per placeholder.
    for (int _cursorIndex = 0; _cursorIndex < _map.size(); _cursorIndex++) {
      long _item = _map.keyAt(_cursorIndex);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    try {
      // Guard: if the result has no paymentId column there is no way to match rows to lists, so
      // nothing is added and the statement is still closed in the finally.
      final int _itemKeyIndex = SQLiteStatementUtil.getColumnIndex(_stmt, "paymentId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfPaymentId = 0;
      final int _cursorIndexOfRequestId = 1;
      final int _cursorIndexOfAmount = 2;
      while (_stmt.step()) {
        // Each result row is routed to the list of its own paymentId; the null check skips a row
        // whose id is not a key.
        final ArrayList<PaymentAllocation> _tmpRelation = _map.get(_stmt.getLong(_itemKeyIndex));
        if (_tmpRelation != null) {
          final PaymentAllocation _item_1;
          final long _tmpPaymentId;
          _tmpPaymentId = _stmt.getLong(_cursorIndexOfPaymentId);
          final long _tmpRequestId;
          _tmpRequestId = _stmt.getLong(_cursorIndexOfRequestId);
          final double _tmpAmount;
          _tmpAmount = _stmt.getDouble(_cursorIndexOfAmount);
          // A new PaymentAllocation is built from the three fixed positions and appended, so the
          // lists follow the order in which the query returns rows.
          _item_1 = new PaymentAllocation(_tmpPaymentId,_tmpRequestId,_tmpAmount);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _stmt.close();
    }
  }

  /**
   * Appends linked RepairRequest rows to the list of each document id in the map, reading through
   * the link table; a document with no links keeps its empty list.
   */
  private void fetchRepairRequests(@NonNull final SQLiteConnection _connection,
      @NonNull final LongSparseArray<ArrayList<RepairRequest>> _map) {
    // No keys means no query, since an IN () list with no placeholders is not valid SQL.
    if (_map.isEmpty()) {
      return;
    }
    // Large key sets are split into chunks to stay under SQLite's bind-argument limit.
    if (_map.size() > 999) {
      // Same batching as the allocation fetch: more than 999 document ids are processed in batches
      // of at most 999, each recursive call filling the caller's lists.
      RelationUtil.recursiveFetchLongSparseArray(_map, true, (map) -> {
        fetchRepairRequests(_connection, map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = new StringBuilder();
    // Joins the link table to repair_requests and selects all 47 request columns at fixed
    // positions 0 to 46, followed by the document id. A request linked to two documents in the map
    // comes back twice, once per link, and is added to both lists as separate objects.
    _stringBuilder.append("SELECT `repair_requests`.`requestId` AS `requestId`,`repair_requests`.`clientId` AS `clientId`,`repair_requests`.`carMake` AS `carMake`,`repair_requests`.`clientVehicleId` AS `clientVehicleId`,`repair_requests`.`vehicleCatalogEntryId` AS `vehicleCatalogEntryId`,`repair_requests`.`vehicleMake` AS `vehicleMake`,`repair_requests`.`vehicleModel` AS `vehicleModel`,`repair_requests`.`vehicleYear` AS `vehicleYear`,`repair_requests`.`vehicleBodyType` AS `vehicleBodyType`,`repair_requests`.`vehicleDisplayName` AS `vehicleDisplayName`,`repair_requests`.`damageDescription` AS `damageDescription`,`repair_requests`.`scheduledDate` AS `scheduledDate`,`repair_requests`.`scheduledTimeSlot` AS `scheduledTimeSlot`,`repair_requests`.`scheduledStartAt` AS `scheduledStartAt`,`repair_requests`.`scheduledEndAt` AS `scheduledEndAt`,`repair_requests`.`plannedDurationMinutes` AS `plannedDurationMinutes`,`repair_requests`.`status` AS `status`,`repair_requests`.`estimatedCost` AS `estimatedCost`,`repair_requests`.`actualCost` AS `actualCost`,`repair_requests`.`prepaymentAmount` AS `prepaymentAmount`,`repair_requests`.`prepaymentDate` AS `prepaymentDate`,`repair_requests`.`prepaymentMethod` AS `prepaymentMethod`,`repair_requests`.`prepaymentNote` AS `prepaymentNote`,`repair_requests`.`hailMatrixAppliedTotal` AS `hailMatrixAppliedTotal`,`repair_requests`.`pricingMode` AS `pricingMode`,`repair_requests`.`hourlyRateRub` AS `hourlyRateRub`,`repair_requests`.`workStartedAt` AS `workStartedAt`,`repair_requests`.`workCompletedAt` AS `workCompletedAt`,`repair_requests`.`workDurationMinutes` AS `workDurationMinutes`,`repair_requests`.`hourlyAmount` AS `hourlyAmount`,`repair_requests`.`createdAt` AS `createdAt`,`repair_requests`.`completedAt` AS `completedAt`,`repair_requests`.`source` AS `source`,`repair_requests`.`serviceTypeCode` AS `serviceTypeCode`,`repair_requests`.`serviceTypeName` AS `serviceTypeName`,`repair_requests`.`estimateMethod` AS `estimateMethod`,`repair_requests`.`workItemsVersion` AS `workItemsVersion`,`repair_requests`.`selectedZoneIds` AS `selectedZoneIds`,`repair_requests`.`bodyType` AS `bodyType`,`repair_requests`.`requestNumber` AS `requestNumber`,`repair_requests`.`draftNumber` AS `draftNumber`,`repair_requests`.`draftConvertedAt` AS `draftConvertedAt`,`repair_requests`.`assignedTo` AS `assignedTo`,`repair_requests`.`assignedToName` AS `assignedToName`,`repair_requests`.`serverId` AS `serverId`,`repair_requests`.`needsSync` AS `needsSync`,`repair_requests`.`isDeleted` AS `isDeleted`,_junction.`documentId` FROM `client_document_requests` AS _junction INNER JOIN `repair_requests` ON (_junction.`requestId` = `repair_requests`.`requestId`) WHERE _junction.`documentId` IN (");
    final int _inputSize = _map.size();
    // One placeholder per document id; the key count at this point never exceeds 999 because of
    // the batching above.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    int _argIndex = 1;
    // Document ids are bound in map index order to positions 1 through n.
    for (int _cursorIndex = 0; _cursorIndex < _map.size(); _cursorIndex++) {
      long _item = _map.keyAt(_cursorIndex);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    try {
      // Last selected column: _junction.documentId
      final int _itemKeyIndex = 47;
      while (_stmt.step()) {
        // The document id at the last position decides which list the request belongs to; ids not
        // in the map are skipped.
        final ArrayList<RepairRequest> _tmpRelation = _map.get(_stmt.getLong(_itemKeyIndex));
        if (_tmpRelation != null) {
          final RepairRequest _item_1;
          final long _tmpRequestId;
          // Every column is read by its fixed position in the SELECT list, so adding, removing or
          // reordering a selected column shifts every index below it and the document id position.
          _tmpRequestId = _stmt.getLong(0);
          final long _tmpClientId;
          _tmpClientId = _stmt.getLong(1);
          final String _tmpCarMake;
          if (_stmt.isNull(2)) {
            _tmpCarMake = null;
          } else {
            _tmpCarMake = _stmt.getText(2);
          }
          final Long _tmpClientVehicleId;
          // Nullable numeric columns are read into boxed Long, Integer or Double values, so NULL
          // stays null instead of turning into 0.
          if (_stmt.isNull(3)) {
            _tmpClientVehicleId = null;
          } else {
            _tmpClientVehicleId = _stmt.getLong(3);
          }
          final Long _tmpVehicleCatalogEntryId;
          if (_stmt.isNull(4)) {
            _tmpVehicleCatalogEntryId = null;
          } else {
            _tmpVehicleCatalogEntryId = _stmt.getLong(4);
          }
          final String _tmpVehicleMake;
          if (_stmt.isNull(5)) {
            _tmpVehicleMake = null;
          } else {
            _tmpVehicleMake = _stmt.getText(5);
          }
          final String _tmpVehicleModel;
          if (_stmt.isNull(6)) {
            _tmpVehicleModel = null;
          } else {
            _tmpVehicleModel = _stmt.getText(6);
          }
          final Integer _tmpVehicleYear;
          if (_stmt.isNull(7)) {
            _tmpVehicleYear = null;
          } else {
            _tmpVehicleYear = (int) (_stmt.getLong(7));
          }
          final String _tmpVehicleBodyType;
          if (_stmt.isNull(8)) {
            _tmpVehicleBodyType = null;
          } else {
            _tmpVehicleBodyType = _stmt.getText(8);
          }
          final String _tmpVehicleDisplayName;
          if (_stmt.isNull(9)) {
            _tmpVehicleDisplayName = null;
          } else {
            _tmpVehicleDisplayName = _stmt.getText(9);
          }
          final String _tmpDamageDescription;
          if (_stmt.isNull(10)) {
            _tmpDamageDescription = null;
          } else {
            _tmpDamageDescription = _stmt.getText(10);
          }
          final String _tmpScheduledDate;
          if (_stmt.isNull(11)) {
            _tmpScheduledDate = null;
          } else {
            _tmpScheduledDate = _stmt.getText(11);
          }
          final String _tmpScheduledTimeSlot;
          if (_stmt.isNull(12)) {
            _tmpScheduledTimeSlot = null;
          } else {
            _tmpScheduledTimeSlot = _stmt.getText(12);
          }
          final String _tmpScheduledStartAt;
          if (_stmt.isNull(13)) {
            _tmpScheduledStartAt = null;
          } else {
            _tmpScheduledStartAt = _stmt.getText(13);
          }
          final String _tmpScheduledEndAt;
          if (_stmt.isNull(14)) {
            _tmpScheduledEndAt = null;
          } else {
            _tmpScheduledEndAt = _stmt.getText(14);
          }
          final int _tmpPlannedDurationMinutes;
          // Non-null int columns are read as long and narrowed to int; a NULL stored here reads as
          // 0 rather than null.
          _tmpPlannedDurationMinutes = (int) (_stmt.getLong(15));
          final RequestStatus _tmpStatus;
          final String _tmp;
          if (_stmt.isNull(16)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(16);
          }
          // Status text, possibly null, is turned into a RequestStatus by the converter; how
          // unknown or null text is handled is up to Converters.
          _tmpStatus = __converters.toRequestStatus(_tmp);
          final double _tmpEstimatedCost;
          // estimatedCost is read as a primitive double, so a NULL reads as 0.0, while actualCost
          // below keeps NULL as null.
          _tmpEstimatedCost = _stmt.getDouble(17);
          final Double _tmpActualCost;
          if (_stmt.isNull(18)) {
            _tmpActualCost = null;
          } else {
            _tmpActualCost = _stmt.getDouble(18);
          }
          final double _tmpPrepaymentAmount;
          _tmpPrepaymentAmount = _stmt.getDouble(19);
          final String _tmpPrepaymentDate;
          if (_stmt.isNull(20)) {
            _tmpPrepaymentDate = null;
          } else {
            _tmpPrepaymentDate = _stmt.getText(20);
          }
          final String _tmpPrepaymentMethod;
          if (_stmt.isNull(21)) {
            _tmpPrepaymentMethod = null;
          } else {
            _tmpPrepaymentMethod = _stmt.getText(21);
          }
          final String _tmpPrepaymentNote;
          if (_stmt.isNull(22)) {
            _tmpPrepaymentNote = null;
          } else {
            _tmpPrepaymentNote = _stmt.getText(22);
          }
          final double _tmpHailMatrixAppliedTotal;
          _tmpHailMatrixAppliedTotal = _stmt.getDouble(23);
          final String _tmpPricingMode;
          if (_stmt.isNull(24)) {
            _tmpPricingMode = null;
          } else {
            _tmpPricingMode = _stmt.getText(24);
          }
          final double _tmpHourlyRateRub;
          _tmpHourlyRateRub = _stmt.getDouble(25);
          final String _tmpWorkStartedAt;
          if (_stmt.isNull(26)) {
            _tmpWorkStartedAt = null;
          } else {
            _tmpWorkStartedAt = _stmt.getText(26);
          }
          final String _tmpWorkCompletedAt;
          if (_stmt.isNull(27)) {
            _tmpWorkCompletedAt = null;
          } else {
            _tmpWorkCompletedAt = _stmt.getText(27);
          }
          final int _tmpWorkDurationMinutes;
          _tmpWorkDurationMinutes = (int) (_stmt.getLong(28));
          final double _tmpHourlyAmount;
          _tmpHourlyAmount = _stmt.getDouble(29);
          final String _tmpCreatedAt;
          if (_stmt.isNull(30)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getText(30);
          }
          final String _tmpCompletedAt;
          if (_stmt.isNull(31)) {
            _tmpCompletedAt = null;
          } else {
            _tmpCompletedAt = _stmt.getText(31);
          }
          final String _tmpSource;
          if (_stmt.isNull(32)) {
            _tmpSource = null;
          } else {
            _tmpSource = _stmt.getText(32);
          }
          final String _tmpServiceTypeCode;
          if (_stmt.isNull(33)) {
            _tmpServiceTypeCode = null;
          } else {
            _tmpServiceTypeCode = _stmt.getText(33);
          }
          final String _tmpServiceTypeName;
          if (_stmt.isNull(34)) {
            _tmpServiceTypeName = null;
          } else {
            _tmpServiceTypeName = _stmt.getText(34);
          }
          final String _tmpEstimateMethod;
          if (_stmt.isNull(35)) {
            _tmpEstimateMethod = null;
          } else {
            _tmpEstimateMethod = _stmt.getText(35);
          }
          final long _tmpWorkItemsVersion;
          _tmpWorkItemsVersion = _stmt.getLong(36);
          final String _tmpSelectedZoneIds;
          if (_stmt.isNull(37)) {
            _tmpSelectedZoneIds = null;
          } else {
            _tmpSelectedZoneIds = _stmt.getText(37);
          }
          final String _tmpBodyType;
          if (_stmt.isNull(38)) {
            _tmpBodyType = null;
          } else {
            _tmpBodyType = _stmt.getText(38);
          }
          final int _tmpRequestNumber;
          _tmpRequestNumber = (int) (_stmt.getLong(39));
          final int _tmpDraftNumber;
          _tmpDraftNumber = (int) (_stmt.getLong(40));
          final String _tmpDraftConvertedAt;
          if (_stmt.isNull(41)) {
            _tmpDraftConvertedAt = null;
          } else {
            _tmpDraftConvertedAt = _stmt.getText(41);
          }
          final String _tmpAssignedTo;
          if (_stmt.isNull(42)) {
            _tmpAssignedTo = null;
          } else {
            _tmpAssignedTo = _stmt.getText(42);
          }
          final String _tmpAssignedToName;
          if (_stmt.isNull(43)) {
            _tmpAssignedToName = null;
          } else {
            _tmpAssignedToName = _stmt.getText(43);
          }
          final long _tmpServerId;
          _tmpServerId = _stmt.getLong(44);
          final boolean _tmpNeedsSync;
          final int _tmp_1;
          // The two trailing flags are narrowed to int and compared with 0, so any nonzero value
          // means true.
          _tmp_1 = (int) (_stmt.getLong(45));
          _tmpNeedsSync = _tmp_1 != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(46));
          _tmpIsDeleted = _tmp_2 != 0;
          // The RequestStatus from the converter goes into the status slot, and all other values
          // are passed in SELECT order to the RepairRequest constructor.
          _item_1 = new RepairRequest(_tmpRequestId,_tmpClientId,_tmpCarMake,_tmpClientVehicleId,_tmpVehicleCatalogEntryId,_tmpVehicleMake,_tmpVehicleModel,_tmpVehicleYear,_tmpVehicleBodyType,_tmpVehicleDisplayName,_tmpDamageDescription,_tmpScheduledDate,_tmpScheduledTimeSlot,_tmpScheduledStartAt,_tmpScheduledEndAt,_tmpPlannedDurationMinutes,_tmpStatus,_tmpEstimatedCost,_tmpActualCost,_tmpPrepaymentAmount,_tmpPrepaymentDate,_tmpPrepaymentMethod,_tmpPrepaymentNote,_tmpHailMatrixAppliedTotal,_tmpPricingMode,_tmpHourlyRateRub,_tmpWorkStartedAt,_tmpWorkCompletedAt,_tmpWorkDurationMinutes,_tmpHourlyAmount,_tmpCreatedAt,_tmpCompletedAt,_tmpSource,_tmpServiceTypeCode,_tmpServiceTypeName,_tmpEstimateMethod,_tmpWorkItemsVersion,_tmpSelectedZoneIds,_tmpBodyType,_tmpRequestNumber,_tmpDraftNumber,_tmpDraftConvertedAt,_tmpAssignedTo,_tmpAssignedToName,_tmpServerId,_tmpNeedsSync,_tmpIsDeleted);
          // The request is appended to the document's list in the order the join returns rows,
          // since the query has no ORDER BY.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _stmt.close();
    }
  }
}
