/*
 * Sets up the process at launch and keeps state that other code reads through the static instance.
 * onCreate runs a fixed sequence: app-wide helpers, log level, the HTTP client with default
 * parameters and headers, a folder thread, the QbSdk environment, statistics, crash reporting and
 * the sound engine. The header map follows the login token through a LiveData observer, and
 * lifecycle callbacks keep a static list of live activities that finishAll closes.
 */
package com.lanvifen.bingo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.multidex.MultiDex;

import com.bugtags.library.Bugtags;
import com.bugtags.library.BugtagsOptions;
import com.lanvifen.bingo.manager.AppInitializer;
import com.lanvifen.bingo.manager.UserManager;
import com.lanvifen.bingo.engine.sound.SingEngineWrapper;
import com.lanvifen.bingo.metadata.MetaDataUtils;
import com.lanvifen.bingo.utils.CEmptyUtils;
import com.lanvifen.bingo.utils.CLogger;
import com.lanvifen.bingo.utils.ContextUtils;
import com.lanvifen.bingo.utils.GlobalPath;
import com.lanvifen.ekwplugins.utils.DeviceInfoUtils;
import com.lanvifen.http.common.Config;
import com.lanvifen.http.common.HttpProxy;
import com.lanvifen.http.common.imp.DefaultHttpsChecker;
import com.lanvifen.http.okgoclient.OkGoWrapper;
import com.lanvifen.http.okgoclient.verifier.DefaultHostnameVerifier;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import statistics.sdk.client.StatisticsAgent;

public class MyApp extends Application implements Application.ActivityLifecycleCallbacks {

    public ExecutorService executors = Executors.newFixedThreadPool(5);

    private static MyApp instance;
    /**
     * Filled in onActivityCreated and trimmed in onActivityDestroyed; those callbacks run on the
     * main thread, and ArrayList does no locking, so access from other threads is not covered.
     */
    protected static ArrayList<Activity> activities = new ArrayList<>();

    /**
     * Default request parameters filled in initHttp and passed to the HTTP config; getHttpParams
     * returns this same map.
     */
    private final Map<String, String> httpParams = new HashMap<>();
    //请求头
    private final Map<String, String> httpHeaders = new HashMap<>();

    private SingEngineWrapper soundEngine;

    /**
     * AppMode picks the app key: 2 selects the mode-2 key and any other value the other one.
     * BugTagsMode drives crash tracking, the invocation event and capture-plus.
     */
    private void initBugtags() {
        int apiMode = (int) MetaDataUtils.getMetaDataValue(this, "AppMode");
        int doType = (int) MetaDataUtils.getMetaDataValue(this, "BugTagsMode");
        String bugTagID;
        if (apiMode == 2) {
            bugTagID = "YOUR_BUGTAGS_APP_KEY_MODE_2";
        } else {
            bugTagID = "YOUR_BUGTAGS_APP_KEY";
        }
        boolean trackCrashLog;
        // Reduces to doType != 2, since doType == 2 already implies doType != 1.
        boolean isCapturePlus = !(doType == 2 && doType != 1);
        if (doType != 0) {
            trackCrashLog = true;
        } else {
            trackCrashLog = false;
        }
        // invocation event: 2 for mode 1, otherwise 0
        if (doType == 1) {
            doType = 2;
        } else {
            doType = 0;
        }
        // Worked cases for BugTagsMode: 0 gives event 0, no crash log, capture-plus on; 1 gives
        // event 2, crash log, capture-plus on; 2 gives event 0, crash log, capture-plus off.
        Bugtags.start(bugTagID, this, doType,
                new BugtagsOptions.Builder()
                        .trackingLocation(true) //是否获取位置
                        .trackingCrashLog(trackCrashLog) //是否收集crash
                        .trackingConsoleLog(true) //是否收集console log
                        .trackingUserSteps(true)//是否收集用户操作步骤
                        .crashWithScreenshot(true) //收集crash时是否同时生成屏幕截图
                        .versionName("1.0.0") //自定义版本名称
                        .versionCode(100)
                        .trackingNetworkURLFilter("(.*)") //自定义网络请求跟踪的URL，只有包含该URL的请求URL会被跟踪
                        .enableUserSignIn(true) //是否开启用户登录管理
                        .startAsync(true) //异步启动SDK
                        .startCallback(null) //异步启动SDK的回调
                        .remoteConfigDataMode(0) //远程配置的数据接口的数据模式
                        .remoteConfigCallback(null) //获取远程配置的回调
                        .enableCapturePlus(isCapturePlus)
                        .build());
    }

