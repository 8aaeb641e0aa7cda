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

import f.a.a.a
import f.a.a.h.b

object OneKeyLoginHelper {
@JvmStatic
fun showOneKeyLogin(
    context: Context,
    onClickListener: View.OnClickListener
) {
    // Inflated without a parent, so the layout params are set by hand below.
    val customInfo = LayoutInflater.from(context).inflate(R.layout.shanyan_customer_view, null)
    val params = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    )
    val heightDp: Float =
        CDisplayUtils.getWindowActualH() / CDisplayUtils.getDisplayDensity()
    //255是切换按钮的top间距
    val topMargin: Float = 255 + (heightDp - 640)
    // Converts the dp value to pixels for setMargins.
    val realMargin: Int = CDisplayUtils.dp2px(topMargin)
    params.setMargins(0, realMargin, 0, 0)
    // The layout root must be a LinearLayout, or this cast throws.
    var linearLayout: LinearLayout = customInfo as LinearLayout
    linearLayout.gravity = Gravity.CENTER_HORIZONTAL
    linearLayout.layoutParams = params
    // Only this text view forwards clicks to the caller's listener.
    val sxpt: TextView = linearLayout.findViewById(ViewIds.customViewText)
    sxpt.setOnClickListener(onClickListener)
    val uiConfig: b.b_2 = b.b_2()
    uiConfig.run {
        L1(false, 0, 0, 0, 0, false)
        Y1(Color.parseColor("#ffffff"))
        d2("")
        e2(-16250872)
        // getDimension returns pixels as a float, and toInt drops the fraction.
        b2(context.resources.getDimension(R.dimen.dp_9).toInt())
        Z1(context.resources.getDimension(R.dimen.dp_9).toInt())
        a2(context.resources.getDimension(R.dimen.dp_5).toInt())
        c2(true)
        V1(ContextCompat.getDrawable(context, R.mipmap.one_key_login))
        X1(context.resources.getDimension(R.dimen.dp_34).toInt())
        T1(context.resources.getDimension(R.dimen.dp_34).toInt())
        W1(context.resources.getDimension(R.dimen.dp_10).toInt())
        U1(false)
        g2(ContextCompat.getColor(context, R.color.color_0d2236))
        f2(context.resources.getDimension(R.dimen.dp_55).toInt())
        h2(context.resources.getDimension(R.dimen.sp_9).toInt())
        P1("本机号码一键登录")
        Q1(-0x1)
        N1(ContextCompat.getDrawable(context, R.drawable.selector_one_click_login))
        O1(context.resources.getDimension(R.dimen.dp_75).toInt())
        R1(15)
        S1(context.resources.getDimension(R.dimen.dp_110).toInt())
        M1(context.resources.getDimension(R.dimen.dp_17).toInt())
        n2(12)
        m2(context.resources.getDimension(R.dimen.dp_100).toInt())
        i2(context.resources.getDimension(R.dimen.dp_10).toInt())
        l2(12)
        j2(false)
        J1(false)
        k2(false)
        K1(ContextCompat.getDrawable(context, R.mipmap.ic_switch_action))
        o2(ContextCompat.getDrawable(context, R.mipmap.ic_switch_normal))
    }
    // The custom view is added before I1 builds the configuration passed to f.
    uiConfig.H1(linearLayout, false, false, null)
    val commonUIConfig: b = uiConfig.I1()
    a.b().f(commonUIConfig)
}
}
