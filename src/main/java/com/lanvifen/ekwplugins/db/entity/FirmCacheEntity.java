/*
 * Room row for firm_cache_table, shaped like the other cache entities: a string value under a
 * non-null string primary key, timestamps for insertion, modification and expiry, and a stored
 * byte-size estimate. Implementing ICache lets generic cache code handle it.
 */
package com.lanvifen.ekwplugins.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.lanvifen.ekwplugins.db.inter.ICache;

@Entity(tableName = "firm_cache_table")
public class FirmCacheEntity implements ICache {
    @NonNull
    @PrimaryKey()
    private String key;
    private String value;
    private int size;
    private long insertTime;
    private long lastModify;
    private long expireTime;

    /**
     * Room ignores this shortcut and uses the five-argument constructor; here insertTime is taken
     * from the current clock in milliseconds while lastModify and expireTime are 0.
     */
    @Ignore
    public FirmCacheEntity(String key, String value) {
        this(key, value, System.currentTimeMillis(), 0, 0);
    }

    public FirmCacheEntity(@NonNull String key, String value, long insertTime, long lastModify, long expireTime) {
        this.key = key;
        this.value = value;
        this.insertTime = insertTime;
        this.lastModify = lastModify;
        this.expireTime = expireTime;
        // Computed once here, while the size field still holds 0; changing key or value afterwards
        // leaves the stored size as it was until setSize is called.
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
        return "FirmCacheEntity{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", size=" + size +
                ", insertTime=" + insertTime +
                ", lastModify=" + lastModify +
                ", expireTime=" + expireTime +
                '}';
    }
}
