/*
 * Room database holding three cache tables in a single file, each reached through its own DAO.
 * getInstance returns one shared instance per process and builds it on first use.
 */
package com.lanvifen.ekwplugins.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.lanvifen.ekwplugins.db.dao.AnswerDao;
import com.lanvifen.ekwplugins.db.dao.FirmDao;
import com.lanvifen.ekwplugins.db.dao.TempDao;
import com.lanvifen.ekwplugins.db.entity.AnswerCacheEntity;
import com.lanvifen.ekwplugins.db.entity.FirmCacheEntity;
import com.lanvifen.ekwplugins.db.entity.TempCacheEntity;

/**
 * The entity list defines the schema at version 1; Room requires the version to be raised, with a
 * migration, when any entity's columns change.
 */
@Database(entities = {AnswerCacheEntity.class, FirmCacheEntity.class, TempCacheEntity.class}, version = 1)
public abstract class CacheDatabase extends RoomDatabase {

    public static final String DATABASE_NAME = "lanvifen_js_cache.db";

    // volatile makes a fully built instance visible to other threads after the unsynchronized null
    // check in getInstance.
    private volatile static CacheDatabase mInstance;

    public static CacheDatabase getInstance(Context context) {
        if (mInstance == null) {
            synchronized (CacheDatabase.class) {
                if (mInstance == null) {
                    // The application context is used so the singleton does not hold an Activity;
                    // the first caller's context creates the database and later contexts are
                    // ignored.
                    mInstance = Room.databaseBuilder(context.getApplicationContext(), CacheDatabase.class, DATABASE_NAME).build();
                }
            }
        }
        return mInstance;
    }

    abstract public AnswerDao answerDao();

    abstract public FirmDao firmDao();

    abstract public TempDao tempDao();
}