    /**
     * A LogLevel value of 1 passes false to CLogger.setLogLevel, and any other value passes true.
     */
    private void initLog() {
        int level = (int) MetaDataUtils.getMetaDataValue(this, "LogLevel");
        CLogger.setLogLevel(level != 1);
    }

    /**
     * Fills the shared parameter and header maps, then builds an OkGoWrapper client from them and
     * installs it on the HttpProxy singleton.
     */
    private void initHttp() {
        String device_token = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // getIp() can return an empty string or null, so this entry may hold either.
        httpParams.put("ip", getIp());
        httpParams.put("client", "android");
        httpParams.put("client_key", "app_student");
        httpParams.put("utype", "2");
        httpParams.put("product", "bingo");
        httpParams.put("os_type", "android");
        httpParams.put("os", "android");
        httpParams.put("os_version", DeviceInfoUtils.getOSVersion());
        httpParams.put("device_os", "1");
        httpParams.put("device_osv", DeviceInfoUtils.getOSVersion());
        httpParams.put("device_type", DeviceInfoUtils.getDeviceBrand() + '-' + DeviceInfoUtils.getDeviceModel());
        httpParams.put("device_token", device_token);
        httpParams.put("version_code", "1.0.0");
        // Token and uid are read once here; only the token gets an observer, so nothing in this
        // class updates uid after startup.
        LiveData<String> accessTokenLive = UserManager.getInstance().getTokenLiveData();
        LiveData<String> uidLive = UserManager.getInstance().getUidLiveData();
        String accessToken = accessTokenLive.getValue();
        String uid = uidLive.getValue();
        if (CEmptyUtils.isNotEmpty(accessToken))
            httpHeaders.put("Cookie", "token=" + accessToken);
        if (CEmptyUtils.isNotEmpty(uid))
            httpParams.put("uid", uid);
        // observeForever has no lifecycle owner, so updateCookie runs on every token change for
        // the life of the process; LiveData also calls it at once if a value is already set, which
        // repeats the header put above.
        accessTokenLive.observeForever(this::updateCookie);
        // The config receives the same httpParams and httpHeaders maps filled above, and downloads
        // go to the app's external "download" files directory.
        Config.Builder builder = new Config.Builder()
                .timeout(30L, Config.DEFAULT_TIME_UNIT)
                .setParams(httpParams)
                .setEnableDns(true)
                .setLogEnable(false)
                //https请求
                .setEnableHttps(false)
                .setEnableSkipHttps(false)
                .setCerInputStream(null)
                //重试机制
                .setRetryCount(2)
                .setFolder(getExternalFilesDir("download").getAbsolutePath())
                .setHostnameVerifier(DefaultHostnameVerifier.INSTANCE)
                .setHeaders(httpHeaders)
                .setHttpsChecker(DefaultHttpsChecker.getInstance());
        HttpProxy.getInstance().initClient(new OkGoWrapper(this, builder.build()));
    }


    /**
     * Debug mode is on, and the init callback only logs the result code and message.
     */
    private void initStatistics() {
        StatisticsAgent.getInstance().setDebugMode(true);
        StatisticsAgent.getInstance().init(getApplicationContext(), "YOUR_SDK_APP_KEY", (code, result) -> CLogger.e("MyApp", "初始化：code==" + code + "  result==" + result));
    }


    /**
     * The QbSdk callbacks only write log lines and set no state, so nothing later in onCreate
     * depends on them having run.
     */
    private void initX5() {
        QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                Log.w("MyApplication", "===>onCoreInitFinished");
            }

