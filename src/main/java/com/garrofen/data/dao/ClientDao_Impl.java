/*
 * Implements client storage and lookup on a Room database, mapping each Client object to a row of
 * the `clients` table across the sixteen columns this code reads and writes. Whole-entity writes
 * go through four statement adapters built once in the constructor: insert-or-replace, delete by
 * clientId, update by clientId, and an upsert that inserts and falls back to an update.
 * DBUtil.performSuspending runs each write inside a write transaction and resumes the caller when
 * it finishes. Reads either run once as suspending queries or are returned as Flows that FlowUtil
 * re-runs whenever the `clients` table changes. Sync bookkeeping uses the serverId and needsSync
 * columns: getPendingSync finds flagged rows, the two markSynced methods clear the flag with their
 * own UPDATE statements, and getLocalIdByServerId maps a server id back to the local key.
 */
package com.garrofen.data.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.EntityUpsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.garrofen.data.entity.Client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * All state is final and set in the constructor. Every call made through ClientDao reuses the same
 * database handle and the same four adapters, and nothing is cached between calls.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ClientDao_Impl implements ClientDao {
  // Database that every method gets its connection from. The Flow queries also register with it
  // for change notifications on the `clients` table, so any write through this database, including
  // markSynced, triggers a fresh emission.
  private final RoomDatabase __db;

  // Insert-or-replace statement used by insertClient. It returns the row id of the stored row,
  // which becomes the local client key.
  private final EntityInsertAdapter<Client> __insertAdapterOfClient;

  // Delete statement keyed only on clientId and used by deleteClient. Every other field of the
  // Client passed in is ignored, so a stale copy of the entity still deletes the row.
  private final EntityDeleteOrUpdateAdapter<Client> __deleteAdapterOfClient;

  // UPDATE OR ABORT statement used by updateClient. It rewrites all sixteen columns of the row
  // whose clientId matches the entity's clientId.
  private final EntityDeleteOrUpdateAdapter<Client> __updateAdapterOfClient;

  // Pairs a plain INSERT with a plain UPDATE for upsertAll. The update half runs only for an
  // entity whose insert fails on a unique constraint.
  private final EntityUpsertAdapter<Client> __upsertAdapterOfClient;

  public ClientDao_Impl(@NonNull RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfClient = new EntityInsertAdapter<Client>() {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) stores NULL when clientId is 0, so a new Client built with id 0 gets a key
        // chosen by SQLite (assuming clientId is the integer primary key), while a non-zero id is
        // stored as given. Because of OR REPLACE, inserting a Client with clientId 7 when row 7
        // already exists deletes the old row and writes the new values instead of raising an
        // error.
        return "INSERT OR REPLACE INTO `clients` (`clientId`,`fullName`,`phoneNumber`,`carMake`,`createdAt`,`serverId`,`needsSync`,`clientType`,`contactPerson`,`email`,`inn`,`kpp`,`ogrn`,`legalAddress`,`actualAddress`,`bankDetails`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull SQLiteStatement statement, @NonNull Client entity) {
        // Placeholder numbers follow the column list in the query text, one to sixteen. Changing
        // the order on one side without the other puts values into the wrong columns without any
        // error.
        statement.bindLong(1, entity.getClientId());
        // Each nullable text field binds SQL NULL rather than text. A missing value is then read
        // back as null, because the read paths call isNull before getText.
        if (entity.getFullName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getFullName());
        }
        if (entity.getPhoneNumber() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getPhoneNumber());
        }
        if (entity.getCarMake() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getCarMake());
        }
        // createdAt is stored as text exactly as the entity holds it. Nothing here parses or
        // normalises it.
        if (entity.getCreatedAt() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getCreatedAt());
        }
        // serverId is a primitive long, so it is always bound as a number and is never NULL in
        // rows written by this adapter.
        statement.bindLong(6, entity.getServerId());
        // The boolean is stored as 1 or 0. getPendingSync filters on exactly 1, so this mapping
        // has to stay in step with that query.
        final int _tmp = entity.getNeedsSync() ? 1 : 0;
        statement.bindLong(7, _tmp);
        if (entity.getClientType() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getClientType());
        }
        if (entity.getContactPerson() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getContactPerson());
        }
        if (entity.getEmail() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getEmail());
        }
        if (entity.getInn() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getInn());
        }
        if (entity.getKpp() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getKpp());
        }
        if (entity.getOgrn() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getOgrn());
        }
        if (entity.getLegalAddress() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getLegalAddress());
        }
        if (entity.getActualAddress() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getActualAddress());
        }
        if (entity.getBankDetails() == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.getBankDetails());
        }
      }
    };
    // Only the key is bound. If no row has that clientId, handle deletes nothing and raises no
    // error.
    this.__deleteAdapterOfClient = new EntityDeleteOrUpdateAdapter<Client>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `clients` WHERE `clientId` = ?";
      }

      @Override
      protected void bind(@NonNull SQLiteStatement statement, @NonNull Client entity) {
        statement.bindLong(1, entity.getClientId());
      }
    };
    // Full-row update keyed by the entity's current clientId. A Client whose clientId matches no
    // row updates nothing and raises no error.
    this.__updateAdapterOfClient = new EntityDeleteOrUpdateAdapter<Client>() {
      @Override
      @NonNull
      protected String createQuery() {
        // With OR ABORT, a constraint violation such as a duplicate value in a unique column
        // aborts this statement and raises an error instead of replacing the other row. The work
        // already done in the surrounding transaction is then rolled back when the error leaves
        // performSuspending.
        return "UPDATE OR ABORT `clients` SET `clientId` = ?,`fullName` = ?,`phoneNumber` = ?,`carMake` = ?,`createdAt` = ?,`serverId` = ?,`needsSync` = ?,`clientType` = ?,`contactPerson` = ?,`email` = ?,`inn` = ?,`kpp` = ?,`ogrn` = ?,`legalAddress` = ?,`actualAddress` = ?,`bankDetails` = ? WHERE `clientId` = ?";
      }

      @Override
      protected void bind(@NonNull SQLiteStatement statement, @NonNull Client entity) {
        // Placeholder 1 sets clientId to the same value that is bound again at 17 for the WHERE
        // clause. The key therefore never changes through this path.
        statement.bindLong(1, entity.getClientId());
        if (entity.getFullName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getFullName());
        }
        if (entity.getPhoneNumber() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getPhoneNumber());
        }
        if (entity.getCarMake() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getCarMake());
        }
        if (entity.getCreatedAt() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getCreatedAt());
        }
        statement.bindLong(6, entity.getServerId());
        // The same 1-or-0 mapping as the insert adapter, so an updated row stays visible to
        // getPendingSync exactly when needsSync is true.
        final int _tmp = entity.getNeedsSync() ? 1 : 0;
        statement.bindLong(7, _tmp);
        if (entity.getClientType() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getClientType());
        }
        if (entity.getContactPerson() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getContactPerson());
        }
        if (entity.getEmail() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getEmail());
        }
        if (entity.getInn() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getInn());
        }
        if (entity.getKpp() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getKpp());
        }
        if (entity.getOgrn() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getOgrn());
        }
        if (entity.getLegalAddress() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getLegalAddress());
        }
        if (entity.getActualAddress() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getActualAddress());
        }
        if (entity.getBankDetails() == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.getBankDetails());
        }
        // The seventeenth placeholder selects which row is updated. It is bound last because it
        // comes after the sixteen SET placeholders in the query text.
        statement.bindLong(17, entity.getClientId());
      }
    };
    // The upsert adapter tries the insert first. If the insert fails on a unique or primary-key
    // conflict, it runs the update below with the same entity. Other failures propagate to the
    // caller.
    this.__upsertAdapterOfClient = new EntityUpsertAdapter<Client>(new EntityInsertAdapter<Client>() {
      @Override
      @NonNull
      protected String createQuery() {
        // This is a plain INSERT without OR REPLACE, so a key conflict raises an error the upsert
        // adapter can catch and turn into an update; replacing would delete and rewrite the row
        // instead. Because of nullif, an entity whose clientId is 0 is always inserted as a new
        // row and never reaches the update.
        return "INSERT INTO `clients` (`clientId`,`fullName`,`phoneNumber`,`carMake`,`createdAt`,`serverId`,`needsSync`,`clientType`,`contactPerson`,`email`,`inn`,`kpp`,`ogrn`,`legalAddress`,`actualAddress`,`bankDetails`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull SQLiteStatement statement, @NonNull Client entity) {
        // The bindings mirror the insert-or-replace adapter column for column, so an upserted row
        // is stored the same way as one written by insertClient.
        statement.bindLong(1, entity.getClientId());
        if (entity.getFullName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getFullName());
        }
        if (entity.getPhoneNumber() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getPhoneNumber());
        }
        if (entity.getCarMake() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getCarMake());
        }
        if (entity.getCreatedAt() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getCreatedAt());
        }
        statement.bindLong(6, entity.getServerId());
        final int _tmp = entity.getNeedsSync() ? 1 : 0;
        statement.bindLong(7, _tmp);
        if (entity.getClientType() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getClientType());
        }
        if (entity.getContactPerson() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getContactPerson());
        }
        if (entity.getEmail() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getEmail());
        }
        if (entity.getInn() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getInn());
        }
        if (entity.getKpp() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getKpp());
        }
        if (entity.getOgrn() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getOgrn());
        }
        if (entity.getLegalAddress() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getLegalAddress());
        }
        if (entity.getActualAddress() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getActualAddress());
        }
        if (entity.getBankDetails() == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.getBankDetails());
        }
      }
    }, new EntityDeleteOrUpdateAdapter<Client>() {
      @Override
      @NonNull
      protected String createQuery() {
        // This runs only for entities whose insert conflicted. A plain UPDATE uses SQLite's
        // default ABORT conflict handling, the same as updateClient.
        return "UPDATE `clients` SET `clientId` = ?,`fullName` = ?,`phoneNumber` = ?,`carMake` = ?,`createdAt` = ?,`serverId` = ?,`needsSync` = ?,`clientType` = ?,`contactPerson` = ?,`email` = ?,`inn` = ?,`kpp` = ?,`ogrn` = ?,`legalAddress` = ?,`actualAddress` = ?,`bankDetails` = ? WHERE `clientId` = ?";
      }

      @Override
      protected void bind(@NonNull SQLiteStatement statement, @NonNull Client entity) {
        // As in updateClient, clientId is bound at 1 and again at 17, so the conflicting row is
        // overwritten in place under its existing key.
        statement.bindLong(1, entity.getClientId());
        if (entity.getFullName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getFullName());
        }
        if (entity.getPhoneNumber() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getPhoneNumber());
        }
        if (entity.getCarMake() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getCarMake());
        }
        if (entity.getCreatedAt() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getCreatedAt());
        }
        statement.bindLong(6, entity.getServerId());
        final int _tmp = entity.getNeedsSync() ? 1 : 0;
        statement.bindLong(7, _tmp);
        if (entity.getClientType() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getClientType());
        }
        if (entity.getContactPerson() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getContactPerson());
        }
        if (entity.getEmail() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getEmail());
        }
        if (entity.getInn() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getInn());
        }
        if (entity.getKpp() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getKpp());
        }
        if (entity.getOgrn() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getOgrn());
        }
        if (entity.getLegalAddress() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getLegalAddress());
        }
        if (entity.getActualAddress() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getActualAddress());
        }
        if (entity.getBankDetails() == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.getBankDetails());
        }
        // WHERE clientId = the entity's key. When the insert conflicted on some other unique
        // column rather than clientId, this update targets the row with the entity's own clientId,
        // which may not exist.
        statement.bindLong(17, entity.getClientId());
      }
    });
  }

  // Runs the insert-or-replace adapter in a write transaction and resumes the caller with the row
  // id SQLite reports for the stored row. For example, a Client with clientId 0 comes back with
  // the freshly assigned key, while one with clientId 7 comes back with 7.
  @Override
  public Object insertClient(final Client client, final Continuation<? super Long> $completion) {
    // Throws NullPointerException for a null client before any connection is taken or transaction
    // opened.
    client.getClass();
    // The flags mean not read-only and run in a transaction. The lambda receives the connection
    // DBUtil acquired, and its return value becomes the suspended call's result.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      return __insertAdapterOfClient.insertAndReturnId(_connection, client);
    }, $completion);
  }

  @Override
  public Object deleteClient(final Client client, final Continuation<? super Unit> $completion) {
    client.getClass();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // The affected-row count from handle is discarded, so callers cannot tell whether a row was
      // actually deleted.
      __deleteAdapterOfClient.handle(_connection, client);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object updateClient(final Client client, final Continuation<? super Unit> $completion) {
    client.getClass();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // As with delete, a Client with no matching row completes normally. A constraint failure
      // raises an exception from the suspended call instead.
      __updateAdapterOfClient.handle(_connection, client);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object upsertAll(final List<Client> clients, final Continuation<? super Unit> $completion) {
    // A null list fails here. An empty list still opens and commits a transaction but runs no
    // statements.
    clients.getClass();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // All entities are upserted inside one transaction. An exception on any entity rolls back
      // the rows written before it, so the list is stored either completely or not at all.
      __upsertAdapterOfClient.upsert(_connection, clients);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Flow<List<Client>> getAllClients() {
    // Sorted by fullName ascending. In SQLite, NULL values sort before any text in ascending
    // order, so clients without a name come first.
    final String _sql = "SELECT * FROM clients ORDER BY fullName ASC";
    // The false flag means no transaction. The table array tells the flow which table changes
    // cause a re-query, and each emission is a new list built from the whole table.
    return FlowUtil.createFlow(__db, false, new String[] {"clients"}, (_connection) -> {
      // The statement is prepared anew on each run and closed in finally, even if reading a row
      // throws.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Columns are looked up by name because SELECT * fixes no column order in code. A missing
        // column throws here, before any row is read.
        final int _columnIndexOfClientId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientId");
        final int _columnIndexOfFullName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fullName");
        final int _columnIndexOfPhoneNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "phoneNumber");
        final int _columnIndexOfCarMake = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "carMake");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfNeedsSync = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "needsSync");
        final int _columnIndexOfClientType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientType");
        final int _columnIndexOfContactPerson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "contactPerson");
        final int _columnIndexOfEmail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "email");
        final int _columnIndexOfInn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "inn");
        final int _columnIndexOfKpp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "kpp");
        final int _columnIndexOfOgrn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ogrn");
        final int _columnIndexOfLegalAddress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "legalAddress");
        final int _columnIndexOfActualAddress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "actualAddress");
        final int _columnIndexOfBankDetails = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bankDetails");
        final List<Client> _result = new ArrayList<Client>();
        // step moves to the next row and returns false after the last one. An empty table
        // therefore yields an empty list, not null.
        while (_stmt.step()) {
          final Client _item;
          final long _tmpClientId;
          // clientId is read straight into a long with no null check, matching the primitive field
          // the Client constructor takes.
          _tmpClientId = _stmt.getLong(_columnIndexOfClientId);
          final String _tmpFullName;
          if (_stmt.isNull(_columnIndexOfFullName)) {
            _tmpFullName = null;
          } else {
            _tmpFullName = _stmt.getText(_columnIndexOfFullName);
          }
          final String _tmpPhoneNumber;
          if (_stmt.isNull(_columnIndexOfPhoneNumber)) {
            _tmpPhoneNumber = null;
          } else {
            _tmpPhoneNumber = _stmt.getText(_columnIndexOfPhoneNumber);
          }
          final String _tmpCarMake;
          if (_stmt.isNull(_columnIndexOfCarMake)) {
            _tmpCarMake = null;
          } else {
            _tmpCarMake = _stmt.getText(_columnIndexOfCarMake);
          }
          final String _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt);
          }
          final long _tmpServerId;
          // serverId is also read without a null check. A NULL stored there would come back as 0
          // through getLong.
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
          final boolean _tmpNeedsSync;
          final int _tmp;
          // Any non-zero stored value maps to true, and only 0 reads as false.
          _tmp = (int) (_stmt.getLong(_columnIndexOfNeedsSync));
          _tmpNeedsSync = _tmp != 0;
          final String _tmpClientType;
          if (_stmt.isNull(_columnIndexOfClientType)) {
            _tmpClientType = null;
          } else {
            _tmpClientType = _stmt.getText(_columnIndexOfClientType);
          }
          final String _tmpContactPerson;
          if (_stmt.isNull(_columnIndexOfContactPerson)) {
            _tmpContactPerson = null;
          } else {
            _tmpContactPerson = _stmt.getText(_columnIndexOfContactPerson);
          }
          final String _tmpEmail;
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpEmail = null;
          } else {
            _tmpEmail = _stmt.getText(_columnIndexOfEmail);
          }
          final String _tmpInn;
          if (_stmt.isNull(_columnIndexOfInn)) {
            _tmpInn = null;
          } else {
            _tmpInn = _stmt.getText(_columnIndexOfInn);
          }
          final String _tmpKpp;
          if (_stmt.isNull(_columnIndexOfKpp)) {
            _tmpKpp = null;
          } else {
            _tmpKpp = _stmt.getText(_columnIndexOfKpp);
          }
          final String _tmpOgrn;
          if (_stmt.isNull(_columnIndexOfOgrn)) {
            _tmpOgrn = null;
          } else {
            _tmpOgrn = _stmt.getText(_columnIndexOfOgrn);
          }
          final String _tmpLegalAddress;
          if (_stmt.isNull(_columnIndexOfLegalAddress)) {
            _tmpLegalAddress = null;
          } else {
            _tmpLegalAddress = _stmt.getText(_columnIndexOfLegalAddress);
          }
          final String _tmpActualAddress;
          if (_stmt.isNull(_columnIndexOfActualAddress)) {
            _tmpActualAddress = null;
          } else {
            _tmpActualAddress = _stmt.getText(_columnIndexOfActualAddress);
          }
          final String _tmpBankDetails;
          if (_stmt.isNull(_columnIndexOfBankDetails)) {
            _tmpBankDetails = null;
          } else {
            _tmpBankDetails = _stmt.getText(_columnIndexOfBankDetails);
          }
          // Arguments are positional, so their order must match the Client constructor's parameter
          // order. Two swapped String fields would compile and silently mix up data.
          _item = new Client(_tmpClientId,_tmpFullName,_tmpPhoneNumber,_tmpCarMake,_tmpCreatedAt,_tmpServerId,_tmpNeedsSync,_tmpClientType,_tmpContactPerson,_tmpEmail,_tmpInn,_tmpKpp,_tmpOgrn,_tmpLegalAddress,_tmpActualAddress,_tmpBankDetails);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Object getClientById(final long id, final Continuation<? super Client> $completion) {
    final String _sql = "SELECT * FROM clients WHERE clientId = ?";
    // Read-only and outside a transaction, since a single SELECT needs neither. The result of the
    // lambda, a Client or null, is what the caller resumes with.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The id is bound as a number to the only placeholder in the query.
        _stmt.bindLong(_argIndex, id);
        final int _columnIndexOfClientId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientId");
        final int _columnIndexOfFullName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fullName");
        final int _columnIndexOfPhoneNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "phoneNumber");
        final int _columnIndexOfCarMake = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "carMake");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfNeedsSync = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "needsSync");
        final int _columnIndexOfClientType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientType");
        final int _columnIndexOfContactPerson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "contactPerson");
        final int _columnIndexOfEmail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "email");
        final int _columnIndexOfInn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "inn");
        final int _columnIndexOfKpp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "kpp");
        final int _columnIndexOfOgrn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ogrn");
        final int _columnIndexOfLegalAddress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "legalAddress");
        final int _columnIndexOfActualAddress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "actualAddress");
        final int _columnIndexOfBankDetails = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bankDetails");
        final Client _result;
        // Only the first row is read. Equality on clientId yields at most one row when it is the
        // key. With no matching row, the caller gets null rather than an exception.
        if (_stmt.step()) {
          final long _tmpClientId;
          _tmpClientId = _stmt.getLong(_columnIndexOfClientId);
          final String _tmpFullName;
          if (_stmt.isNull(_columnIndexOfFullName)) {
            _tmpFullName = null;
          } else {
            _tmpFullName = _stmt.getText(_columnIndexOfFullName);
          }
          final String _tmpPhoneNumber;
          if (_stmt.isNull(_columnIndexOfPhoneNumber)) {
            _tmpPhoneNumber = null;
          } else {
            _tmpPhoneNumber = _stmt.getText(_columnIndexOfPhoneNumber);
          }
          final String _tmpCarMake;
          if (_stmt.isNull(_columnIndexOfCarMake)) {
            _tmpCarMake = null;
          } else {
            _tmpCarMake = _stmt.getText(_columnIndexOfCarMake);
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
          final String _tmpClientType;
          if (_stmt.isNull(_columnIndexOfClientType)) {
            _tmpClientType = null;
          } else {
            _tmpClientType = _stmt.getText(_columnIndexOfClientType);
          }
          final String _tmpContactPerson;
          if (_stmt.isNull(_columnIndexOfContactPerson)) {
            _tmpContactPerson = null;
          } else {
            _tmpContactPerson = _stmt.getText(_columnIndexOfContactPerson);
          }
          final String _tmpEmail;
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpEmail = null;
          } else {
            _tmpEmail = _stmt.getText(_columnIndexOfEmail);
          }
          final String _tmpInn;
          if (_stmt.isNull(_columnIndexOfInn)) {
            _tmpInn = null;
          } else {
            _tmpInn = _stmt.getText(_columnIndexOfInn);
          }
          final String _tmpKpp;
          if (_stmt.isNull(_columnIndexOfKpp)) {
            _tmpKpp = null;
          } else {
            _tmpKpp = _stmt.getText(_columnIndexOfKpp);
          }
          final String _tmpOgrn;
          if (_stmt.isNull(_columnIndexOfOgrn)) {
            _tmpOgrn = null;
          } else {
            _tmpOgrn = _stmt.getText(_columnIndexOfOgrn);
          }
          final String _tmpLegalAddress;
          if (_stmt.isNull(_columnIndexOfLegalAddress)) {
            _tmpLegalAddress = null;
          } else {
            _tmpLegalAddress = _stmt.getText(_columnIndexOfLegalAddress);
          }
          final String _tmpActualAddress;
          if (_stmt.isNull(_columnIndexOfActualAddress)) {
            _tmpActualAddress = null;
          } else {
            _tmpActualAddress = _stmt.getText(_columnIndexOfActualAddress);
          }
          final String _tmpBankDetails;
          if (_stmt.isNull(_columnIndexOfBankDetails)) {
            _tmpBankDetails = null;
          } else {
            _tmpBankDetails = _stmt.getText(_columnIndexOfBankDetails);
          }
          _result = new Client(_tmpClientId,_tmpFullName,_tmpPhoneNumber,_tmpCarMake,_tmpCreatedAt,_tmpServerId,_tmpNeedsSync,_tmpClientType,_tmpContactPerson,_tmpEmail,_tmpInn,_tmpKpp,_tmpOgrn,_tmpLegalAddress,_tmpActualAddress,_tmpBankDetails);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Flow<List<Client>> searchClients(final String query) {
    // The query is wrapped in % on both sides by SQL concatenation, so a query of "12" matches any
    // row whose fullName, phoneNumber, contactPerson or inn contains 12 anywhere. SQLite's LIKE
    // ignores case only for ASCII letters by default, and any % or _ inside the query itself act
    // as wildcards. Rows are sorted by fullName with NULL names first.
    final String _sql = "\n"
            + "        SELECT * FROM clients\n"
            + "        WHERE fullName LIKE '%' || ? || '%'\n"
            + "           OR phoneNumber LIKE '%' || ? || '%'\n"
            + "           OR contactPerson LIKE '%' || ? || '%'\n"
            + "           OR inn LIKE '%' || ? || '%'\n"
            + "        ORDER BY fullName ASC\n"
            + "    ";
    // Like getAllClients, this Flow re-runs the search each time `clients` changes, so results
    // stay current while the same query value is observed.
    return FlowUtil.createFlow(__db, false, new String[] {"clients"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // The same query value fills all four placeholders, one for each OR branch, in the order
        // they appear in the SQL.
        int _argIndex = 1;
        // A null query binds NULL. Concatenation with NULL yields NULL, every LIKE then evaluates
        // to NULL, and the flow emits only empty lists. An empty string instead produces '%%',
        // which matches every row where at least one of the four fields is non-null.
        if (query == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, query);
        }
        _argIndex = 2;
        if (query == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, query);
        }
        _argIndex = 3;
        if (query == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, query);
        }
        _argIndex = 4;
        if (query == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, query);
        }
        final int _columnIndexOfClientId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientId");
        final int _columnIndexOfFullName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fullName");
        final int _columnIndexOfPhoneNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "phoneNumber");
        final int _columnIndexOfCarMake = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "carMake");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfNeedsSync = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "needsSync");
        final int _columnIndexOfClientType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientType");
        final int _columnIndexOfContactPerson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "contactPerson");
        final int _columnIndexOfEmail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "email");
        final int _columnIndexOfInn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "inn");
        final int _columnIndexOfKpp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "kpp");
        final int _columnIndexOfOgrn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ogrn");
        final int _columnIndexOfLegalAddress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "legalAddress");
        final int _columnIndexOfActualAddress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "actualAddress");
        final int _columnIndexOfBankDetails = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bankDetails");
        final List<Client> _result = new ArrayList<Client>();
        // Rows are mapped exactly as in getAllClients, so a row has the same shape whichever query
        // returned it.
        while (_stmt.step()) {
          final Client _item;
          final long _tmpClientId;
          _tmpClientId = _stmt.getLong(_columnIndexOfClientId);
          final String _tmpFullName;
          if (_stmt.isNull(_columnIndexOfFullName)) {
            _tmpFullName = null;
          } else {
            _tmpFullName = _stmt.getText(_columnIndexOfFullName);
          }
          final String _tmpPhoneNumber;
          if (_stmt.isNull(_columnIndexOfPhoneNumber)) {
            _tmpPhoneNumber = null;
          } else {
            _tmpPhoneNumber = _stmt.getText(_columnIndexOfPhoneNumber);
          }
          final String _tmpCarMake;
          if (_stmt.isNull(_columnIndexOfCarMake)) {
            _tmpCarMake = null;
          } else {
            _tmpCarMake = _stmt.getText(_columnIndexOfCarMake);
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
          final String _tmpClientType;
          if (_stmt.isNull(_columnIndexOfClientType)) {
            _tmpClientType = null;
          } else {
            _tmpClientType = _stmt.getText(_columnIndexOfClientType);
          }
          final String _tmpContactPerson;
          if (_stmt.isNull(_columnIndexOfContactPerson)) {
            _tmpContactPerson = null;
          } else {
            _tmpContactPerson = _stmt.getText(_columnIndexOfContactPerson);
          }
          final String _tmpEmail;
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpEmail = null;
          } else {
            _tmpEmail = _stmt.getText(_columnIndexOfEmail);
          }
          final String _tmpInn;
          if (_stmt.isNull(_columnIndexOfInn)) {
            _tmpInn = null;
          } else {
            _tmpInn = _stmt.getText(_columnIndexOfInn);
          }
          final String _tmpKpp;
          if (_stmt.isNull(_columnIndexOfKpp)) {
            _tmpKpp = null;
          } else {
            _tmpKpp = _stmt.getText(_columnIndexOfKpp);
          }
          final String _tmpOgrn;
          if (_stmt.isNull(_columnIndexOfOgrn)) {
            _tmpOgrn = null;
          } else {
            _tmpOgrn = _stmt.getText(_columnIndexOfOgrn);
          }
          final String _tmpLegalAddress;
          if (_stmt.isNull(_columnIndexOfLegalAddress)) {
            _tmpLegalAddress = null;
          } else {
            _tmpLegalAddress = _stmt.getText(_columnIndexOfLegalAddress);
          }
          final String _tmpActualAddress;
          if (_stmt.isNull(_columnIndexOfActualAddress)) {
            _tmpActualAddress = null;
          } else {
            _tmpActualAddress = _stmt.getText(_columnIndexOfActualAddress);
          }
          final String _tmpBankDetails;
          if (_stmt.isNull(_columnIndexOfBankDetails)) {
            _tmpBankDetails = null;
          } else {
            _tmpBankDetails = _stmt.getText(_columnIndexOfBankDetails);
          }
          _item = new Client(_tmpClientId,_tmpFullName,_tmpPhoneNumber,_tmpCarMake,_tmpCreatedAt,_tmpServerId,_tmpNeedsSync,_tmpClientType,_tmpContactPerson,_tmpEmail,_tmpInn,_tmpKpp,_tmpOgrn,_tmpLegalAddress,_tmpActualAddress,_tmpBankDetails);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Object getAllClientsOnce(final Continuation<? super List<Client>> $completion) {
    final String _sql = "SELECT * FROM clients";
    // A single snapshot with the same row mapping as getAllClients. There is no ORDER BY, so the
    // row order is whatever SQLite returns.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfClientId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientId");
        final int _columnIndexOfFullName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fullName");
        final int _columnIndexOfPhoneNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "phoneNumber");
        final int _columnIndexOfCarMake = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "carMake");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfNeedsSync = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "needsSync");
        final int _columnIndexOfClientType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientType");
        final int _columnIndexOfContactPerson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "contactPerson");
        final int _columnIndexOfEmail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "email");
        final int _columnIndexOfInn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "inn");
        final int _columnIndexOfKpp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "kpp");
        final int _columnIndexOfOgrn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ogrn");
        final int _columnIndexOfLegalAddress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "legalAddress");
        final int _columnIndexOfActualAddress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "actualAddress");
        final int _columnIndexOfBankDetails = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bankDetails");
        final List<Client> _result = new ArrayList<Client>();
        // An empty table gives an empty list. The list is built fresh on each call and is not
        // watched for changes.
        while (_stmt.step()) {
          final Client _item;
          final long _tmpClientId;
          _tmpClientId = _stmt.getLong(_columnIndexOfClientId);
          final String _tmpFullName;
          if (_stmt.isNull(_columnIndexOfFullName)) {
            _tmpFullName = null;
          } else {
            _tmpFullName = _stmt.getText(_columnIndexOfFullName);
          }
          final String _tmpPhoneNumber;
          if (_stmt.isNull(_columnIndexOfPhoneNumber)) {
            _tmpPhoneNumber = null;
          } else {
            _tmpPhoneNumber = _stmt.getText(_columnIndexOfPhoneNumber);
          }
          final String _tmpCarMake;
          if (_stmt.isNull(_columnIndexOfCarMake)) {
            _tmpCarMake = null;
          } else {
            _tmpCarMake = _stmt.getText(_columnIndexOfCarMake);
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
          final String _tmpClientType;
          if (_stmt.isNull(_columnIndexOfClientType)) {
            _tmpClientType = null;
          } else {
            _tmpClientType = _stmt.getText(_columnIndexOfClientType);
          }
          final String _tmpContactPerson;
          if (_stmt.isNull(_columnIndexOfContactPerson)) {
            _tmpContactPerson = null;
          } else {
            _tmpContactPerson = _stmt.getText(_columnIndexOfContactPerson);
          }
          final String _tmpEmail;
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpEmail = null;
          } else {
            _tmpEmail = _stmt.getText(_columnIndexOfEmail);
          }
          final String _tmpInn;
          if (_stmt.isNull(_columnIndexOfInn)) {
            _tmpInn = null;
          } else {
            _tmpInn = _stmt.getText(_columnIndexOfInn);
          }
          final String _tmpKpp;
          if (_stmt.isNull(_columnIndexOfKpp)) {
            _tmpKpp = null;
          } else {
            _tmpKpp = _stmt.getText(_columnIndexOfKpp);
          }
          final String _tmpOgrn;
          if (_stmt.isNull(_columnIndexOfOgrn)) {
            _tmpOgrn = null;
          } else {
            _tmpOgrn = _stmt.getText(_columnIndexOfOgrn);
          }
          final String _tmpLegalAddress;
          if (_stmt.isNull(_columnIndexOfLegalAddress)) {
            _tmpLegalAddress = null;
          } else {
            _tmpLegalAddress = _stmt.getText(_columnIndexOfLegalAddress);
          }
          final String _tmpActualAddress;
          if (_stmt.isNull(_columnIndexOfActualAddress)) {
            _tmpActualAddress = null;
          } else {
            _tmpActualAddress = _stmt.getText(_columnIndexOfActualAddress);
          }
          final String _tmpBankDetails;
          if (_stmt.isNull(_columnIndexOfBankDetails)) {
            _tmpBankDetails = null;
          } else {
            _tmpBankDetails = _stmt.getText(_columnIndexOfBankDetails);
          }
          _item = new Client(_tmpClientId,_tmpFullName,_tmpPhoneNumber,_tmpCarMake,_tmpCreatedAt,_tmpServerId,_tmpNeedsSync,_tmpClientType,_tmpContactPerson,_tmpEmail,_tmpInn,_tmpKpp,_tmpOgrn,_tmpLegalAddress,_tmpActualAddress,_tmpBankDetails);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getLocalIdByServerId(final long serverId,
      final Continuation<? super Long> $completion) {
    // Only clientId is selected, so it is read at column index 0. LIMIT 1 takes one match; with no
    // ORDER BY, which row is returned when several share a serverId is left to SQLite.
    final String _sql = "SELECT clientId FROM clients WHERE serverId = ? LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // serverId is a long, so every call filters by a concrete number. Rows still holding
        // whatever value an unsynced client was given also match when that value is passed.
        _stmt.bindLong(_argIndex, serverId);
        final Long _result;
        if (_stmt.step()) {
          final Long _tmp;
          // The isNull check keeps a NULL clientId from being read as 0 and returned as if it were
          // a real key.
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(0);
          }
          _result = _tmp;
        } else {
          // With no row for that serverId, the caller gets null, which cannot be confused with any
          // stored key.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getPendingSync(final Continuation<? super List<Client>> $completion) {
    // Only rows whose needsSync is exactly 1 match. That is the value every adapter here stores
    // for true, so entities written through this DAO with the flag set are always found.
    final String _sql = "SELECT * FROM clients WHERE needsSync = 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfClientId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientId");
        final int _columnIndexOfFullName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fullName");
        final int _columnIndexOfPhoneNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "phoneNumber");
        final int _columnIndexOfCarMake = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "carMake");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfNeedsSync = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "needsSync");
        final int _columnIndexOfClientType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientType");
        final int _columnIndexOfContactPerson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "contactPerson");
        final int _columnIndexOfEmail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "email");
        final int _columnIndexOfInn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "inn");
        final int _columnIndexOfKpp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "kpp");
        final int _columnIndexOfOgrn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ogrn");
        final int _columnIndexOfLegalAddress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "legalAddress");
        final int _columnIndexOfActualAddress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "actualAddress");
        final int _columnIndexOfBankDetails = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bankDetails");
        final List<Client> _result = new ArrayList<Client>();
        while (_stmt.step()) {
          final Client _item;
          final long _tmpClientId;
          _tmpClientId = _stmt.getLong(_columnIndexOfClientId);
          final String _tmpFullName;
          if (_stmt.isNull(_columnIndexOfFullName)) {
            _tmpFullName = null;
          } else {
            _tmpFullName = _stmt.getText(_columnIndexOfFullName);
          }
          final String _tmpPhoneNumber;
          if (_stmt.isNull(_columnIndexOfPhoneNumber)) {
            _tmpPhoneNumber = null;
          } else {
            _tmpPhoneNumber = _stmt.getText(_columnIndexOfPhoneNumber);
          }
          final String _tmpCarMake;
          if (_stmt.isNull(_columnIndexOfCarMake)) {
            _tmpCarMake = null;
          } else {
            _tmpCarMake = _stmt.getText(_columnIndexOfCarMake);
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
          final String _tmpClientType;
          if (_stmt.isNull(_columnIndexOfClientType)) {
            _tmpClientType = null;
          } else {
            _tmpClientType = _stmt.getText(_columnIndexOfClientType);
          }
          final String _tmpContactPerson;
          if (_stmt.isNull(_columnIndexOfContactPerson)) {
            _tmpContactPerson = null;
          } else {
            _tmpContactPerson = _stmt.getText(_columnIndexOfContactPerson);
          }
          final String _tmpEmail;
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpEmail = null;
          } else {
            _tmpEmail = _stmt.getText(_columnIndexOfEmail);
          }
          final String _tmpInn;
          if (_stmt.isNull(_columnIndexOfInn)) {
            _tmpInn = null;
          } else {
            _tmpInn = _stmt.getText(_columnIndexOfInn);
          }
          final String _tmpKpp;
          if (_stmt.isNull(_columnIndexOfKpp)) {
            _tmpKpp = null;
          } else {
            _tmpKpp = _stmt.getText(_columnIndexOfKpp);
          }
          final String _tmpOgrn;
          if (_stmt.isNull(_columnIndexOfOgrn)) {
            _tmpOgrn = null;
          } else {
            _tmpOgrn = _stmt.getText(_columnIndexOfOgrn);
          }
          final String _tmpLegalAddress;
          if (_stmt.isNull(_columnIndexOfLegalAddress)) {
            _tmpLegalAddress = null;
          } else {
            _tmpLegalAddress = _stmt.getText(_columnIndexOfLegalAddress);
          }
          final String _tmpActualAddress;
          if (_stmt.isNull(_columnIndexOfActualAddress)) {
            _tmpActualAddress = null;
          } else {
            _tmpActualAddress = _stmt.getText(_columnIndexOfActualAddress);
          }
          final String _tmpBankDetails;
          if (_stmt.isNull(_columnIndexOfBankDetails)) {
            _tmpBankDetails = null;
          } else {
            _tmpBankDetails = _stmt.getText(_columnIndexOfBankDetails);
          }
          // Each pending row is returned with its full contents, so the caller has the data to
          // send and the clientId to pass to markSynced afterwards.
          _item = new Client(_tmpClientId,_tmpFullName,_tmpPhoneNumber,_tmpCarMake,_tmpCreatedAt,_tmpServerId,_tmpNeedsSync,_tmpClientType,_tmpContactPerson,_tmpEmail,_tmpInn,_tmpKpp,_tmpOgrn,_tmpLegalAddress,_tmpActualAddress,_tmpBankDetails);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object markSynced(final long id, final Continuation<? super Unit> $completion) {
    // Clears the flag for one row and leaves serverId as it is. Because this runs through the
    // database, any observed Flow on `clients` re-queries afterwards.
    final String _sql = "UPDATE clients SET needsSync = 0 WHERE clientId = ?";
    // A write transaction wraps this single UPDATE. step executes it, and an id with no row
    // changes nothing and raises no error.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object markSyncedWithServerId(final long id, final long serverId,
      final Continuation<? super Unit> $completion) {
    // Sets the server id and clears the flag in one statement, so a row never ends up with the new
    // serverId but still flagged, or the other way round.
    final String _sql = "UPDATE clients SET serverId = ?, needsSync = 0 WHERE clientId = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // serverId is bound first and the local id second, matching the placeholder order in the
        // SQL. Swapping them would write the local id into serverId of a different row.
        _stmt.bindLong(_argIndex, serverId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        // The affected-row count is not checked, so a local id that no longer exists completes
        // silently.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns an empty list because every column maps to a long, boolean or String. No type
  // converters are needed for this DAO.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
