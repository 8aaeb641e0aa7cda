/*
 * Acts as a gate screen that checks the local HTML resources before leaving for the main screen or
 * the login screen. onCreate reads the stored uid, wires the retry button and the
 * ResourceManager.htmlReadyState observer, and then starts the first check. Results come back on
 * two paths: the unzip listener's error and finish callbacks, and the LiveData observer. Both
 * paths record "htmlCanUse" in the resource prefs and then either navigate away or show the retry
 * view. isRunning is shared by these paths and by the retry button, so a second check is not
 * started while one is still pending.
 */
package com.lanvifen.bingo.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.lanvifen.bingo.BaseActivity
import com.lanvifen.bingo.GlideApp
import com.lanvifen.bingo.MainActivity
import com.lanvifen.bingo.R
import com.lanvifen.bingo.manager.ResourceManager
import com.lanvifen.bingo.utils.CBreathAnimationUtils
import com.lanvifen.bingo.utils.SpUtils
import com.lanvifen.bingo.utils.ZipUtils

class FlushActivity : BaseActivity() {

    //是否正在校验资源
    private var isRunning: Boolean = false

    //用户uid
    private var userUid: String? = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_flush)
        // The uid must be read before checkHtmlResource, because a finished check calls gotoMain,
        // which branches on it.
        userUid = SpUtils.getUserInfoSp(this).getString("uid", "")
        initView()
        initObserve()
        checkHtmlResource()
    }

    private fun checkHtmlResource() {
        isRunning = true
        // Hides the error text and the retry button while the check is in progress.
        findViewById<TextView>(R.id.splash_try_tv).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.try_again).visibility = View.INVISIBLE
        // The error and finish handlers post through runOnUiThread before they touch views or
        // start activities, so that work runs on the main thread.
        ResourceManager.getInstance().checkHtmlUpdate(object : ZipUtils.UnzipListener {
            override fun unzipStart() {
                //开始更新
            }

            override fun unzipPing() {
                //资源下载更新中
            }

            override fun unzipError(msg: String) {
                //资源下载更新异常
                runOnUiThread(Runnable {
                    // Marks the local HTML as unusable and resets isRunning so the retry button
                    // can start another check.
                    SpUtils.getResourceSp(applicationContext).edit().putBoolean("htmlCanUse", false).apply()
                    isRunning = false
                    runError(msg)
                })
            }

            override fun unzipFinish() {
                //资源下载更新结束
                runOnUiThread(Runnable {
                    SpUtils.getResourceSp(applicationContext).edit().putBoolean("htmlCanUse", true).apply()
                    gotoMain()
                })
            }
        })
    }

    /**
     * Description: 已登录跳转到主页，否则跳转到登录页
     */
    private fun gotoMain() {
        // isNullOrEmpty covers both a null from getString and the "" default.
        if (!userUid.isNullOrEmpty()) {
            startActivity(Intent(this@FlushActivity, MainActivity::class.java))
        } else {
            startActivity(Intent(this@FlushActivity, LoginMainAct::class.java))
        }
        // Finishing removes this screen, so pressing back on the next screen does not return here.
        finish()
    }

    /**
     * Description: 监听资源校验的结果
     */
    private fun initObserve() {
        // This is the second result path. The observer is tied to this activity's lifecycle, so it
        // receives values only while the activity is started. True saves the flag and navigates;
        // false shows the retry view with a fixed message.
        ResourceManager.getInstance().htmlReadyState.observe(this, object : Observer<Boolean>{
            override fun onChanged(state: Boolean) {
                if (state) {//校验成功
                    SpUtils.getResourceSp(applicationContext).edit().putBoolean("htmlCanUse", true).apply()
                    isRunning = false
                    gotoMain()
                } else {//校验失败
                    isRunning = false
                    runError("资源校验出错 \n 点击重新加载")
                }
            }
        })
    }

    /**
     * Description: 初始化重新加载点击事件
     */
    private fun initView() {
        findViewById<TextView>(R.id.try_again).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The loading image is shown on every tap, but a new check starts only when none
                // is pending.
                runLoading()
                if (!isRunning) {
                    checkHtmlResource()
                }
            }
        })
        CBreathAnimationUtils.clickScaleAnim(findViewById<TextView>(R.id.try_again))
        // The screen starts in the loading state before the first check begins.
        runLoading()
    }

    /**
     * Description: 校验失败后 显示重新加载界面
     */
    private fun runError(tossText: String) {
        // Shows the message and the retry button, and swaps the shared splash_iv image to the
        // failure picture.
        findViewById<TextView>(R.id.splash_try_tv).visibility = View.VISIBLE
        findViewById<TextView>(R.id.splash_try_tv).text = tossText
        findViewById<TextView>(R.id.try_again).visibility = View.VISIBLE
        GlideApp.with(this).load(R.mipmap.failed_loading).into(findViewById<ImageView>(R.id.splash_iv))
    }

    /**
     * Description: 重新加载
     */
    private fun runLoading() {
        // Reverses runError: the text and the button are hidden and splash_iv goes back to the
        // loading picture.
        findViewById<TextView>(R.id.splash_try_tv).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.try_again).visibility = View.INVISIBLE
        GlideApp.with(this).load(R.mipmap.common_loading).into(findViewById<ImageView>(R.id.splash_iv))
    }

    override fun initImmersionBar() {
        super.initImmersionBar()
        mImmersionBar.titleBar(R.id.top_bar)
        mImmersionBar.statusBarDarkFont(true, 0.5f)
        mImmersionBar.init()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed (true), so the user cannot leave while resources are being
        // checked; every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
