/*
 * Stand-in for OkGo's CacheMode (com.lzy.okgo.cache.CacheMode). This replacement keeps no cache:
 * every mode runs as NO_CACHE, a plain network request.
 */
package com.lzy.okgo.cache;

public enum CacheMode {
    DEFAULT, NO_CACHE, REQUEST_FAILED_READ_CACHE, IF_NONE_CACHE_REQUEST, FIRST_CACHE_THEN_REQUEST
}
