package com.lanvifen.ekwplugins.db.dao;

import androidx.room.RoomDatabase;

import com.lanvifen.ekwplugins.db.entity.FirmCacheEntity;

/**
 * Room implementation of FirmDao over firm_cache_table; the work is in CacheDao_Impl.
 */
public final class FirmDao_Impl extends CacheDao_Impl<FirmCacheEntity> implements FirmDao {
  public FirmDao_Impl(RoomDatabase __db) {
    super(__db, "firm_cache_table");
  }

  @Override
  FirmCacheEntity newRow(String key, String value, long insertTime, long lastModify, long expireTime) {
    return new FirmCacheEntity(key, value, insertTime, lastModify, expireTime);
  }
}
