package com.lanvifen.ekwplugins.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

public class DeviceInfoUtils {

    /**
     * These proc files are parsed as "Name: value" lines. getMemSize and getMemUsagePercent treat
     * the first meminfo line as total memory and the second as remaining memory.
     */
    private static final String MEM_PROC = "/proc/meminfo";
    private static final String CPU_PROC = "/proc/cpuinfo";
    private static final String LOAD_PROC = "/proc/loadavg";

    private static final String TAG = "DeviceInfoUtils";
    private static final String DEVICE_OS = "Android";

    /**
     * 获取应用名称
     *
     * @param context project context
     * @return appName
     */
    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo =
                    pm.getPackageInfo(context.getPackageName(),
                            PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup returns null instead of throwing, so callers must handle a
            // null name.
            return null;
        }
        if (packageInfo == null) {
            return null;
        }
        return packageInfo.applicationInfo.loadLabel(pm).toString();
    }


    /**
     * 获得某个应用，总下载流量
     *
     * @param uid app uid
     * @return byte
     */
    public static long getAppRxBytes(int uid) {
        long rx = TrafficStats.getUidRxBytes(uid);
        // TrafficStats reports UNSUPPORTED when per-UID counters are unavailable. It is mapped to
        // 0, so an unsupported device and an app with no traffic give the same result.
        return (rx == TrafficStats.UNSUPPORTED) ? 0 : rx;
    }

    /**
     * 获得某个应用，总上传流量
     *
     * @param uid app uid
     * @return byte
     */
    public static long getAppTxBytes(int uid) {
        long tx = TrafficStats.getUidTxBytes(uid);
        // Same UNSUPPORTED-to-0 mapping as getAppRxBytes, for bytes sent.
        return (tx == TrafficStats.UNSUPPORTED) ? 0 : tx;
    }

    /**
     * 获取当前应用的版本号
     *
     * @param context project context
     * @return project version
     */
    public static String getAppVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo =
                    pm.getPackageInfo(context.getPackageName(),
                            PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            // Fixed strings tell the outcomes apart: "error exception" for a failed lookup, "error
            // not found" for a null PackageInfo, and "not set" when no versionName is given.
            // Otherwise versionName is returned as is.
            return "error exception";
        }
        if (packageInfo == null) {
            return "error not found";
        }
        String version = packageInfo.versionName;
        if (version == null) {
            version = "not set";
        }
        return version;
    }

    /**
     * 获取CPU型号
     *
     * @return return cpu type
     */
    public static String getCpuType() {
        String line;
        String cpuType = "";
        String[] cpuInfo;
        try {
            FileReader fr = new FileReader(CPU_PROC);
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
            line = localBufferedReader.readLine();
            // Skips to the model's line ("model name", "Processor" or "Hardware"), past index
            // lines such as "processor : 0", and keeps what follows the colon. So
            // "Processor : ARMv7 rev 1" becomes "ARMv7 rev 1 " with a trailing space; an
            // unreadable file or no such line leaves "".
            while (line != null && !line.matches("(model name|Processor|Hardware)\\s*:.*")) {
                line = localBufferedReader.readLine();
            }
            cpuInfo = line == null ? new String[0]
                    : line.substring(line.indexOf(':') + 1).trim().split("\\s+");
            // Rejoining the tokens collapses any run of whitespace inside the model name to one
            // space, e.g. "ARMv7   rev 1" gives "ARMv7 rev 1 ".
            for (int i = 0; i < cpuInfo.length; i++) {
                cpuType += cpuInfo[i] + " ";
            }
            localBufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cpuType;
    }

    /**
     * Android当前CPU使用率
     *
     * @return return cpu usage
     */
    public static float getCpuUsage() {
        // Returns the first space-separated field of /proc/loadavg, the one-minute load average,
        // e.g. "0.52 0.58 0.59 1/512 1234" gives 0.52. The value is not scaled to a 0–100 range.
        String result = "";
        try {
            FileReader fr = new FileReader(LOAD_PROC);
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
            result = localBufferedReader.readLine();
            localBufferedReader.close();
            result = result.split(" ")[0];
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An IOException leaves result empty, so 0 is returned.
        return result.isEmpty() ? 0 : Float.parseFloat(result);
    }

    /**
     * 获取当前时间
     *
     * @return return ui's current time
     */
    public static String getCurrentTime() {
        // Formats the current wall-clock time as "yyyy-MM-dd HH:mm:ss" (24-hour) in the default
        // time zone. A new SimpleDateFormat is built per call, so concurrent callers share no
        // formatter.
        long mCurrentMillis = System.currentTimeMillis();

        Date mDate = new Date(mCurrentMillis);

        // 将时间戳转换为时间
        SimpleDateFormat sdf =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        return sdf.format(mDate);
    }

    /**
     * get device brand
     *
     * @return brand of device type
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * get device model
     *
     * @return model of device type
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * get device type
     *
     * @return type of device
     */
    public static String getDeviceType() {
        return Build.DEVICE;
    }

    /**
     * 获取sdcard下存储文件夹的绝对路径
     *
     * @param context project's context
     * @param path    from server's path
     * @return data files
     */
    public static String getExternalDir(Context context, String path) {
        // Drops every "com." in the package name, not only a leading one, then turns the remaining
        // dots into slashes. Package "com.lanvifen.ekwplugins" with path "img" gives "<external
        // storage>/lanvifen/ekwplugins/img/". The directory is not created here.
        String packName = context.getPackageName();
        packName = packName.replaceAll("com\\.", "");
        packName = packName.replaceAll("\\.", "/");
        return Environment.getExternalStorageDirectory() + "/" + packName + "/"
                + path + "/";
    }

    /**
     * 获取手机串号
     *
     * @param context project's context
     * @return imei
     */
    @SuppressLint("MissingPermission")
    public static String getIMEI(Context context) {
        // Any exception, including a missing telephony service or a SecurityException when the
        // phone-state permission is absent, yields "unknown". Otherwise getDeviceId's value is
        // returned unchanged, and that value may be null.
        try {
            //实例化TelephonyManager对象
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            //获取IMEI号
            return telephonyManager.getDeviceId();

        } catch (Exception e) {
            e.printStackTrace();
            return "unknown";
        }
    }

    /**
     * 获取移动设备本地IP
     *
     * @return ip address
     */
    public static String getIpAddr() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            // Walks every interface and address in enumeration order and returns the first IPv4
            // address that is not loopback. With several networks up, the choice depends on the
            // order in which the system lists interfaces.
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no non-loopback IPv4 address exists or the enumeration threw.
        return "127.0.0.1";
    }

    /**
     * 获取Md5字符串
     *
     * @param str param string you want to convert
     * @return md5 string
     */
    public static String getMD5Str(String str) {
        // Hashes the UTF-8 bytes of str with MD5 and returns 32 lowercase hex digits. An empty
        // string is returned if MD5 or UTF-8 is unavailable.
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.reset();

            messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }

        byte[] byteArray = messageDigest.digest();

        StringBuffer md5StrBuff = new StringBuffer();

        for (int i = 0; i < byteArray.length; i++) {
            // toHexString drops leading zeros, so single-digit bytes get a "0" prefix to keep two
            // characters each. Byte 0x0A gives "a", padded to "0a", while 0xFF & -1 gives "ff".
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(
                        Integer.toHexString(0xFF & byteArray[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }

        return md5StrBuff.toString();
    }

    /**
     * 获得系统内存大小
     *
     * @return machine's all memory size
     */
    public static long getMemSize() {
        // Returns the number on the first /proc/meminfo line in the file's own kB unit, e.g.
        // "MemTotal:  3801268 kB" gives 3801268.
        long size = 0;
        String line;
        String memTotal = "";
        try {
            FileReader fr = new FileReader(MEM_PROC);
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
            line = localBufferedReader.readLine();
            memTotal = line.split(":")[1].trim();
            localBufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If reading failed, memTotal stays empty and 0 is returned.
        size = memTotal.isEmpty() ? 0 : string2Float(memTotal);
        return size;
    }

    /**
     * 获得系统当前内存使用率
     *
     * @return machine's current memory usage
     */
    public static float getMemUsagePercent() {
        float usagePercent = 0;
        float availableMem = 0;
        // totalMem starts at 1 so that a failure before the first read still divides safely: with
        // totalMem 1 and availableMem 0 the result is 1.0.
        float totalMem = 1;
        long size = 0;
        String line;
        try {
            FileReader fr = new FileReader(MEM_PROC);
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);

            line = localBufferedReader.readLine();
            size = string2Float(line.split(":")[1].trim());// 第一行为总内存
            totalMem = size;

            line = localBufferedReader.readLine();
            size = string2Float(line.split(":")[1].trim());// 第二行为剩余内存
            availableMem = size;

            localBufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns the used fraction rounded to two decimals, not a 0–100 value. Total 4000000 and
        // free 1000000 give round(75.0) = 75, then 75 / 100.0 = 0.75.
        usagePercent = (float) (Math
                .round((totalMem - availableMem) / totalMem * 100F)
                / 100.0);
        return usagePercent;
    }

    /**
     * 获取 manifest 自定义数据
     *
     * @param context project context
     * @param key     value
     * @return key 对应value
     */
    public static int getMetaDataValue(Context context, String key) {
        // Returns 0 in several cases: the app has no meta-data, the key is absent or not an int
        // (Bundle.getInt's default), or the package lookup fails.
        int data = 0;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            data = appInfo.metaData == null ? 0 : appInfo.metaData.getInt(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 获取网络类型 字符串
     *
     * @param context project context
     * @return wifi || mobile || network
     */
    public static String getNetworkString(Context context) {

        try {
            NetworkInfo mNI = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            // Only an active network that is both connected and available is classified; otherwise
            // the method falls through to "0".
            if (mNI != null && mNI.isConnected() && mNI.isAvailable()) {
                if (mNI.getType() == ConnectivityManager.TYPE_WIFI) {
                    return "WIFI";
                } else if (mNI.getType() == ConnectivityManager.TYPE_MOBILE) {

                    int subType = mNI.getSubtype();

                    switch (subType) {

                        case TelephonyManager.NETWORK_TYPE_GPRS:

                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            // Mobile labels give a generation word followed by the numeric
                            // subtype, e.g. LTE gives a 4G label ending in " 13". Subtypes not
                            // listed here fall to "Mobile Network: " plus the number.
                            return "联通/移动2G " + subType;

                        case TelephonyManager.NETWORK_TYPE_UMTS:

                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            return "联通3G " + subType;

                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            return "电信2G " + subType;

                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            return "电信3G " + subType;

                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return "联通/移动4G " + subType;

                        default:
                            return "Mobile Network: " + subType;

                    }

                } else {
                    // Connected networks that are neither Wi-Fi nor mobile return "network " plus
                    // the ConnectivityManager type constant.
                    return "network " + mNI.getType();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null ConnectivityManager, is returned as text rather than
            // thrown.
            return "network " + e.toString();
        }
        return "0";
    }

    /**
     * 获取操作系统版本
     *
     * @return operation version
     */
    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取手机分辨率
     *
     * @param context project's context
     * @return int[x , y]
     */
    public static int[] getScreenSize(Context context) {
        // A null context yields a fixed 1080×1920 size instead of failing.
        if (context == null) {
            return new int[]{1080, 1920};
        }
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Fills a fresh DisplayMetrics from the default display and returns [widthPixels,
        // heightPixels].
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return (new int[]{outMetrics.widthPixels, outMetrics.heightPixels});
    }


    /**
     * 获取设备序列号
     *
     * @return serial number
     */
    private static String getSerialNumber() {
        String serial = "";
        try {
            // android.os.SystemProperties is a hidden platform class, so it is reached through
            // reflection. Any failure, such as the class or method being unavailable, returns "".
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // get is static, so the receiver passed to invoke is ignored; the system property
            // "ro.serialno" is read as a string.
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
            serial = "";
        }
        return serial;
    }

    public static String getDeviceOS() {
        return DEVICE_OS;
    }

    /**
     * 获得当前，总下载流量
     *
     * @return byte
     */
    public static long getTotalRxBytes() {
        long rx = TrafficStats.getTotalRxBytes();
        // Device-wide counterpart of getAppRxBytes with the same UNSUPPORTED-to-0 mapping;
        // getTotalTxBytes does the same for sent bytes.
        return (rx == TrafficStats.UNSUPPORTED) ? 0 : rx;
    }

    /**
     * 获得当前，总上传流量
     *
     * @return byte
     */
    public static long getTotalTxBytes() {
        long tx = TrafficStats.getTotalTxBytes();
        return (tx == TrafficStats.UNSUPPORTED) ? 0 : tx;
    }

    /**
     * 获取唯一的字符串
     *
     * @param context project's context
     * @return encoded android id
     */
    public static String getUniqueString(Context context) {
        // Reads the ANDROID_ID key through Settings.System, adds getIMEI and getSerialNumber, and
        // hashes imei + androidId + serial. A null part is concatenated as the text "null", so the
        // hash is always computed. The result repeats only while all three parts stay the same.
        final String androidId = Settings.System.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        final String imei = getIMEI(context);
        final String serial = getSerialNumber();
        return getMD5Str(imei + androidId + serial);
    }

    /**
     * 获取当前应用的版本号
     *
     * @param context project's context
     * @return version code
     */
    public static int getVerCode(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo =
                    pm.getPackageInfo(context.getPackageName(),
                            PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup returns -2 and a null PackageInfo returns -1, so callers can tell
            // the two failure cases apart.
            return -2;
        }
        if (packageInfo == null) {
            return -1;
        }
        return packageInfo.versionCode;
    }

    /**
     * 是否存在SD卡
     *
     * @return 已挂载时为 true
     */
    public static boolean isSDcardExsit() {
        // Only MEDIA_MOUNTED counts; a read-only mount reports MEDIA_MOUNTED_READ_ONLY and gives
        // false.
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    /**
     * 格式化文件大小，附带 KB、MB、GB 单位
     */
    private static String formatSize(long size) {
        // Divides by 1024 step by step and keeps two decimals: 500 gives "500.00" with no unit,
        // 1536 gives "1.50KB", and 5242880 gives "5.00MB".
        float showSize = size;
        String postFix = null;

        if (size >= 1024) {
            postFix = "KB";
            showSize = size / 1024f;
            if (showSize >= 1024) {
                postFix = "MB";
                showSize /= 1024;
            }
            // The GB step is checked after the MB step, so only a value that already reached MB
            // can move on to GB.
            if (showSize >= 1024) {
                postFix = "GB";
                showSize /= 1024;
            }
        }
        // DecimalFormat follows the default locale, so the decimal separator may be a comma.
        DecimalFormat formatter = new DecimalFormat("#0.00");
        StringBuilder resultBuffer = new StringBuilder(formatter.format(showSize));
        if (postFix != null)
            resultBuffer.append(postFix);
        return resultBuffer.toString();
    }

    /**
     * Parses a meminfo value such as "3801268 kB" to a long by finding the first "kB", "kb" or
     * "KB" and dropping the one character before it. Here the unit sits at index 8, so
     * substring(0, 7) keeps "3801268". One of these units must be present.
     */
    private static long string2Float(String str) {
        int hIndex = str.indexOf("kB");
        if (hIndex < 0)
            hIndex = str.indexOf("kb");
        if (hIndex < 0)
            hIndex = str.indexOf("KB");
        String number = str.substring(0, hIndex - 1).trim();
        return Long.parseLong(number);
    }
}
