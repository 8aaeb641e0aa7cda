/*
 * Gives access to two private SharedPreferences files, one for resource download progress and one
 * for user data, and reads and writes a privacy-consent flag in the user file. The flag reads
 * false until it is set. setPrivacyStatus writes asynchronously with apply(), while later reads in
 * the same process see the new value at once.
 */
package com.lanvifen.bingo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存储数据到SP的实用类
 * 有涉及到用户数据的本地SP存储都需要通过本类修改
 * SP文件名： sp_user_data
 */
public class SpUtils {

    /**
     * 资源下载进度缓存  sp文件名称
     *
     * @return sp
     */
    public static SharedPreferences getResourceSp(Context context) {
        return context.getSharedPreferences("sp_resource_data", Context.MODE_PRIVATE);
    }

    /**
     * 获取user SP
     *
     * @return SP
     */
    public static SharedPreferences getUserInfoSp(Context context) {
        return context.getSharedPreferences("sp_user_data", Context.MODE_PRIVATE);
    }

    /**
     * 是否同意隐私状态
     *
     * @return boolean
     */
    public static boolean getPrivacyStatus(Context context) {
        return getUserInfoSp(context).getBoolean("privacy_status", false);
    }

    /**
     * 设置隐私状态
     *
     * @param agree 是否同意
     */
    public static void setPrivacyStatus(Context context, boolean agree) {
        getUserInfoSp(context).edit().putBoolean("privacy_status", agree).apply();
    }

}
