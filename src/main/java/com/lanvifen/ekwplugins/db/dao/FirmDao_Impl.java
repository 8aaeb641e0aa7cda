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

import com.lanvifen.ekwplugins.db.entity.FirmCacheEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation of FirmDao, written in the form room-compiler gives.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FirmDao_Impl implements FirmDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FirmCacheEntity> __insertionAdapterOfFirmCacheEntity;

  private final EntityDeletionOrUpdateAdapter<FirmCacheEntity> __deletionAdapterOfFirmCacheEntity;

  private final EntityDeletionOrUpdateAdapter<FirmCacheEntity> __updateAdapterOfFirmCacheEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByKey;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public FirmDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFirmCacheEntity = new EntityInsertionAdapter<FirmCacheEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `firm_cache_table` (`key`,`value`,`size`,`insertTime`,`lastModify`,`expireTime`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FirmCacheEntity value) {
        bindAll(stmt, value);
      }
    };
    this.__deletionAdapterOfFirmCacheEntity = new EntityDeletionOrUpdateAdapter<FirmCacheEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `firm_cache_table` WHERE `key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FirmCacheEntity value) {
        bindKey(stmt, 1, value.getKey());
      }
    };
    this.__updateAdapterOfFirmCacheEntity = new EntityDeletionOrUpdateAdapter<FirmCacheEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `firm_cache_table` SET `key` = ?,`value` = ?,`size` = ?,`insertTime` = ?,`lastModify` = ?,`expireTime` = ? WHERE `key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FirmCacheEntity value) {
        bindAll(stmt, value);
        bindKey(stmt, 7, value.getKey());
      }
    };
    this.__preparedStmtOfDeleteByKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM firm_cache_table WHERE `key` = ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM firm_cache_table";
      }
    };
  }

  private static void bindKey(SupportSQLiteProgram stmt, int index, String key) {
    if (key == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, key);
    }
  }

  private static void bindAll(SupportSQLiteStatement stmt, FirmCacheEntity value) {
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
  public void insert(final FirmCacheEntity t) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFirmCacheEntity.insert(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final FirmCacheEntity... t) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFirmCacheEntity.insert(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final FirmCacheEntity t) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfFirmCacheEntity.handle(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final FirmCacheEntity... t) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfFirmCacheEntity.handleMultiple(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final FirmCacheEntity t) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfFirmCacheEntity.handle(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final FirmCacheEntity... t) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfFirmCacheEntity.handleMultiple(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByKey(final String key) {
    __db.assertNotSuspendingTransaction();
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
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public FirmCacheEntity queryByKey(final String key) {
    final String _sql = "SELECT * FROM firm_cache_table WHERE `key` = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    bindKey(_statement, 1, key);
    List<FirmCacheEntity> _result = query(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<FirmCacheEntity> queryByKeys(final String[] key) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM firm_cache_table WHERE `key` IN (");
    final int _inputSize = key.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _inputSize);
    int _argIndex = 1;
    for (String _item : key) {
      bindKey(_statement, _argIndex, _item);
      _argIndex++;
    }
    return query(_statement);
  }

  @Override
  public List<FirmCacheEntity> queryAll() {
    return query(RoomSQLiteQuery.acquire("SELECT * FROM firm_cache_table", 0));
  }

  @Override
  public long getSize() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT SUM(size) FROM firm_cache_table", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // SUM over no rows is NULL, read here as 0.
      return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getLong(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private List<FirmCacheEntity> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insertTime");
      final int _cursorIndexOfLastModify = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModify");
      final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expireTime");
      final List<FirmCacheEntity> _result = new ArrayList<FirmCacheEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FirmCacheEntity _item = new FirmCacheEntity(_cursor.getString(_cursorIndexOfKey),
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
