/*
 * Stand-in for OkGo's CacheManager (com.lzy.okgo.db.CacheManager). This replacement runs every
 * request as NO_CACHE, so no entry is ever stored and clearing has nothing to remove.
 */
package com.lzy.okgo.db;

public final class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public boolean clear() {
        return true;
    }
}
