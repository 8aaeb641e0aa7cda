package com.lanvifen.ekwplugins.db.dao;

import androidx.room.RoomDatabase;

import com.lanvifen.ekwplugins.db.entity.TempCacheEntity;

/**
 * Room implementation of TempDao over temp_cache_table; the work is in CacheDao_Impl.
 */
public final class TempDao_Impl extends CacheDao_Impl<TempCacheEntity> implements TempDao {
  public TempDao_Impl(RoomDatabase __db) {
    super(__db, "temp_cache_table");
  }

  @Override
  TempCacheEntity newRow(String key, String value, long insertTime, long lastModify, long expireTime) {
    return new TempCacheEntity(key, value, insertTime, lastModify, expireTime);
  }
}
