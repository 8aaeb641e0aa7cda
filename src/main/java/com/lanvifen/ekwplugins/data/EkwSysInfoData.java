/*
 * Collects device and session details into one object that can be serialised for a page. The
 * platform, OS version, network, brand-and-model string and token are filled on every call. The
 * remaining fields are filled only when their exact field name appears in the request string, and
 * otherwise stay null.
 */
package com.lanvifen.ekwplugins.data;

import android.content.Context;
import android.media.AudioManager;

import androidx.annotation.Keep;

import com.lanvifen.ekwplugins.config.Constants;
import com.lanvifen.ekwplugins.jsbridge.EkwJsBridge;
import com.lanvifen.ekwplugins.utils.DeviceInfoUtils;

@Keep
public class EkwSysInfoData {

    public String platform = Constants.OS_PLATFORM;
    public String osVersion = null;
    public String network = null;
    public String agent = null;
    public String token = null;
    public String device = null;
    public String IMEI = null;
    public String uid = null;
    public String ram = null;
    public String cpu = null;
    public String screenWidth = null;
    public String screenHeight = null;
    public String volume = null;

    /**
     * @param request 需要的字段类型, screenWidth等...
     * @param commonData 通用数据类型的实体类
     */
    public static EkwSysInfoData generateSysInfoData(String request, Context context, EkwJsBridge.CommonData commonData) {
        EkwSysInfoData data = new EkwSysInfoData();

        data.osVersion = DeviceInfoUtils.getOSVersion();
        data.network = DeviceInfoUtils.getNetworkString(context);
        data.device = DeviceInfoUtils.getDeviceBrand() + " - " + DeviceInfoUtils.getDeviceModel();
        data.token = commonData.token;
        // Screen size is read even when neither width nor height is requested; index 0 is used as
        // width and index 1 as height.
        int[] screenSize = DeviceInfoUtils.getScreenSize(context);

        // A null request leaves every optional field null. The request is split on single spaces,
        // so "screenWidth cpu" fills two fields, while unknown names and the empty tokens produced
        // by double spaces match no case and are skipped.
        if(request != null) {
            String[] needReqs = request.split(" ");
            for (String req : needReqs) {
                switch (req) {
                    case "screenWidth":
                        data.screenWidth = String.valueOf(screenSize[0]);
                        break;
                    case "screenHeight":
                        data.screenHeight = String.valueOf(screenSize[1]);
                        break;
                    case "IMEI":
                        data.IMEI = DeviceInfoUtils.getIMEI(context);
                        break;
                    case "uid":
                        data.uid = commonData.uid;
                        break;
                    case "ram":
                        // Integer division by 1024 drops the remainder before "MB" is appended;
                        // for example, 3145728 gives "3072MB" and 1500 gives "1MB".
                        data.ram = DeviceInfoUtils.getMemSize() / 1024L + "MB";
                        break;
                    case "cpu":
                        data.cpu = DeviceInfoUtils.getCpuType();
                        break;
                    case "volume":
                        //音量大小
                        if (context != null) {
                            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                            int volume_max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//获取最大音量
                            int volume_current = am.getStreamVolume(AudioManager.STREAM_MUSIC);//获取当前设置的音量
                            data.volume = String.valueOf((volume_current * 100 / volume_max));
                        }
                        break;
                }
            }
        }
        return data;
    }

    /**
     * request holds the space-separated field names passed to generateSysInfoData, and callBack
     * defaults to an empty string instead of null.
     */
    @Keep
    public class Request {
        public String request = null;
        public String callBack = "";
    }
}
