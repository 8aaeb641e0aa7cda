/*
 * Supplies the app's storage folder paths. Most are static fields built once at class load from
 * the application's internal files directory, while the record folders sit under the external
 * cache directory. The single instance, created at load, resolves a root path on external storage,
 * and initFolders creates the main folders. The instance getters return the static values, so
 * callers can use either form.
 */
package com.lanvifen.bingo.utils;

import com.lanvifen.bingo.MyApp;

import java.io.File;

public class GlobalPath {
    private String mRootPath;
    /**
     * Built during class initialization before the path fields below are assigned, so the
     * constructor must not read them; it uses only ContextUtils.
     */
    private static GlobalPath sInstance = new GlobalPath();
    private static final String SP_PATH = "/shared_prefs";
    private static final String XWALKCORE_PATH = "app_xwalkcore";
    private static final String WISDOM_PPT_PATH = "/ppt/";
    private static final String ERROR_PATH = "/error/";
    private static final String WEBVIEW_PATH = "app_webview";

    /**
     * Calling MyApp.getInstance() here means the application object must exist before this class
     * is first used; these paths are computed once at class load.
     */
    public static String BASE_PATH = MyApp.getInstance().getFilesDir().toString();
    public static String BASE_CACHE_PATH = MyApp.getInstance().getExternalCacheDir().toString();
    public static String PACKAGE_PATH = BASE_PATH + "/package/";
    public static String SOUND_PATH = BASE_PATH + "/sound/";
    public static String DB_PATH = BASE_PATH + "/db/";
    public static String IMAGE_PATH = BASE_PATH + "/images/";
    public static String RECORD_PATH = BASE_CACHE_PATH + "/record/";
    public static final String HTML_PATH = BASE_PATH + "/html/";
    public static final String HTML_DOWNLOAD = BASE_PATH + "/download/";
    /**
     * Derived from RECORD_PATH at load, so later reassigning RECORD_PATH does not move it;
     * initFolders does not create this folder or HTML_DOWNLOAD.
     */
    private static final String RECORD_TEMP_PATH = RECORD_PATH + "temp/";

    private GlobalPath() {
        File file = ContextUtils.getContext().getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable; the fallback is
        // the parent of the external cache directory.
        if (file != null) {
            mRootPath = file.getAbsolutePath();
        } else {
            mRootPath = ContextUtils.getContext().getExternalCacheDir().getParent();
        }
    }

    public static GlobalPath getInstance() {
        return sInstance;
    }

    public String getDbPath() {
        return DB_PATH;
    }

    public String getImagePath() {
        return IMAGE_PATH;
    }

    public String getPackagePath() {
        return PACKAGE_PATH;
    }

    public String getRecordPath() {
        return RECORD_PATH;
    }

    public String getRecordTempPath() {
        return RECORD_TEMP_PATH;
    }

    public String getRootPath() {
        return mRootPath;
    }

    public String getSoundPath() {
        return SOUND_PATH;
    }

    public void initFolders() {
        try {
            File sound = new File(SOUND_PATH);
            File zip = new File(PACKAGE_PATH);
            File image = new File(IMAGE_PATH);
            File recordFile = new File(RECORD_PATH);
            File dbFile = new File(DB_PATH);
            File htmlFile = new File(HTML_PATH);
            // mkdirs also creates missing parent folders, and the exists checks make repeated
            // calls to initFolders harmless.
            if (!dbFile.exists()) {
                dbFile.mkdirs();
            }

            if (!sound.exists()) {
                sound.mkdirs();
            }

            if (!zip.exists()) {
                zip.mkdirs();
            }

            if (!image.exists()) {
                image.mkdirs();
            }

            if (!recordFile.exists()) {
                recordFile.mkdirs();
            }

            if (!htmlFile.exists()) {
                htmlFile.mkdirs();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getSpPath() {
        // Returns a relative fragment, not an absolute path, as do the xwalkcore, ppt, error and
        // webview getters below; callers must join it with a base path themselves.
        return SP_PATH;
    }

    public String getXwalkcorePath() {
        return XWALKCORE_PATH;
    }

    public String getWisdompptPath() {
        return WISDOM_PPT_PATH;
    }

    public String getErrorPath() {
        return ERROR_PATH;
    }

    public String getWebviewPath() {
        return WEBVIEW_PATH;
    }

}
