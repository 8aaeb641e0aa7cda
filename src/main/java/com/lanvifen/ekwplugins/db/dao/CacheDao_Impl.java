/*
 * The constructor builds every SQL statement from the table name. Each write method takes the
 * entity and runs it inside its own transaction. Each read method binds a RoomSQLiteQuery and
 * passes it to query, which turns the rows into entities through the subclass's newRow. Keys are
 * bound through one helper, so null keys become SQL NULL everywhere. Entities are reached only
 * through the ICache getters and setSize.
 */
package com.lanvifen.ekwplugins.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanvifen.ekwplugins.db.inter.ICache;
import com.lanvifen.ekwplugins.db.inter.IDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation shared by the cache DAOs, written in the form room-compiler gives. The
 * tables differ only in name and row class, so each XDao_Impl passes its table name and builds
 * its rows in newRow.
 */
@SuppressWarnings({"unchecked", "deprecation"})
abstract class CacheDao_Impl<T extends ICache> implements IDao<T> {
  private final RoomDatabase __db;

  // Spliced unquoted into the SELECT and shared delete statements and backtick-quoted in the
  // adapters, so it must be a plain table name.
  private final String __table;

  // INSERT OR REPLACE: a row with the same key is replaced.
  private final EntityInsertionAdapter<T> __insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<T> __deletionAdapter;

  // UPDATE OR ABORT: a constraint violation aborts that statement.
  private final EntityDeletionOrUpdateAdapter<T> __updateAdapter;

  // A SharedSQLiteStatement reuses one compiled statement across calls while it is free.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByKey;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only builds the statement objects; nothing touches the database until a method runs.
  CacheDao_Impl(RoomDatabase __db, final String table) {
    this.__db = __db;
    this.__table = table;
    this.__insertionAdapter = new EntityInsertionAdapter<T>(__db) {
      @Override
      public String createQuery() {
        // Six placeholders in column order, filled by bindAll at indexes 1 to 6.
        return "INSERT OR REPLACE INTO `" + table + "` (`key`,`value`,`size`,`insertTime`,`lastModify`,`expireTime`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, T value) {
        bindAll(stmt, value);
      }
    };
    this.__deletionAdapter = new EntityDeletionOrUpdateAdapter<T>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `" + table + "` WHERE `key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, T value) {
        // Only the key is bound, so rows are deleted by key alone.
        bindKey(stmt, 1, value.getKey());
      }
    };
    this.__updateAdapter = new EntityDeletionOrUpdateAdapter<T>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 6 take the new values and 7 the key in WHERE. Both the SET key and the
        // WHERE key come from getKey, so the row's key stays the same.
        return "UPDATE OR ABORT `" + table + "` SET `key` = ?,`value` = ?,`size` = ?,`insertTime` = ?,`lastModify` = ?,`expireTime` = ? WHERE `key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, T value) {
        bindAll(stmt, value);
        bindKey(stmt, 7, value.getKey());
      }
    };
    this.__preparedStmtOfDeleteByKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM " + table + " WHERE `key` = ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM " + table;
      }
    };
  }

  /** Builds a row with the entity's 5-argument constructor; the stored size is set afterwards. */
  abstract T newRow(String key, String value, long insertTime, long lastModify, long expireTime);

  // A null key binds SQL NULL; `key` = NULL never matches in SQL, so a null key finds and deletes
  // nothing.
  private static void bindKey(SupportSQLiteProgram stmt, int index, String key) {
    if (key == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, key);
    }
  }

  // Binds indexes 1 to 6 in the column order of the insert and update SQL; size is written as the
  // entity holds it.
  private static void bindAll(SupportSQLiteStatement stmt, ICache value) {
    bindKey(stmt, 1, value.getKey());
    if (value.getValue() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getValue());
    }
    stmt.bindLong(3, value.getSize());
    stmt.bindLong(4, value.getInsertTime());
    stmt.bindLong(5, value.getLastModify());
    stmt.bindLong(6, value.getExpireTime());
  }

  @Override
  public void insert(final T t) {
    // Room throws here if called inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapter.insert(t);
      // Marking success before endTransaction commits; an exception skips this line, so
      // endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final T... t) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole batch shares one transaction, so one failing row rolls back all of them.
      __insertionAdapter.insert(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final T t) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapter.handle(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final T... t) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes each entity by key; a key that is not stored simply changes nothing.
      __deletionAdapter.handleMultiple(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final T t) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A key that is not stored matches no row: nothing changes and nothing is inserted.
      __updateAdapter.handle(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final T... t) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapter.handleMultiple(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByKey(final String key) {
    __db.assertNotSuspendingTransaction();
    // Acquired before binding; the release in finally returns the statement for reuse even on
    // failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByKey.acquire();
    bindKey(_stmt, 1, key);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByKey.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The key-less statement deletes every row of the table in one transaction.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public T queryByKey(final String key) {
    final String _sql = "SELECT * FROM " + __table + " WHERE `key` = ?";
    // A pooled query with one argument; query's finally releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    bindKey(_statement, 1, key);
    List<T> _result = query(_statement);
    // Returns the first row, or null when none matches.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<T> queryByKeys(final String[] key) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // One placeholder per key, e.g. 3 keys give IN (?,?,?); an empty array gives IN () with no
    // arguments.
    _stringBuilder.append("SELECT * FROM " + __table + " WHERE `key` IN (");
    final int _inputSize = key.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _inputSize);
    // Bind indexes start at 1.
    int _argIndex = 1;
    for (String _item : key) {
      bindKey(_statement, _argIndex, _item);
      _argIndex++;
    }
    return query(_statement);
  }

  @Override
  public List<T> queryAll() {
    // Zero arguments: no placeholders in this SQL.
    return query(RoomSQLiteQuery.acquire("SELECT * FROM " + __table, 0));
  }

  @Override
  public long getSize() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT SUM(size) FROM " + __table, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is read directly rather than first copied into memory.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // SUM over no rows is NULL, read here as 0.
      return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getLong(0) : 0;
    } finally {
      _cursor.close();
      // The statement goes back to Room's pool and must not be used after this.
      _statement.release();
    }
  }

  // The row reader shared by every select. It maps each cursor row through newRow, then closes the
  // cursor and releases the statement whether or not reading succeeds.
  private List<T> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Columns are found by name, so the column order of SELECT * does not matter; a missing
      // column throws.
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insertTime");
      final int _cursorIndexOfLastModify = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModify");
      final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expireTime");
      // getCount sizes the list up front.
      final List<T> _result = new ArrayList<T>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // The stored size is not passed in; it is applied after construction.
        final T _item = newRow(_cursor.getString(_cursorIndexOfKey),
            _cursor.getString(_cursorIndexOfValue), _cursor.getLong(_cursorIndexOfInsertTime),
            _cursor.getLong(_cursorIndexOfLastModify), _cursor.getLong(_cursorIndexOfExpireTime));
        // The constructor computes a fresh size; the stored one is kept.
        _item.setSize(_cursor.getInt(_cursorIndexOfSize));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
