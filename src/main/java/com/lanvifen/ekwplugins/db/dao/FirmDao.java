/*
 * Room DAO for firm_cache_table, implemented by FirmDao_Impl through CacheDao_Impl. It offers
 * entity-level insert, update and delete, plus lookup and delete by the key column, a full clear
 * and a sum of the size column.
 */
package com.lanvifen.ekwplugins.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.lanvifen.ekwplugins.db.entity.FirmCacheEntity;
import com.lanvifen.ekwplugins.db.inter.IDao;

import java.util.List;

@Dao
public interface FirmDao extends IDao<FirmCacheEntity> {
    /**
     * With the REPLACE strategy, a row that conflicts with an existing one replaces it instead of
     * making the insert fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(FirmCacheEntity t);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(FirmCacheEntity... t);

    @Update
    void update(FirmCacheEntity t);

    @Update
    void update(FirmCacheEntity... t);

    @Delete
    void delete(FirmCacheEntity t);

    @Delete
    void delete(FirmCacheEntity... t);

    @Query("DELETE FROM firm_cache_table WHERE `key` = :key")
    void deleteByKey(String key);

    @Query("DELETE FROM firm_cache_table")
    void deleteAll();

    /**
     * Room returns null here when no row has the given key.
     */
    @Query("SELECT * FROM firm_cache_table WHERE `key` = :key")
    FirmCacheEntity queryByKey(String key);

    /**
     * Room expands the array into the IN list with one bound parameter per element.
     */
    @Query("SELECT * FROM firm_cache_table WHERE `key` IN (:key)")
    List<FirmCacheEntity> queryByKeys(String[] key);

    @Query("SELECT * FROM firm_cache_table")
    List<FirmCacheEntity> queryAll();

    /**
     * Adds up the size column over every row in the table.
     */
    @Query("SELECT SUM(size) FROM firm_cache_table")
    long getSize();
}
