/*
 * Runs the shared SQL plumbing: each statement is prepared for one call, bound by position,
 * stepped and closed in a finally block. Row readers turn the current row into a value. Reads go
 * through DBUtil.performSuspending as read-only calls outside a transaction, and exec runs as a
 * write inside one. The Flow variants use FlowUtil.createFlow, which re-runs the same read
 * whenever any listed table changes.
 */
package com.garrofen.data.dao;

import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Statement running shared by the DAO implementations written by hand (history, notifications,
 * work schedule, analytics). Values always go in as bound parameters, in the order of the ?s.
 */
final class DaoSupport {
  private DaoSupport() {}

  interface Row<T> {
    T read(SQLiteStatement s);
  }

  /**
   * Positions start at 1. Null binds NULL, a String binds text, a Double binds real, and a Boolean
   * binds 1 or 0. Every other Number binds as a long, and a non-Number throws ClassCastException.
   */
  static void bind(SQLiteStatement s, Object... args) {
    for (int i = 0; i < args.length; i++) {
      final Object a = args[i];
      if (a == null) s.bindNull(i + 1);
      else if (a instanceof String) s.bindText(i + 1, (String) a);
      else if (a instanceof Double) s.bindDouble(i + 1, (Double) a);
      else if (a instanceof Boolean) s.bindLong(i + 1, ((Boolean) a) ? 1 : 0);
      else s.bindLong(i + 1, ((Number) a).longValue());
    }
  }

  /**
   * The statement is closed even when binding or reading throws; no rows gives an empty list.
   */
  static <T> List<T> list(SQLiteConnection c, String sql, Row<T> row, Object... args) {
    final SQLiteStatement s = c.prepare(sql);
    try {
      bind(s, args);
      final List<T> out = new ArrayList<T>();
      while (s.step()) out.add(row.read(s));
      return out;
    } finally {
      s.close();
    }
  }

  /**
   * Reads every row and returns the first, or null when there are none.
   */
  static <T> T first(SQLiteConnection c, String sql, Row<T> row, Object... args) {
    final List<T> l = list(c, sql, row, args);
    return l.isEmpty() ? null : l.get(0);
  }

  static <T> Object query(RoomDatabase db, String sql, Row<T> row,
      Continuation<? super List<T>> cont, Object... args) {
    // Arguments true and false mean a read-only call outside a transaction.
    return DBUtil.performSuspending(db, true, false, (c) -> list(c, sql, row, args), cont);
  }

  static <T> Object queryOne(RoomDatabase db, String sql, Row<T> row,
      Continuation<? super T> cont, Object... args) {
    return DBUtil.performSuspending(db, true, false, (c) -> first(c, sql, row, args), cont);
  }

  static <T> Flow<List<T>> flow(RoomDatabase db, String[] tables, String sql, Row<T> row,
      Object... args) {
    // The false argument means the block runs outside a transaction.
    return FlowUtil.createFlow(db, false, tables, (c) -> list(c, sql, row, args));
  }

  static <T> Flow<T> flowOne(RoomDatabase db, String[] tables, String sql, Row<T> row,
      Object... args) {
    return FlowUtil.createFlow(db, false, tables, (c) -> first(c, sql, row, args));
  }

  static Object exec(RoomDatabase db, String sql, Continuation<? super Unit> cont,
      Object... args) {
    // Steps once and ignores any result rows, which is enough for UPDATE and DELETE.
    return DBUtil.performSuspending(db, false, true, (c) -> {
      final SQLiteStatement s = c.prepare(sql);
      try {
        bind(s, args);
        s.step();
        return Unit.INSTANCE;
      } finally {
        s.close();
      }
    }, cont);
  }

  /**
   * Throws if the result set has no column with that name.
   */
  static int col(SQLiteStatement s, String name) {
    return SQLiteStatementUtil.getColumnIndexOrThrow(s, name);
  }

  static String text(SQLiteStatement s, String name) {
    final int i = col(s, name);
    return s.isNull(i) ? null : s.getText(i);
  }

  /**
   * A NULL value reads as 0.
   */
  static long num(SQLiteStatement s, String name) {
    return s.getLong(col(s, name));
  }

  static Long numOrNull(SQLiteStatement s, String name) {
    final int i = col(s, name);
    return s.isNull(i) ? null : s.getLong(i);
  }

  /**
   * A NULL value reads as 0.0.
   */
  static double dbl(SQLiteStatement s, String name) {
    return s.getDouble(col(s, name));
  }

  /**
   * Any non-zero value is true, so NULL is false.
   */
  static boolean flag(SQLiteStatement s, String name) {
    return num(s, name) != 0;
  }
}
