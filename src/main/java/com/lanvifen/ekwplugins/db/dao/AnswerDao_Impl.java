/*
 * Binds the shared implementation to answer_cache_table and builds AnswerCacheEntity rows; every
 * statement and query comes from CacheDao_Impl.
 */
package com.lanvifen.ekwplugins.db.dao;

import androidx.room.RoomDatabase;

import com.lanvifen.ekwplugins.db.entity.AnswerCacheEntity;

/**
 * Room implementation of AnswerDao over answer_cache_table; the work is in CacheDao_Impl.
 */
public final class AnswerDao_Impl extends CacheDao_Impl<AnswerCacheEntity> implements AnswerDao {
  public AnswerDao_Impl(RoomDatabase __db) {
    super(__db, "answer_cache_table");
  }

  /**
   * Called once per cursor row by CacheDao_Impl.query.
   */
  @Override
  AnswerCacheEntity newRow(String key, String value, long insertTime, long lastModify, long expireTime) {
    return new AnswerCacheEntity(key, value, insertTime, lastModify, expireTime);
  }
}
