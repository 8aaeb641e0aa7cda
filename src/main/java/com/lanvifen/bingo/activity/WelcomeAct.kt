/*
 * Serves as the fullscreen launch screen. It shows an image for 3 seconds, then routes by the
 * stored privacy status: to FlushActivity if consent was given, otherwise to PrivacyAct.
 */
package com.lanvifen.bingo.activity

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import com.lanvifen.bingo.BaseActivity
import com.lanvifen.bingo.R
import com.lanvifen.bingo.utils.SpUtils

/**
 * @ClassName: WelcomeAct
 * @Description: app的启动页
 */
class WelcomeAct : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //全屏显示
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.act_welcome)
        findViewById<ImageView>(R.id.welcome_iv).setImageResource(R.mipmap.welcome)
    }

    override fun initImmersionBar() {
        super.initImmersionBar()

    }

    /**
     * Because the timer starts in onResume, it restarts each time the screen returns to the
     * foreground.
     */
    override fun onResume() {
        super.onResume()
        getNextPage()
    }

    /**
     * 3秒钟后执行下一步
     */
    private fun getNextPage() {
        // An alpha of 1 to 1 causes no visible change; the 3000 ms animation serves only as a
        // timer whose end calls jump.
        val animation = AlphaAnimation(1f, 1f)
        animation.duration = 3000
        findViewById<ImageView>(R.id.welcome_iv).startAnimation(animation)

        // Attaching the listener after startAnimation still catches the end event, since the
        // animation plays over later frames.
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                jump()
            }
        })
    }

    /**
     * verify是否同意隐私协议
     * 若同意直接进入下一步，不同意则到隐私协议页面
     */
    private fun jump() {
        // Reads the flag that PrivacyAct writes when the user agrees.
        if (SpUtils.getPrivacyStatus(this)) {
            startActivity(Intent(this, FlushActivity::class.java))
        } else {
            startActivity(Intent(this, PrivacyAct::class.java))
        }
        // Finishing keeps the launch screen off the back stack.
        finish()
    }
}
