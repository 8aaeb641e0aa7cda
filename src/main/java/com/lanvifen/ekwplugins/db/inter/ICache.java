/*
 * Contract shared by the cache entity rows: a string key and value, a size, and insert, modify and
 * expiry timestamps behind getters and setters.
 */
package com.lanvifen.ekwplugins.db.inter;

public interface ICache {

    int getEstimatedSize();

    long getExpireTime();

    long getInsertTime();

    String getKey();

    long getLastModify();

    int getSize();

    String getValue();

    void setExpireTime(long expireTime);

    void setInsertTime(long insertTime);

    void setKey(String key);

    void setLastModify(long lastModify);

    void setSize(int size);

    void setValue(String value);

}
