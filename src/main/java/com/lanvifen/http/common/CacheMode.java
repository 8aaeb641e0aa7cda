/*
 * Cache strategies chosen per Config or per request; the builder defaults to NO_CACHE.
 */
package com.lanvifen.http.common;

public enum CacheMode {

    DEFAULT,
    NO_CACHE,

    REQUEST_FAILED_READ_CACHE,

    IF_NONE_CACHE_REQUEST,

    FIRST_CACHE_THEN_REQUEST,
}