            @Override
            public void onViewInitFinished(boolean didSuccess) {
                Log.w("MyApplication", "onViewInitFinished===>" + didSuccess);
            }
        };
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int errCode) {
                Log.w("MyApplication", "onDownloadFinish===>" + errCode);
            }

            @Override
            public void onDownloadProgress(int progress) {
                Log.w("MyApplication", "onDownloadProgress===>" + progress);
            }

            @Override
            public void onInstallFinish(int errCode) {
                Log.w("MyApplication", "onInstallFinish===>" + errCode);
            }
        });
        QbSdk.setDownloadWithoutWifi(true);
        Map<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initX5Environment(getApplicationContext(), callback);
        QbSdk.initTbsSettings(map);
    }

    /**
     * Mirrors the token into the shared header map: a token CEmptyUtils counts as empty removes
     * Cookie, otherwise Cookie becomes "token=" plus the token.
     */
    private void updateCookie(String accessToken) {
        if (CEmptyUtils.isEmpty(accessToken)) {
            httpHeaders.remove("Cookie");
        } else {
            httpHeaders.put("Cookie", "token=" + accessToken);
        }
    }

    /**
     * Null until onCreate sets it, so code that runs earlier, such as attachBaseContext, cannot
     * use it.
     */
    public static MyApp getInstance() {
        return instance;
    }

    /**
     * MultiDex.install needs the base context, so it follows super.attachBaseContext, and it runs
     * before onCreate loads classes from secondary dex files.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * instance and the lifecycle callback are set first, and initLog runs before the later steps
     * whose callbacks log through CLogger.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Registered before any activity is created, so the activities list sees each one.
        registerActivityLifecycleCallbacks(this);
        ContextUtils.init(this);
        AppInitializer.initialize(this);
        initLog();
        initHttp();
        // Folder setup runs on its own thread and nothing here waits for it, so the later steps
        // may run before the folders exist.
        backgroundTasks();
        initX5();
        initStatistics();
        initBugtags();
        soundEngine = new SingEngineWrapper();
        soundEngine.initEngine(this, false);
    }

    public void backgroundTasks() {
        new Thread() {
            @Override
            public void run() {
                GlobalPath.getInstance().initFolders();
            }
        }.start();
    }

    /**
     * finish() only requests closing, so onActivityDestroyed arrives after the loop and removes
     * from the already cleared list, which is a no-op; the list is also not changed during
     * iteration.
     */
    public void finishAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }


    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        activities.remove(activity);
    }


    public Map<String, String> getHttpHeaders() {
        return httpHeaders;
    }

    public Map<String, String> getHttpParams() {
        return httpParams;
    }

    /**
     * Mobile data wins when both networks report connected; the result is "" when neither is
     * connected, and null when the mobile interface scan finds no IPv4 address.
     */
    public String getIp() {
        ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        String ipStr = "";
        if (mobNetInfo != null && mobNetInfo.isConnected()) {
            ipStr = getLocalIpAddress();
        } else if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
            ipStr = intToIp(((WifiManager) getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress());
        }
        Log.e("MyApp", "本地ip-----" + ipStr);
        return ipStr;
    }

    /**
     * 获取本地手机的IP地址
     *
     * @return 本地手机的IP地址
     */
    public String getLocalIpAddress() {
        // Scans interfaces in enumeration order and returns the first non-loopback address that
        // passes isIPv4Address, so IPv6 addresses are skipped; a SocketException is logged and
        // yields null.
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        if (isIPv4Address(sAddr)) return sAddr;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("localip", ex.toString());
        }

        return null;
    }

    /**
     * Reads the int low byte first: 0x0100A8C0 gives 192.168.0.1. The last term parses as (i >>
     * 24) & 0xFF because shift binds tighter than &, and the mask drops the sign bits that >>
     * copies in.
     */
    public String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    public boolean isIPv4Address(String input) {
        String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\."
                + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        return matcher.matches();
    }

    public SingEngineWrapper getmSSoundEngine() {
        return soundEngine;
    }

}
