/*
 * Builds and registers the ShanYan one-key login theme. It inflates a custom layout and gives it a
 * top margin scaled to the screen height. Taps on one of its text views go to the caller's
 * listener. It then sets navigation, logo, number, login button, slogan, privacy and checkbox
 * styles on a ShanYanUIConfig.Builder. The built config is passed to OneKeyLoginManager. Most
 * sizes come from dimension resources.
 */
package com.lanvifen.bingo.widget

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lanvifen.bingo.R
import com.lanvifen.bingo.ViewIds
import com.lanvifen.bingo.utils.CDisplayUtils

import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig

object OneKeyLoginHelper {
/**
 * Lets Java code call this as a static method on OneKeyLoginHelper.
 */
@JvmStatic
fun showOneKeyLogin(
    context: Context,
    onClickListener: View.OnClickListener
) {
    // Inflated without a parent, so the layout params built below take the place of the root's
    // own.
    val customInfo = LayoutInflater.from(context).inflate(R.layout.shanyan_customer_view, null)
    val params = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    )
    // Converts the window height from pixels to dp. For example, 2160 px at density 3.0 gives 720
    // dp.
    val heightDp: Float =
        CDisplayUtils.getWindowActualH() / CDisplayUtils.getDisplayDensity()
    //255是切换按钮的top间距
    val topMargin: Float = 255 + (heightDp - 640)
    val realMargin: Int = CDisplayUtils.dp2px(topMargin)
    params.setMargins(0, realMargin, 0, 0)
    // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
    var linearLayout: LinearLayout = customInfo as LinearLayout
    linearLayout.gravity = Gravity.CENTER_HORIZONTAL
    linearLayout.layoutParams = params
    val otherPhoneText: TextView = linearLayout.findViewById(ViewIds.customViewText)
    // Taps on this text go to the caller's listener.
    otherPhoneText.setOnClickListener(onClickListener)
    val uiConfig: ShanYanUIConfig.Builder = ShanYanUIConfig.Builder()
    uiConfig.run {
        setDialogTheme(false, 0, 0, 0, 0, false)
        setNavColor(Color.parseColor("#ffffff"))
        setNavText("")
        setNavTextColor(-16250872)
        // getDimension returns pixels as a float, and toInt drops the fraction, here and in each
        // resource-based size below.
        setNavReturnBtnWidth(context.resources.getDimension(R.dimen.dp_9).toInt())
        setNavReturnBtnHeight(context.resources.getDimension(R.dimen.dp_9).toInt())
        setNavReturnBtnOffsetX(context.resources.getDimension(R.dimen.dp_5).toInt())
        setNavReturnImgHidden(true)
        setLogoImgPath(ContextCompat.getDrawable(context, R.mipmap.one_key_login))
        setLogoWidth(context.resources.getDimension(R.dimen.dp_34).toInt())
        setLogoHeight(context.resources.getDimension(R.dimen.dp_34).toInt())
        setLogoOffsetY(context.resources.getDimension(R.dimen.dp_10).toInt())
        setLogoHidden(false)
        setNumberColor(ContextCompat.getColor(context, R.color.color_0d2236))
        setNumFieldOffsetY(context.resources.getDimension(R.dimen.dp_55).toInt())
        // The number size comes from an sp dimension, already converted to pixels by getDimension.
        setNumberSize(context.resources.getDimension(R.dimen.sp_9).toInt())
        setLogBtnText("本机号码一键登录")
        setLogBtnTextColor(-0x1)
        setLogBtnImgPath(ContextCompat.getDrawable(context, R.drawable.selector_one_click_login))
        setLogBtnOffsetY(context.resources.getDimension(R.dimen.dp_75).toInt())
        // Unlike the resource-based sizes, the button, slogan and privacy text sizes are passed as
        // plain numbers.
        setLogBtnTextSize(15)
        setLogBtnWidth(context.resources.getDimension(R.dimen.dp_110).toInt())
        setLogBtnHeight(context.resources.getDimension(R.dimen.dp_17).toInt())
        setSloganTextSize(12)
        setSloganOffsetY(context.resources.getDimension(R.dimen.dp_100).toInt())
        setPrivacyOffsetBottomY(context.resources.getDimension(R.dimen.dp_10).toInt())
        setPrivacyTextSize(12)
        setPrivacyOffsetGravityLeft(false)
        setCheckBoxHidden(false)
        setPrivacyState(false)
        setCheckedImgPath(ContextCompat.getDrawable(context, R.mipmap.ic_switch_action))
        setUncheckedImgPath(ContextCompat.getDrawable(context, R.mipmap.ic_switch_normal))
    }
    // The custom view is added before build() makes the configuration passed to setAuthThemeConfig.
    uiConfig.addCustomView(linearLayout, false, false, null)
    val commonUIConfig: ShanYanUIConfig = uiConfig.build()
    // The function ends after registering the theme, and nothing here opens the login page.
    OneKeyLoginManager.getInstance().setAuthThemeConfig(commonUIConfig)
}
}
