/*
 * Room row for answer_cache_table: one string value under a string primary key, with insert,
 * modify and expiry timestamps and a byte-size estimate. Implementing ICache lets generic cache
 * code treat it the same as the firm and temp entities.
 */
package com.lanvifen.ekwplugins.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.lanvifen.ekwplugins.db.inter.ICache;

@Entity(tableName = "answer_cache_table")
public class AnswerCacheEntity implements ICache {

    /**
     * The key must be non-null and identifies exactly one row in the table.
     */
    @NonNull
    @PrimaryKey()
    private String key;
    private String value;
    private int size;
    private long insertTime;
    private long lastModify;
    private long expireTime;

    @Ignore
    public AnswerCacheEntity(String key, String value) {
        this(key, value, System.currentTimeMillis(), 0, 0);
    }

    public AnswerCacheEntity(@NonNull String key, String value, long insertTime, long lastModify, long expireTime) {
        this.key = key;
        this.value = value;
        this.insertTime = insertTime;
        this.lastModify = lastModify;
        this.expireTime = expireTime;
        // Size is fixed at construction and the setters never recompute it; the size field is
        // still 0 at this point, so the estimate counts the text "size=0".
        this.size = getEstimatedSize();
    }

    @Override
    public int getEstimatedSize() {
        return this.toString().getBytes().length;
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
    public String toString() {
        return "AnswerCacheEntity{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", size=" + size +
                ", insertTime=" + insertTime +
                ", lastModify=" + lastModify +
                ", expireTime=" + expireTime +
                '}';
    }
}
