/*
 * Serves as the privacy consent gate: the agree button works only after the checkbox is ticked. On
 * agree, consent is reported to MobSDK and stored through SpUtils, which WelcomeAct reads later.
 * The screen then opens FlushActivity and finishes.
 */
package com.lanvifen.bingo.activity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.lanvifen.bingo.BaseActivity
import com.lanvifen.bingo.R
import com.lanvifen.bingo.utils.CBreathAnimationUtils
import com.lanvifen.bingo.utils.CToastUtils
import com.lanvifen.bingo.utils.SpUtils
import com.mob.MobSDK

/**
 * 隐私协议页面
 */
class PrivacyAct : BaseActivity() {

    /**
     * Mirrors the checkbox state; it stays false until the box is ticked.
     */
    private var mAgree = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.act_privacy)
        initView()
        initEvent()
    }

    private fun initEvent() {
        val textRead = findViewById<TextView>(R.id.privacy_tv_read)
        textRead.isClickable = true
        textRead.isFocusable = true

        findViewById<CheckBox>(R.id.privacy_check).setOnCheckedChangeListener { _, isChecked ->
            mAgree = isChecked
        }

        findViewById<TextView>(R.id.privacy_tv_read).setOnClickListener {
            //跳转到阅读隐私协议界面
            val intent = Intent(this, PrivacyTextShowAct::class.java)
            startActivity(intent)
        }

        findViewById<Button>(R.id.privacy_agree_btn).setOnClickListener {
            // Without the tick, a centered toast is shown and the user stays on this page.
            if (mAgree) {
                //发送同意隐私条约协议给MobSDK
                MobSDK.submitPolicyGrantResult(true, null)

                // Storing true makes WelcomeAct skip this page on later launches.
                SpUtils.setPrivacyStatus(applicationContext, true)
                startActivity(Intent(this, FlushActivity::class.java))
                finish()
            } else {
                CToastUtils.showCustomerToast("请在阅读并同意隐私政策后使用", Gravity.CENTER, R.color.color_e8eeff)
            }
        }
    }

    private fun initView() {
        CBreathAnimationUtils.clickScaleAnim(findViewById<Button>(R.id.privacy_agree_btn))
        // The immersion bar is configured here in initView rather than in an initImmersionBar
        // override.
        mImmersionBar.titleBar(R.id.top_bar)
        mImmersionBar.statusBarDarkFont(true, 0.5f)
        mImmersionBar.init()
    }
}
