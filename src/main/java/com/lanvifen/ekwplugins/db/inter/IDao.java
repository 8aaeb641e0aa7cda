/*
 * Data-access contract over ICache rows: insert, update and delete (single or varargs), delete by
 * key or all, key lookups, listing and total size.
 */
package com.lanvifen.ekwplugins.db.inter;

import java.util.List;

public interface IDao<T extends ICache> {
    void insert(T t);

    void insertAll(T... t);

    void update(T t);

    void update(T... t);

    void delete(T t);

    void delete(T... t);

    void deleteByKey(String key);

    void deleteAll();

    T queryByKey(String key);

    List<T> queryByKeys(String[] key);

    List<T> queryAll();

    long getSize();
}
