/*
 * Room DAO for temp_cache_table, implemented by TempDao_Impl through CacheDao_Impl. It declares
 * the same operations as FirmDao: entity-level insert, update and delete, plus lookup and delete
 * by the key column, a full clear and a sum of the size column.
 */
package com.lanvifen.ekwplugins.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.lanvifen.ekwplugins.db.entity.TempCacheEntity;
import com.lanvifen.ekwplugins.db.inter.IDao;

import java.util.List;

@Dao
public interface TempDao extends IDao<TempCacheEntity> {
    /**
     * With the REPLACE strategy, a row that conflicts with an existing one replaces it instead of
     * making the insert fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(TempCacheEntity t);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(TempCacheEntity... t);

    @Update
    void update(TempCacheEntity t);

    @Update
    void update(TempCacheEntity... t);

    @Delete
    void delete(TempCacheEntity t);

    @Delete
    void delete(TempCacheEntity... t);

    @Query("DELETE FROM temp_cache_table WHERE `key` = :key")
    void deleteByKey(String key);

    @Query("DELETE FROM temp_cache_table")
    void deleteAll();

    /**
     * Room returns null here when no row has the given key.
     */
    @Query("SELECT * FROM temp_cache_table WHERE `key` = :key")
    TempCacheEntity queryByKey(String key);

    /**
     * Room expands the array into the IN list with one bound parameter per element.
     */
    @Query("SELECT * FROM temp_cache_table WHERE `key` IN (:key)")
    List<TempCacheEntity> queryByKeys(String[] key);

    @Query("SELECT * FROM temp_cache_table")
    List<TempCacheEntity> queryAll();

    /**
     * Adds up the size column over every row in the table.
     */
    @Query("SELECT SUM(size) FROM temp_cache_table")
    long getSize();
}
