/*
 * Answers network questions for the app: connection type, Wi-Fi or mobile, and whether the
 * internet is actually reachable. It also turns failed server responses into toast messages.
 * Reachability lives in the static flag mIsInternetAvailable. handleNetworkResult sets the flag
 * from a caller's result and, on failure, posts mRunnable on a PingHandler at most once per
 * PING_INTERVAL. mRunnable starts a background thread that runs one system ping and, while the
 * ping keeps failing, reposts itself after the interval. The failure-display methods skip a fixed
 * set of error codes, unwrap an optional data object, and show its errlog or error_msg.
 */
package com.lanvifen.bingo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.lanvifen.bingo.R;
import com.lanvifen.http.okgoclient.network.NetworkChecker;
import com.lanvifen.http.okgoclient.network.NetworkReceiver;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 网络工具类
 */

public class NetWorkUtil {

    private static final String PING_ADDRESS = "ping-host.example";
    /**
     * One minute in milliseconds. It is both the minimum gap between pings started by
     * handleNetworkResult and the retry delay after a failed ping.
     */
    private static final int PING_INTERVAL = 60 * 1000;
    /**
     * Starts true, so callers treat the network as usable until a failure is reported. It is
     * written by the ping thread and read by other threads, hence volatile.
     */
    private static volatile boolean mIsInternetAvailable = true;
    /**
     * Set while a ping thread is running, so that mRunnable skips starting another one.
     */
    private static volatile boolean mIsPinging = false;
    /**
     * Non-null only while failures are being retried. handleNetworkResult clears it on success,
     * and the ping thread checks it before reposting.
     */
    private static volatile PingHandler mHandler;
    /**
     * Time, in epoch milliseconds, of the last ping scheduled by handleNetworkResult. Its starting
     * value of 0 lets the first failure ping at once.
     */
    private static long mLastPingTime = 0L;
    /**
     * Application context taken from the first caller. It is also the lock object in
     * isInternetConnected and mRunnable.
     */
    private static Context mAppContext;

    //错误类型
    private static final String KEY_DATA = "data";
    /**
     * Compared by isIgnoredCode as its decimal string.
     */
    private static final int ERROR_CODE_COURSE = 60006;

    /**
     * Both spellings, intent and intend, are read from a response, and either one holding an
     * ignored code suppresses the message.
     */
    private static final String KEY_INTENT = "intent";
    private static final String KEY_INTEND = "intend";
    private static final String KEY_ERRLOG = "errlog";
    private static final String KEY_ERROR_MSG = "error_msg";

    //没有网络
    public static final int ERROR_CODE_WITHOUT = 3;

    /**
     * The class is static-only, and this throwing constructor also stops instantiation through
     * reflection.
     */
    private NetWorkUtil() {
        throw new UnsupportedOperationException("NetWorkUtil cannot be initialized");
    }

    /**
     * The context argument is unused; the answer comes from the shared NetworkReceiver's state.
     */
    public static boolean checkNetWork(Context context) {
        return NetworkReceiver.getInstance().isAvailable();
    }

