/*
 * Collects device, system and app facts for an Android app as plain strings and numbers. It reads
 * package data from PackageManager, traffic counters from TrafficStats, CPU and memory figures
 * parsed from the /proc text files, build properties through reflection or build.prop, the network
 * type, the screen size and an MD5-based device string. Every method is static and keeps no state,
 * so each call reads its source again. Most failures are caught and turned into a fallback value
 * such as an empty string, 0, -1 or "unknown". getUniqueString chains getIMEI, the Android ID and
 * getSerialNumber into getMD5Str, and the memory readers share string2Float to strip the kB unit.
 */
package com.lanvifen.bingo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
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
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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
import java.util.Properties;

/**
 * Holds only static helpers and constants; the /proc paths below are read afresh by getCpuType,
 * getCpuUsage, getMemSize and getMemUsagePercent on every call.
 */
public class DeviceInfoUtils {
    /** Log 标签 */
    private static final String TAG = "DeviceInfoUtils";

    /** 设备系统 */
    private static final String DEVICE_OS = "Android";

    /** 系统CPU信息 */
    private static final String CPU_PROC = "/proc/cpuinfo";

    /** 系统负载信息 */
    private static final String LOAD_PROC = "/proc/loadavg";

    /** 系统内存信息 */
    private static final String MEM_PROC = "/proc/meminfo";

    // 格式化文件大小
    private static String formatSize(long size) {
        // suffix stays null for sizes under 1024, so those come back as a bare number with two
        // decimals, e.g. 512 gives "512.00".
        String suffix = null;
        float fSize = size;

        if (fSize >= 1024) {
            suffix = "KB";
            // 首次换算为整数除法
            fSize = size / 1024;
            // Example: 5,242,880 becomes 5120 after the integer division, then 5.00 with suffix
            // MB; 1536 becomes 1.00KB because the first step drops the remainder.
            if (fSize >= 1024) {
                suffix = "MB";
                fSize /= 1024;
            }
            // This check can only pass after the MB division has run, because fSize must be at
            // least 1024 both before and after that division.
            if (fSize >= 1024) {
                suffix = "GB";
                fSize /= 1024;
            }
        }

        // The pattern forces exactly two decimals and at least one integer digit, so 0 formats as
        // "0.00".
        DecimalFormat df = new DecimalFormat("#0.00");
        StringBuilder resultBuffer = new StringBuilder(df.format(fSize));

        if (suffix != null) {
            resultBuffer.append(suffix);
        }

        return resultBuffer.toString();
    }

