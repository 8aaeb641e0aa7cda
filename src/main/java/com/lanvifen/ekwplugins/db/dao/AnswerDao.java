/*
 * Room DAO over answer_cache_table keyed by the key column. Inserts replace a row with the same
 * key, and updates and deletes match by key. Reads go by one key, a key array or the whole table.
 */
package com.lanvifen.ekwplugins.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.lanvifen.ekwplugins.db.entity.AnswerCacheEntity;
import com.lanvifen.ekwplugins.db.inter.IDao;

import java.util.List;

@Dao
public interface AnswerDao extends IDao<AnswerCacheEntity> {
    /**
     * REPLACE: a new row with an existing key overwrites the old one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AnswerCacheEntity t);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(AnswerCacheEntity... t);

    @Update
    void update(AnswerCacheEntity t);

    @Update
    void update(AnswerCacheEntity... t);

    @Delete
    void delete(AnswerCacheEntity t);

    @Delete
    void delete(AnswerCacheEntity... t);

    /**
     * The column is backtick-quoted because key is an SQL keyword.
     */
    @Query("DELETE FROM answer_cache_table WHERE `key` = :key")
    void deleteByKey(String key);

    @Query("DELETE FROM answer_cache_table")
    void deleteAll();

    /**
     * Returns null when no row matches.
     */
    @Query("SELECT * FROM answer_cache_table WHERE `key` = :key")
    AnswerCacheEntity queryByKey(String key);

    /**
     * Room expands :key to one placeholder per array element.
     */
    @Query("SELECT * FROM answer_cache_table WHERE `key` IN (:key)")
    List<AnswerCacheEntity> queryByKeys(String[] key);

    @Query("SELECT * FROM answer_cache_table")
    List<AnswerCacheEntity> queryAll();

    /**
     * The total of the stored size column over every row.
     */
    @Query("SELECT SUM(size) FROM answer_cache_table")
    long getSize();
}