    /**
     * 判断网络类型
     *
     * @param context context
     * @return string
     */
    public static String getNetworkString(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        // The result is "No network" if there is no active network, or if it is not connected, or
        // if it is not available.
        if (info == null || !info.isConnected() || !info.isAvailable()) {
            return "No network";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            int subType = info.getSubtype();
            // 运营商类型名称只在本地计算，返回值只带子类型编号
            String typeName;
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    typeName = "电信2G " + subType;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    typeName = "联通/移动2G " + subType;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    typeName = "电信3G " + subType;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    typeName = "联通3G " + subType;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    typeName = "联通/移动4G " + subType;
                    break;
                default:
                    break;
            }
            // Only the subtype number is returned; for example, subtype 13 gives "Mobile Network:
            // 13".
            return "Mobile Network: " + subType;
        }
        // Types other than Wi-Fi and mobile, such as Ethernet, return the raw type number.
        return "network " + info.getType();
    }

    /**
     * 处理网络ping的结果
     *
     * @param context context
     * @param success result
     */
    public static void handleNetworkResult(Context context, boolean success) {
        // Only the first caller's context sets mAppContext. The application context is kept rather
        // than the caller's, so the field is not tied to an activity.
        if (mAppContext == null) {
            mAppContext = context.getApplicationContext();
        }
        if (success) {
            mIsInternetAvailable = true;
            // On success, any pending retry is cancelled and the handler is dropped, so a running
            // ping thread sees null and does not repost.
            if (mHandler != null) {
                mHandler.removeCallbacks(mRunnable);
                mHandler = null;
            }
        } else {
            mIsInternetAvailable = false;
            // A new handler is made if none exists or its weakly held context was collected.
            // Handler binds to the calling thread's Looper, so that thread must have one.
            if (mHandler == null || !mHandler.isContextExist()) {
                mHandler = new PingHandler(context);
            }
            long curTime = System.currentTimeMillis();
            // Example: failures at 0 s and 30 s post only one ping, and a failure at 61 s posts
            // another. Any queued run is removed first so only one is pending.
            if (curTime - mLastPingTime >= PING_INTERVAL) {
                mLastPingTime = curTime;
                mHandler.removeCallbacks(mRunnable);
                mHandler.post(mRunnable);
            }
        }
    }

    public static boolean isInternetConnected(Context context) {
        if (mAppContext == null) {
            mAppContext = context.getApplicationContext();
        }
        // Only reads the last value set by handleNetworkResult or the ping thread; it never starts
        // a check itself.
        synchronized (mAppContext) {
            return mIsInternetAvailable;
        }
    }

    /**
     * 判断是否为流量
     *
     * @param context context
     * @return boolean
     */
    public static boolean isMobile(Context context) {
        // The context argument is unused.
        return NetworkReceiver.getInstance().getNetworkChecker().isMobileConnected();
    }

    /**
     * Matches by substring, so any text containing one of these exception names counts, such as a
     * stack trace. A null argument throws NullPointerException.
     */
    public static boolean isNetworkError(String errorStr) {
        return (errorStr.contains("SocketTimeoutException") || errorStr.contains("SocketException")
                || errorStr.contains("UnknownHostException"));
    }

    /**
     * Comparison is exact, so "20000" matches but " 20000" does not.
     */
    private static boolean isIgnoredCode(String errorCode) {
        return ("20000".equals(errorCode) ||
                "30000".equals(errorCode) ||
                "40000".equals(errorCode) ||
                "40001".equals(errorCode) ||
                "40002".equals(errorCode) ||
                "10006".equals(errorCode) ||
                String.valueOf(ERROR_CODE_COURSE).equals(errorCode)
        );
    }

    /**
     * 判断是否是wifi
     *
     * @param context context
     * @return is wifi
     */
    public static boolean isWifi(Context context) {
        NetworkChecker checker = NetworkReceiver.getInstance().getNetworkChecker();
        // Wired connections also count as Wi-Fi here, and a null checker gives false.
        return checker != null && (checker.isWifiConnected() || checker.isWiredConnected());
    }

    /**
     * show failure result
     *
     * @param errCode error code
     * @param result  result
     */
    public static void showFailureResult(int errCode, String result) {
        // Delegates with a short toast.
        showFailureResult(errCode, result, false);
    }

    /**
     * Unlike showFailureResult, this logs the raw result along with errlog and error_msg, and
     * shows the message without a "(code)" suffix. A null context shows only the generic
     * JSON-failure text and returns.
     */
    public static void showFailureResultNOErrorCode(int errCode, Context ctx, String result, boolean isLongMsg) {
        CLogger.e("NetWorkActivity", "错误信息：------------->" + result);
        if (ctx == null) {
            CToastUtils.show(R.string.common_result_json_failure, isLongMsg);
            return;
        }
        // Goes on only for ERROR_CODE_WITHOUT or a code outside isIgnoredCode's list; listed codes show
        // nothing.
        if (ERROR_CODE_WITHOUT == errCode || !isIgnoredCode(String.valueOf(errCode))) {
            try {
                JSONObject resultObj = new JSONObject(result);
                if (resultObj.has(KEY_DATA)) {
                    // When the top level has a data key, its value is parsed as a second JSON
                    // object and replaces the outer one, so keys outside data are no longer seen.
                    // For example, {"data":{"errlog":"x"}} shows x.
                    resultObj = new JSONObject(resultObj.getString(KEY_DATA));
                }
                if (resultObj.has(KEY_ERRLOG)) {
                    CLogger.e("NetWorkActivity", "errlog=" + resultObj.getString(KEY_ERRLOG));
                }
                if (resultObj.has(KEY_ERROR_MSG)) {
                    CLogger.e("NetWorkActivity", "error_msg=" + resultObj.getString(KEY_ERROR_MSG));
                }
                if (resultObj.has(KEY_INTENT)) {
                    String intent = resultObj.getString(KEY_INTENT);
                    // An intent value in the ignored list ends the method silently, even when
                    // errCode itself passed the check above.
                    if (isIgnoredCode(intent)) return;
                }
                if (resultObj.has(KEY_INTEND)) {
                    String intend = resultObj.getString(KEY_INTEND);
                    if (isIgnoredCode(intend)) return;
                }
                // errlog wins over error_msg when both exist, and if neither exists nothing is
                // shown.
                if (resultObj.has(KEY_ERRLOG)) {
                    //toast
                    CToastUtils.show(resultObj.getString(KEY_ERRLOG), isLongMsg);
                } else if (resultObj.has(KEY_ERROR_MSG)) {
                    //toast
                    CToastUtils.show(resultObj.getString(KEY_ERROR_MSG), isLongMsg);
                }
            } catch (Exception e) {
                // Reached when result is not valid JSON or data is not an object. The raw text is
                // shown instead, so a plain-text server message still reaches the user.
                if (!CEmptyUtils.isEmpty(result)) {
                    CToastUtils.show(result, isLongMsg);
                } else {
                    CToastUtils.show(R.string.common_result_json_failure, isLongMsg);
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * show failure result
     *
     * @param errCode       error code
     * @param result        result
     * @param isLongMessage is long text message?
     */
    public static void showFailureResult(int errCode, String result, boolean isLongMessage) {
        // Example: errCode 500 with {"errlog":"busy"} shows "busy(500)", while errCode 40001 shows
        // nothing at all.
        if (ERROR_CODE_WITHOUT == errCode || !isIgnoredCode(String.valueOf(errCode))) {
            try {
                JSONObject resultObj = new JSONObject(result);
                if (resultObj.has(KEY_DATA)) {
                    resultObj = new JSONObject(resultObj.getString(KEY_DATA));
                }
                if (resultObj.has(KEY_INTENT)) {
                    String intent = resultObj.getString(KEY_INTENT);
                    if (isIgnoredCode(intent)) return;
                }
                if (resultObj.has(KEY_INTEND)) {
                    String intend = resultObj.getString(KEY_INTEND);
                    if (isIgnoredCode(intend)) return;
                }
                if (resultObj.has(KEY_ERRLOG)) {
                    //toast
                    CToastUtils.show(resultObj.getString(KEY_ERRLOG) + "(" + errCode + ")", isLongMessage);
                } else if (resultObj.has(KEY_ERROR_MSG)) {
                    //toast
                    CToastUtils.show(resultObj.getString(KEY_ERROR_MSG) + "(" + errCode + ")", isLongMessage);
                }
            } catch (Exception e) {
                if (!CEmptyUtils.isEmpty(result)) {
                    CToastUtils.show(result, isLongMessage);
                } else {
                    // Here the fallback is the network-error string, not the JSON-failure string
                    // used in showFailureResultNOErrorCode.
                    CToastUtils.show(R.string.common_net_error, isLongMessage);
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the PingHandler's thread. It does nothing while a ping is running, when
     * NetworkReceiver reports no connection, or when the handler's context is gone. In those cases
     * nothing reposts it, so retries stop until handleNetworkResult posts again.
     */
    private static Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mIsPinging) {
                if (checkNetWork(mAppContext) && mHandler.isContextExist()) {
                    synchronized (mAppContext) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mIsPinging = true;
                                // 该方法会阻塞，所以放在子线程去做.
                                Runtime runtime = Runtime.getRuntime();
                                try {
                                    // "-c 1" sends one packet. Exit status 0 means a reply came
                                    // back; any other status, or an exception, marks the internet
                                    // unavailable.
                                    String cmd = "/system/bin/ping -c 1 " + PING_ADDRESS;   //ping一个域名
                                    Process ping = runtime.exec(cmd);
                                    mIsInternetAvailable = ping.waitFor() == 0;
                                    ping.destroy();
                                } catch (Exception e) {
                                    mIsInternetAvailable = false;
                                }
                                // The field is read once into a local because handleNetworkResult
                                // may set it to null at any time. A null handler means success was
                                // reported meanwhile, so no retry is scheduled.
                                PingHandler handler = mHandler;
                                if (!mIsInternetAvailable && handler != null) {
                                    handler.postDelayed(mRunnable, PING_INTERVAL);
                                }
                                mIsPinging = false;
                            }
                        }).start();
                    }
                }
            }
        }
    };

    /**
     * A Handler on the Looper of the thread that creates it. It holds its context weakly so a
     * pending retry does not keep an activity alive, and isContextExist lets callers replace it
     * once the context is collected.
     */
    private static class PingHandler extends Handler {
        private final WeakReference<Context> mContext;

        PingHandler(Context context) {
            mContext = new WeakReference<>(context);
        }

        public boolean isContextExist() {
            return mContext.get() != null;
        }

    }

}
