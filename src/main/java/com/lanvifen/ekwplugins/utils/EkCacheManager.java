/*
 * Caches string values by key in two tiers: an in-memory map, and three disk tables reached
 * through CacheDatabase DAOs chosen by a type string. Memory reads and writes run on the caller's
 * thread, while disk work is queued on the AppExecutors disk executor. Results always reach
 * callers through callbacks posted to the main-thread executor, optionally tagged with a
 * jsCallback string. One ReentrantReadWriteLock is shared by memory and disk operations, so writes
 * exclude reads across both tiers. The instance is a process-wide singleton that keeps only the
 * application context.
 */
package com.lanvifen.ekwplugins.utils;

import android.content.Context;

import com.lanvifen.ekwplugins.data.CacheCallbackEntity;
import com.lanvifen.ekwplugins.db.CacheDatabase;
import com.lanvifen.ekwplugins.db.entity.AnswerCacheEntity;
import com.lanvifen.ekwplugins.db.entity.FirmCacheEntity;
import com.lanvifen.ekwplugins.db.entity.TempCacheEntity;
import com.lanvifen.ekwplugins.db.inter.ICache;
import com.lanvifen.ekwplugins.db.inter.IDao;

import lib.common.data.json.JsonConverter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class EkCacheManager {
    private static final String TAG = "EkCacheManager";
    private static final String SAVE_FAILED_EXIST = "保存失败，key已经存在";
    private static final String SAVE_SUCC = "保存成功";
    private static final String REMOVE_SUCC = "移除成功";
    private static final String REMOVE_FAILED_UNMATCH = "移除失败，未匹配到对应的key";

    private Context mContext;
    /**
     * Guards mData and the disk operations. Disk tasks take the lock again on their own thread,
     * because the caller's hold is released as soon as the task is queued.
     */
    private ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();
    /**
     * Static but reassigned by the constructor, which runs once for the singleton. The map is
     * keyed by key alone, so the same key under different types shares one memory entry.
     */
    private static Map<String, String> mData;

    private static volatile EkCacheManager mInstance;
    private AppExecutors executors;

    public interface CacheCallback {
        void handleCallback(String jsCallback, String result);
    }

    public interface CacheSizeCallback {
        void cacheSize(long size);
    }

    private EkCacheManager(Context mContext) {
        this.mContext = mContext;
        mData = new HashMap<>();
        executors = new AppExecutors(false);
    }

    /**
     * "answerCache" and "tempCache" pick their own DAOs; any other type, including null, falls
     * through to the firm DAO.
     */
    private IDao getDaoByType(String type) {
        IDao mDao;
        if ("answerCache".equals(type))
            mDao = CacheDatabase.getInstance(mContext).answerDao();
        else if ("tempCache".equals(type))
            mDao = CacheDatabase.getInstance(mContext).tempDao();
        else
            mDao = CacheDatabase.getInstance(mContext).firmDao();

        return mDao;
    }

    /**
     * Double-checked locking on the volatile field builds one instance. Only the first caller's
     * application context is kept, so later calls ignore the Context they pass.
     */
    public static EkCacheManager getInstance(Context mContext) {
        if (mInstance == null) {
            synchronized (EkCacheManager.class) {
                if (mInstance == null) {
                    mInstance = new EkCacheManager(mContext.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    private void handleCacheCallback(final String jsCallback, final Boolean isSucc, final String msg,
                                     final CacheCallback cacheCallback) {
        executors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (cacheCallback != null) {
                    String realMsg = msg;
                    // A non-null isSucc wraps msg in CacheCallbackEntity with 1 or 0 and passes on
                    // JsonConverter.toJson's result for it. A null isSucc delivers msg unchanged,
                    // which is how getData hands back the raw value.
                    if (isSucc != null) {
                        realMsg = JsonConverter.toJson(new CacheCallbackEntity(isSucc ? 1 : 0, msg));
                    }
                    cacheCallback.handleCallback(jsCallback, realMsg);
                }
            }
        });
    }

    public void clearLocalCache(final String type) {
        // Empties the whole disk table for type on the disk executor under the write lock. The
        // memory map is untouched, and no callback reports completion.
        executors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                mLock.writeLock().lock();
                try {
                    IDao mDao = getDaoByType(type);
                    mDao.deleteAll();
                } finally {
                    mLock.writeLock().unlock();
                }
            }
        });

    }

    public void clearMemoryCache() {
        // Clears only the memory map, synchronously on the caller's thread; disk tables keep their
        // rows.
        mLock.writeLock().lock();
        mData.clear();
        mLock.writeLock().unlock();
    }

    public void getCacheSize(final String type, final CacheSizeCallback callback) {
        executors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                mLock.readLock().lock();
                try {
                    IDao mDao = getDaoByType(type);
                    final long size = mDao.getSize();
                    // The size is read under the read lock but delivered on the main thread. The
                    // lock is released right after posting, not after the callback runs.
                    executors.mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.cacheSize(size);
                            }
                        }
                    });
                } finally {
                    mLock.readLock().unlock();
                }
            }
        });

    }

    public void getData(String type, String key, CacheCallback cacheCallback) {
        getData(type, key, null, cacheCallback);
    }

    public void removeData(String type, String key) {
        removeData(type, key, null, null);
    }

    public void setData(String type, String key, String value, boolean cover, boolean toDisk) {
        setData(type, key, value, cover, toDisk, null, null);
    }

    public void getData(final String type, final String key, final String jsCallback,
                        final CacheCallback cacheCallback) {
        // The memory lookup ignores type, and a memory hit answers without touching disk.
        mLock.readLock().lock();
        try {
            /* 优先从内存缓存中获取 */
            if (mData.containsKey(key)) {
                handleCacheCallback(jsCallback, null, mData.get(key), cacheCallback);
            } else {
                executors.diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        mLock.readLock().lock();
                        try {
                            IDao mDao = getDaoByType(type);
                            ICache mCache = mDao.queryByKey(key);
                            // A missing row is reported as "", so callers cannot tell a stored
                            // empty value from an absent key.
                            String value = mCache == null ? "" : mCache.getValue();
                            handleCacheCallback(jsCallback, null, value, cacheCallback);
                        } finally {
                            mLock.readLock().unlock();
                        }
                    }
                });
            }
        } finally {
            mLock.readLock().unlock();
        }
    }

    public void removeData(final String type, final String key, final String jsCallback,
                           final CacheCallback cacheCallback) {
        mLock.writeLock().lock();
        try {
            /* 先从内存缓存中移除，失败再从本地中移除 */
            if (mData.containsKey(key)) {
                // A memory hit removes only the memory entry. A disk row with the same key stays,
                // and a later getData will find it.
                mData.remove(key);
                handleCacheCallback(jsCallback, true, REMOVE_SUCC, cacheCallback);
            } else {
                executors.diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        mLock.writeLock().lock();
                        try {
                            //从磁盘缓存中移除
                            IDao mDao = getDaoByType(type);
                            ICache mCache = mDao.queryByKey(key);
                            // On the disk path, a type table with no row for key is reported with
                            // REMOVE_FAILED_UNMATCH.
                            if (mCache != null) {
                                mDao.delete(mCache);
                                handleCacheCallback(jsCallback, true, REMOVE_SUCC, cacheCallback);
                            } else {
                                handleCacheCallback(jsCallback, false, REMOVE_FAILED_UNMATCH, cacheCallback);
                            }
                        } finally {
                            mLock.writeLock().unlock();
                        }
                    }
                });
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public void setData(final String type, final String key, final String value, final boolean cover,
                        final boolean toDisk, final String jsCallback, final CacheCallback cacheCallback) {
        mLock.writeLock().lock();
        try {
            if (!toDisk) {//内存
                // With cover false, an existing memory key is kept and SAVE_FAILED_EXIST is
                // reported. The return still unlocks through finally.
                if (!cover && mData.containsKey(key)) {
                    handleCacheCallback(jsCallback, false, SAVE_FAILED_EXIST, cacheCallback);
                    return;
                }
                // Memory writes never reach disk, and the disk writes below never update the map.
                // A memory entry therefore shadows a disk row with the same key in getData.
                mData.put(key, value);
                handleCacheCallback(jsCallback, true, SAVE_SUCC, cacheCallback);
            } else {
                executors.diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        mLock.writeLock().lock();
                        try {
                            ICache mCache;
                            IDao mDao;
                            // Same type mapping as getDaoByType, paired with the matching entity
                            // class for the row to insert.
                            if ("answerCache".equals(type)) {
                                mCache = new AnswerCacheEntity(key, value);
                                mDao = CacheDatabase.getInstance(mContext).answerDao();
                            } else if ("tempCache".equals(type)) {
                                mCache = new TempCacheEntity(key, value);
                                mDao = CacheDatabase.getInstance(mContext).tempDao();
                            } else {
                                mCache = new FirmCacheEntity(key, value);
                                mDao = CacheDatabase.getInstance(mContext).firmDao();
                            }

                            // The existence check and the insert run under one write lock, so no
                            // other call on this manager can insert the same key between them.
                            // With cover true the insert goes ahead, and what happens to an
                            // existing row is up to the DAO's insert.
                            if (!cover && mDao.queryByKey(key) != null) {
                                handleCacheCallback(jsCallback, false, SAVE_FAILED_EXIST, cacheCallback);
                                return;
                            }
                            mDao.insert(mCache);
                            handleCacheCallback(jsCallback, true, SAVE_SUCC, cacheCallback);
                            LogUtils.i(TAG, "run: --->> eSize=" + mCache.getSize());
                        } finally {
                            mLock.writeLock().unlock();
                        }
                    }
                });
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }
}
