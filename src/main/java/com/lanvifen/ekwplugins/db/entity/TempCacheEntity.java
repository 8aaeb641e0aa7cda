/*
 * Room row for temp_cache_table with the same layout as the other cache entities: a non-null
 * string primary key, a string value, insert, modify and expiry timestamps, and a byte-size
 * estimate made when the object is built. ICache lets shared cache code work with it.
 */
package com.lanvifen.ekwplugins.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.lanvifen.ekwplugins.db.inter.ICache;

@Entity(tableName = "temp_cache_table")
public class TempCacheEntity implements ICache{

    @NonNull
    @PrimaryKey()
    private String key;
    private String value;
    private int size;
    private long insertTime;
    private long lastModify;
    private long expireTime;

    /**
     * Room skips this shortcut and maps rows through the five-argument constructor; this one
     * stamps insertTime with the current milliseconds and leaves lastModify and expireTime at 0.
     */
    @Ignore
    public TempCacheEntity(String key, String value) {
        this(key, value, System.currentTimeMillis(), 0, 0);
    }

    public TempCacheEntity(@NonNull String key, String value, long insertTime, long lastModify, long expireTime) {
        this.key = key;
        this.value = value;
        this.insertTime = insertTime;
        this.lastModify = lastModify;
        this.expireTime = expireTime;
        // The estimate is taken while size is still 0 and is not refreshed by the setters, so
        // later edits need an explicit setSize.
        this.size = getEstimatedSize();
    }

    @Override
    public long getExpireTime() {
        return this.expireTime;
    }

    @Override
    public long getInsertTime() {
        return this.insertTime;
    }

    @Override
    public String getKey() {
        return this.key;
    }

    @Override
    public long getLastModify() {
        return this.lastModify;
    }

    @Override
    public int getSize() {
        return this.size;
    }

    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    @Override
    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int getEstimatedSize() {
        return this.toString().getBytes().length;
    }

    @Override
    public String toString() {
        return "TempCacheEntity{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", size=" + size +
                ", insertTime=" + insertTime +
                ", lastModify=" + lastModify +
                ", expireTime=" + expireTime +
                '}';
    }
}
