/*
 * Concrete database that builds, checks and empties the three cache tables and hands out one DAO
 * of each kind. createOpenHelper wires a RoomOpenHelper delegate with lifecycle hooks. These hooks
 * create or drop the tables, check after a migration that each table's columns exactly match the
 * expected schema, and on open record the database and start invalidation tracking. The identity
 * hash stored in room_master_table is what Room compares on later opens to detect a schema change.
 * clearAllTables empties every table in one transaction and then compacts the file.
 */
package com.lanvifen.ekwplugins.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.lanvifen.ekwplugins.db.dao.AnswerDao;
import com.lanvifen.ekwplugins.db.dao.AnswerDao_Impl;
import com.lanvifen.ekwplugins.db.dao.FirmDao;
import com.lanvifen.ekwplugins.db.dao.FirmDao_Impl;
import com.lanvifen.ekwplugins.db.dao.TempDao;
import com.lanvifen.ekwplugins.db.dao.TempDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public class CacheDatabase_Impl extends CacheDatabase {
  // Each DAO field is volatile and is filled at most once by its accessor below.
  private volatile AnswerDao _answerDao;

  private volatile FirmDao _firmDao;

  private volatile TempDao _tempDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) carries the schema version that Room compares with the stored one to choose
    // between create, migrate and open. The two strings passed after the delegate are the identity
    // hashes it checks against room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // All three tables have the same shape: a non-null text primary key, a nullable text
        // value, and non-null integer size and time columns, so each key appears at most once per
        // table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `answer_cache_table` (`key` TEXT NOT NULL, `value` TEXT, `size` INTEGER NOT NULL, `insertTime` INTEGER NOT NULL, `lastModify` INTEGER NOT NULL, `expireTime` INTEGER NOT NULL, PRIMARY KEY(`key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `firm_cache_table` (`key` TEXT NOT NULL, `value` TEXT, `size` INTEGER NOT NULL, `insertTime` INTEGER NOT NULL, `lastModify` INTEGER NOT NULL, `expireTime` INTEGER NOT NULL, PRIMARY KEY(`key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `temp_cache_table` (`key` TEXT NOT NULL, `value` TEXT, `size` INTEGER NOT NULL, `insertTime` INTEGER NOT NULL, `lastModify` INTEGER NOT NULL, `expireTime` INTEGER NOT NULL, PRIMARY KEY(`key`))");
        // The schema identity hash is kept in a single row with the fixed id 42, and INSERT OR
        // REPLACE keeps only that one row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"39136500c7d87d913562c0f439c9877c\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // room_master_table is not dropped here.
        _db.execSQL("DROP TABLE IF EXISTS `answer_cache_table`");
        _db.execSQL("DROP TABLE IF EXISTS `firm_cache_table`");
        _db.execSQL("DROP TABLE IF EXISTS `temp_cache_table`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks registered on the database builder and is null when none
        // were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The steps run in order: store the opened database, set up the invalidation tracker on
        // it, then notify the registered callbacks.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column takes a name, an SQL type, a not-null flag and a primary-key position, which
        // is 1 for key and 0 for the other columns. The same check is repeated for each table.
        final HashMap<String, TableInfo.Column> _columnsAnswerCacheTable = new HashMap<String, TableInfo.Column>(6);
        _columnsAnswerCacheTable.put("key", new TableInfo.Column("key", "TEXT", true, 1));
        _columnsAnswerCacheTable.put("value", new TableInfo.Column("value", "TEXT", false, 0));
        _columnsAnswerCacheTable.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsAnswerCacheTable.put("insertTime", new TableInfo.Column("insertTime", "INTEGER", true, 0));
        _columnsAnswerCacheTable.put("lastModify", new TableInfo.Column("lastModify", "INTEGER", true, 0));
        _columnsAnswerCacheTable.put("expireTime", new TableInfo.Column("expireTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnswerCacheTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAnswerCacheTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAnswerCacheTable = new TableInfo("answer_cache_table", _columnsAnswerCacheTable, _foreignKeysAnswerCacheTable, _indicesAnswerCacheTable);
        // TableInfo.read loads the actual columns, foreign keys and indices of the table. Any
        // difference from the expected schema throws and stops the open, for example a missing
        // expireTime column or value made NOT NULL.
        final TableInfo _existingAnswerCacheTable = TableInfo.read(_db, "answer_cache_table");
        if (! _infoAnswerCacheTable.equals(_existingAnswerCacheTable)) {
          throw new IllegalStateException("Migration didn't properly handle answer_cache_table(com.lanvifen.ekwplugins.db.entity.AnswerCacheEntity).\n"
                  + " Expected:\n" + _infoAnswerCacheTable + "\n"
                  + " Found:\n" + _existingAnswerCacheTable);
        }
        final HashMap<String, TableInfo.Column> _columnsFirmCacheTable = new HashMap<String, TableInfo.Column>(6);
        _columnsFirmCacheTable.put("key", new TableInfo.Column("key", "TEXT", true, 1));
        _columnsFirmCacheTable.put("value", new TableInfo.Column("value", "TEXT", false, 0));
        _columnsFirmCacheTable.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsFirmCacheTable.put("insertTime", new TableInfo.Column("insertTime", "INTEGER", true, 0));
        _columnsFirmCacheTable.put("lastModify", new TableInfo.Column("lastModify", "INTEGER", true, 0));
        _columnsFirmCacheTable.put("expireTime", new TableInfo.Column("expireTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFirmCacheTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFirmCacheTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFirmCacheTable = new TableInfo("firm_cache_table", _columnsFirmCacheTable, _foreignKeysFirmCacheTable, _indicesFirmCacheTable);
        final TableInfo _existingFirmCacheTable = TableInfo.read(_db, "firm_cache_table");
        if (! _infoFirmCacheTable.equals(_existingFirmCacheTable)) {
          throw new IllegalStateException("Migration didn't properly handle firm_cache_table(com.lanvifen.ekwplugins.db.entity.FirmCacheEntity).\n"
                  + " Expected:\n" + _infoFirmCacheTable + "\n"
                  + " Found:\n" + _existingFirmCacheTable);
        }
        final HashMap<String, TableInfo.Column> _columnsTempCacheTable = new HashMap<String, TableInfo.Column>(6);
        _columnsTempCacheTable.put("key", new TableInfo.Column("key", "TEXT", true, 1));
        _columnsTempCacheTable.put("value", new TableInfo.Column("value", "TEXT", false, 0));
        _columnsTempCacheTable.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsTempCacheTable.put("insertTime", new TableInfo.Column("insertTime", "INTEGER", true, 0));
        _columnsTempCacheTable.put("lastModify", new TableInfo.Column("lastModify", "INTEGER", true, 0));
        _columnsTempCacheTable.put("expireTime", new TableInfo.Column("expireTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTempCacheTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTempCacheTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTempCacheTable = new TableInfo("temp_cache_table", _columnsTempCacheTable, _foreignKeysTempCacheTable, _indicesTempCacheTable);
        final TableInfo _existingTempCacheTable = TableInfo.read(_db, "temp_cache_table");
        if (! _infoTempCacheTable.equals(_existingTempCacheTable)) {
          throw new IllegalStateException("Migration didn't properly handle temp_cache_table(com.lanvifen.ekwplugins.db.entity.TempCacheEntity).\n"
                  + " Expected:\n" + _infoTempCacheTable + "\n"
                  + " Found:\n" + _existingTempCacheTable);
        }
      }
    }, "39136500c7d87d913562c0f439c9877c", "13821f1f76393deb6234f79dc2206f5a");
    // The SQLite helper is built from the configuration's context and file name, with the
    // RoomOpenHelper as its lifecycle callback, and is created by the factory supplied through the
    // configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // All three tables are registered so that a write to any of them notifies the observers
    // watching that table.
    return new InvalidationTracker(this, "answer_cache_table","firm_cache_table","temp_cache_table");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the deletes, checkpoint and VACUUM are blocking disk
    // work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes share one transaction; if any of them throws, setTransactionSuccessful
      // is skipped and endTransaction rolls all of them back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `answer_cache_table`");
      _db.execSQL("DELETE FROM `firm_cache_table`");
      _db.execSQL("DELETE FROM `temp_cache_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs after the transaction ends, whether or not it succeeded. A full WAL checkpoint
      // copies the log back into the main file, and VACUUM then shrinks the file. VACUUM cannot
      // run inside a transaction, so it is skipped while an outer one is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AnswerDao answerDao() {
    // The unsynchronized read returns an existing DAO quickly, and the second check inside the
    // lock stops two threads from each creating one. firmDao and tempDao use the same pattern.
    if (_answerDao != null) {
      return _answerDao;
    } else {
      synchronized(this) {
        if(_answerDao == null) {
          _answerDao = new AnswerDao_Impl(this);
        }
        return _answerDao;
      }
    }
  }

  @Override
  public FirmDao firmDao() {
    if (_firmDao != null) {
      return _firmDao;
    } else {
      synchronized(this) {
        if(_firmDao == null) {
          _firmDao = new FirmDao_Impl(this);
        }
        return _firmDao;
      }
    }
  }

  @Override
  public TempDao tempDao() {
    if (_tempDao != null) {
      return _tempDao;
    } else {
      synchronized(this) {
        if(_tempDao == null) {
          _tempDao = new TempDao_Impl(this);
        }
        return _tempDao;
      }
    }
  }
}