    /**
     * 获取应用程序的名称.
     *
     * @param context 上下文
     * @return 应用名称
     */
    public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            // Looks up this app's own package and uses only its applicationInfo; a missing package
            // and a null PackageInfo both give null, so callers must null-check the name.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (NameNotFoundException e) {
            return null;
        }
        if (packageInfo == null) {
            return null;
        }

        return packageInfo.applicationInfo.loadLabel(packageManager).toString();
    }

    /**
     * 获取 App 接收字节数 <br/>
     * 当前设备不支持该统计时返回 0
     *
     * @param uid Application's Uid
     * @return 该应用程序 总 接收字节数
     */
    public static long getAppRxBytes(int uid) {
        long appRxBytes = TrafficStats.getUidRxBytes(uid);

        // TrafficStats reports UNSUPPORTED (-1) when the device cannot count traffic per uid;
        // mapping it to 0 keeps the result non-negative for callers that add or subtract counters.
        if (appRxBytes == TrafficStats.UNSUPPORTED) {
            appRxBytes = 0;
        }

        return appRxBytes;
    }

    /**
     * 获取 App 发送字节数 <br/>
     * 当前设备不支持该统计时返回 0
     *
     * @param uid Application's Uid
     * @return 该应用程序 总 发送字节数
     */
    public static long getAppTxBytes(int uid) {
        long appTxBytes = TrafficStats.getUidTxBytes(uid);

        // Same UNSUPPORTED-to-0 rule as getAppRxBytes, here for bytes sent.
        if (appTxBytes == TrafficStats.UNSUPPORTED) {
            appTxBytes = 0;
        }

        return appTxBytes;
    }

    /**
     * get App versionName
     *
     * @param context context
     * @return 当前应用的版本名
     */
    public static String getAppVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

        } catch (NameNotFoundException e) {
            // Each failure returns its own text instead of null, so a caller can tell a failed
            // lookup, a null PackageInfo and an unset versionName apart, but must check for these
            // before treating the result as a real version.
            return "error exception";
        }

        if (info == null) {
            return "error not found";
        }

        String version = info.versionName;

        if (version == null) {
            version = "not set";
        }

        return version;
    }


    /**
     * 获取manifest渠道信息
     * @param context  上下文
     * @param metaKey KEY
     * @return 渠道编码
     */
    public static String getChannelMetaDataValue(Context context, String metaKey) {
        String value = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data; the NullPointerException
            // that follows is caught by the broad catch, leaving the empty string. An absent key
            // or a non-string value gives null from getString.
            value = appInfo.metaData.getString(metaKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * 读取系统属性 ro.build.version.opporom
     *
     * @return 属性值，读取失败返回空串
     */
    public static String getColorsLevel() {
        String value = "";
        try {
            @SuppressLint("PrivateApi")
            Class  clz = Class.forName("android.os.SystemProperties");
            Method mtd = clz.getDeclaredMethod("get", String.class);
            // get is static, so invoke ignores the Class object passed as its receiver.
            value = (String)mtd.invoke(clz, "ro.build.version.opporom");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 获取CPU型号
     *
     * @return 返回当前CPU型号
     */
    public static String getCpuType() {
        String[] cpuInfo;
        String ret = "";
        String cpuType;
        String line;
        try {
            FileReader fr = new FileReader(CPU_PROC);
            BufferedReader br = new BufferedReader(fr, 8192);
            line = br.readLine();
            // 跳过 "processor : 0" 等行，型号在 model name、Processor 或 Hardware 行
            while (line != null && !line.matches("(model name|Processor|Hardware)\\s*:.*")) {
                line = br.readLine();
            }
            // Keeps the text after the first colon and splits it on whitespace, e.g. "model name :
            // ARMv7 Processor rev 1" yields ARMv7, Processor, rev and 1. If no line matches, the
            // array is empty and the result stays empty.
            cpuInfo = line == null ? new String[0] : line.substring(line.indexOf(':') + 1).trim().split("\\s+");
            cpuType = "";

            int len = cpuInfo.length;
            // Rejoins the tokens with single spaces, collapsing runs of whitespace, and leaves one
            // trailing space, e.g. "ARMv7 Processor rev 1 ".
            for (int i = 0; i < len; i++) {
                cpuType += cpuInfo[i] + " ";
            }

            ret = cpuType;
            // Closing follows the read; on an IOException the method returns the initial empty
            // string.
            br.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 获取CPU最近负载
     *
     * @return 返回当前CPU 1分钟负载
     */
    public static float getCpuUsage() {
        // Defaults to "0" so that a failed read still parses to 0.0.
        String[] info = {"0"};
        String line;
        try {
            FileReader fr = new FileReader(LOAD_PROC);
            BufferedReader br = new BufferedReader(fr, 8192);
            line = br.readLine();
            br.close();

            // /proc/loadavg is one line of space-separated fields whose first field is the
            // 1-minute load average, e.g. "0.52 0.58 0.59 1/512 1234" gives 0.52. It is a
            // run-queue average, not a percentage, and can exceed 1.
            info = line.split(" ");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return Float.parseFloat(info[0]);
    }

    /**
     * 获取当前时间
     *
     * @return yyyy-MM-dd HH:mm:ss 格式的当前时间
     */
    public static String getCurrentTime() {
        Date date = new Date(System.currentTimeMillis());
        // A new SimpleDateFormat is made on each call, so concurrent callers share no formatter;
        // the text uses the default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
    }


    /**
     * Get Device Brand
     *
     * @return 设备品牌
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * Get Device Model
     *
     * @return 返回当前设备型号
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Get Device Type
     *
     * @return 返回当前设备类型
     */
    public static String getDeviceType() {
        return Build.DEVICE;
    }

    /**
     * 获取系统类型
     *
     * @return 当前设备系统
     */
    public static String getDeviceOS() {
        // A constant, not read from the device.
        return DEVICE_OS;
    }

    /**
     * 获取系统版本号
     *
     * @return 当前系统版本号
     */
    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取华为手机的EmUI
     * @return  EmUI版本号
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static String getEMUILevel() {
        Properties prop = new Properties();
        StringBuilder emuiLevel = new StringBuilder();
        // build.prop under the system root directory is parsed as a Java properties file;
        // try-with-resources closes the stream on every path.
        try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
            prop.load(in);
            // If the key is missing, the builder stays empty, so an empty result means either that
            // the property is absent or that the file could not be read.
            if (prop.containsKey("ro.build.hw_emui_api_level")) {
                emuiLevel.append((prop.getProperty("ro.build.hw_emui_api_level"))).append("");
            }
            return emuiLevel.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取app包内存储文件夹
     * @param context 上下文
     * @param name 文件名
     * @return 文件夹
     */
    public static String getExternalDir(Context context, String name) {
        context.getPackageName().replaceAll("com\\.", "").replaceAll("\\.", "/");
        // The returned path sits under the app-specific external files directory and ends with a
        // slash; the named subfolder is not created here.
        return context.getExternalFilesDir(null).toString() + "/" + name + "/";
    }

    /**
     * Get Device ID for IMEI
     *
     * @return 返回当前设备IMEI(International Mobile Equipment Identity)
     */
    public static String getIMEI(Context context) {
        final String UNKNOWN = "unknown";
        TelephonyManager telephonyManager;
        try {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs the phone-state permission; a SecurityException or any other
            // failure, including a null service, falls through to "unknown". A null from
            // getDeviceId itself is returned unchanged.
            return telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return UNKNOWN;
    }


    /**
     * Get Device IP Address
     *
     * @return 当前手机的IP地址
     */
    public static String getIpAddr() {
        String ip = "127.0.0.1";

        try {
            // Walks every interface and address in enumeration order and returns the first
            // non-loopback IPv4 address. Which interface wins depends on the order the system
            // lists them. If none is found, or an error such as a null enumeration occurs, the
            // loopback default is returned.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface net = en.nextElement();

                for (Enumeration<InetAddress> enumIpAddr = net.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inet = enumIpAddr.nextElement();

                    if (!inet.isLoopbackAddress() && (inet instanceof Inet4Address)) {
                        ip = inet.getHostAddress();

                        return ip;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ip;
    }


    /**
     * 生成md5字符串
     *
     * @param text text
     * @return md5字符串
     */
    public static String getMD5Str(String text) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            // Hashes the UTF-8 bytes, so the same text gives the same digest on any device; text
            // must be non-null.
            messageDigest.update(text.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
        byte[] byteArray = messageDigest.digest();
        StringBuilder md5StrBuff = new StringBuilder();
        for (int i = 0; i < byteArray.length; i++) {
            // Each byte is masked to 0-255 and written as two lowercase hex digits, with a leading
            // zero for single digits (0x0A becomes "0a"), so the 16-byte digest always gives 32
            // characters.
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }
        return md5StrBuff.toString();
    }


    /**
     * 获取手机总内存(kB)
     *
     * @return long 手机总内存(kB)
     */
    public static long getMemSize() {
        String[] info = {"0", "0", "0"};
        String line;
        try {
            FileReader fr = new FileReader(MEM_PROC);
            BufferedReader br = new BufferedReader(fr, 8192);
            // Only the first line is read, which in /proc/meminfo is MemTotal, e.g. "MemTotal:
            // 3809036 kB" splits into the label and " 3809036 kB".
            line = br.readLine();
            info = line.split(":");
            br.close();

            info[1] = info[1].trim();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // string2Float strips the unit and parses the number, giving 3809036 for the example;
        // after a read error info[1] is still the default "0".
        return string2Float(info[1]);
    }


    /**
     * 获取内存使用量
     *
     * @return float 内存使用水平(0.00-1.00)
     */
    public static float getMemUsagePercent() {
        String[] info = {"0", "0", "0"};

        // These defaults keep the division defined if the read fails, in which case the result is
        // (1 - 0) / 1 = 1.0.
        float memTotal = 1;
        float memFree = 0;
        try {
            FileReader fr = new FileReader(MEM_PROC);
            BufferedReader br = new BufferedReader(fr, 8192);

            info = br.readLine().split(":");
            memTotal = string2Float(info[1].trim());

            // The second line is taken as free memory, so this relies on MemFree directly
            // following MemTotal.
            info = br.readLine().split(":");
            memFree = string2Float(info[1].trim());

            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        float val = (memTotal - memFree) / memTotal;

        // Rounds to two decimals, e.g. a total of 4000000 and free memory of 1000000 give 0.75,
        // and a val of 0.756 becomes 76 / 100.0 = 0.76.
        return (float) (Math.round(val * 100) / 100.0);

    }



    /**
     * 获取manifest的Application的meta-data
     * @param context  上下文
     * @param metaKey KEY
     * @return 渠道编码
     */
    public static int getMetaDataValue(Context context, String metaKey) {
        int value=0;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // getInt returns 0 for an absent key or a non-integer value, so a result of 0 cannot
            // be told apart from a real zero.
            value = appInfo.metaData.getInt(metaKey);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * Get current network connection type
     *
     * @return 网络描述，无可用网络时返回 "0"
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkString(Context context) {
        String network;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // Only a connected and available network is described; otherwise the result is the
            // literal "0".
            if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
                int type = networkInfo.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    network = "WIFI";
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    int subType = networkInfo.getSubtype();
                    // Mobile subtypes are grouped into generation labels with the raw subtype
                    // number appended, e.g. NETWORK_TYPE_LTE (13) gives the 4G label followed by "
                    // 13".
                    switch (subType) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            network = "联通/移动2G " + subType;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            network = "联通3G " + subType;
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            network = "电信2G " + subType;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            network = "电信3G " + subType;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            network = "联通/移动4G " + subType;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        default:
                            network = "Mobile Network: " + subType;
                            break;
                    }
                } else {
                    // Other transport types are reported as "network " plus the numeric type.
                    network = "network " + type;
                }
            } else {
                network = "0";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Failures, such as a missing permission, are returned inside the string rather than
            // thrown.
            network = "network " + ex.toString();
        }

        return network;
    }


    /**
     * 通过 Context 获取屏幕大小
     *
     * @param context Context
     * @return 两个int长度的整型数组, [0]:屏幕宽度像素, [1]:屏幕高度像素, 获取失败时均为 0
     */
    public static int[] getScreenSize(Context context) {
        final int screenWidth;
        final int screenHeight;

        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();

        if (manager != null) {
            // getMetrics reports the usable display area, which can leave out system bars, so the
            // height may be smaller than the physical panel.
            manager.getDefaultDisplay().getMetrics(dm);

            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        } else {
            screenWidth = 0;
            screenHeight = 0;
        }

        return new int[]{screenWidth, screenHeight};
    }


    /**
     * 获取设备 Serial number（序列号）
     *
     * @return 序列号
     */
    private static String getSerialNumber() {
        String serial = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // Reaches the hidden SystemProperties.get for the serial property; any failure is
            // swallowed and leaves the empty string, which getUniqueString then concatenates.
            serial = (String) get.invoke(c, "ro.serialno");

        } catch (Exception ignored) {

        }

        return serial;
    }

    /**
     * 获取总 接收字节数，包含Mobile和WiFi等
     *
     * @return 总 接收字节数，包含Mobile和WiFi等
     */
    public static long getTotalRxBytes() {
        long totalRxBytes = TrafficStats.getTotalRxBytes();

        // Same UNSUPPORTED-to-0 rule as the per-app counters, here covering all interfaces since
        // boot.
        if (totalRxBytes == TrafficStats.UNSUPPORTED) {
            totalRxBytes = 0;
        }

        return totalRxBytes;
    }

    /**
     * 获取总 发送字节数，包含Mobile和WiFi等
     *
     * @return 总 发送字节数，包含Mobile和WiFi等
     */
    public static long getTotalTxBytes() {
        long totalTxBytes = TrafficStats.getTotalTxBytes();

        if (totalTxBytes == TrafficStats.UNSUPPORTED) {
            totalTxBytes = 0;
        }

        return totalTxBytes;
    }


    /**
     * 获取设备唯一标识
     *
     * @return imei + androidId + sn 的md5值
     */
    public static String getUniqueString(Context context) {
        String androidId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);

        // Joins the three sources with no separator, so a null IMEI or Android ID appears as the
        // text "null"; the MD5 of the result stays the same as long as these sources do not
        // change.
        String ids = getIMEI(context) + androidId + getSerialNumber();

        return getMD5Str(ids);
    }


    /**
     * get App versionCode
     *
     * @param context context
     * @return 当前应用的版本号
     */
    public static int getVerCode(Context context) {
        int verCode = -1;

        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (NameNotFoundException e) {
            // -2 marks a failed package lookup and -1 a null PackageInfo, so negative values are
            // errors rather than version codes.
            return -2;
        }
        if (info == null) {
            return -1;
        }

        verCode = info.versionCode;
        return verCode;
    }


    /**
     * 判断 SD Card 是否可用
     *
     * @return true : 可用<br>false : 不可用
     */
    public static boolean isSDcardExsit() {
        // Only MEDIA_MOUNTED counts; a read-only mount reports false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns a long. It finds the first of "kB", "kb" or "KB", steps back one character to drop
     * the space before the unit, and parses the rest, e.g. "3809036 kB" gives 3809036. Text with
     * no unit is parsed whole, and non-numeric text throws NumberFormatException.
     */
    private static long string2Float(String str) {
        int end = str.indexOf("kB");

        if (end < 0) {
            end = str.indexOf("kb");
        }

        if (end < 0) {
            end = str.indexOf("KB");
        }
        --end;

        String realStr = end < 0 ? str.trim() : str.substring(0, end).trim();

        return Long.parseLong(realStr);
    }

}
