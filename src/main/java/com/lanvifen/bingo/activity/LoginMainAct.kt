/*
 * Implements the phone login screen, which has two routes that both end in
 * LoginViewModel.loginByCode. The SMS route validates the typed phone and code (loginType 1). The
 * one-key route uses the ShanYan SDK to get a token (loginType 2). The view model's LiveData
 * drives the code countdown, the toasts and the move to MainActivity. The one-key controls appear
 * only when the "hasLogin" pref is true, and in that case the one-key flow starts at once. The SDK
 * result listener holds the activity only weakly.
 */
package com.lanvifen.bingo.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.lanvifen.bingo.BaseActivity
import com.lanvifen.bingo.MainActivity
import com.lanvifen.bingo.R
import com.lanvifen.bingo.utils.CLogger
import com.lanvifen.bingo.utils.SpUtils
import com.lanvifen.bingo.widget.ComposeEditTextView
import com.lanvifen.bingo.widget.OneKeyLoginHelper
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import java.lang.ref.WeakReference
import org.json.JSONObject

class LoginMainAct : BaseActivity() {

    /**
     * Built directly instead of through a ViewModelProvider, so each activity instance gets its
     * own view model.
     */
    private val mViewModel: LoginViewModel = LoginViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.act_login_main)
        initView()
        initObserver()

        // When this is false, the one-key controls are hidden. When it is true, a phone prefetch
        // starts and the controls are shown, though startOneKeyLogin hides them again if the
        // prefetch fails.
        val hasLogin = SpUtils.getUserInfoSp(applicationContext).getBoolean("hasLogin", false)
        if (!hasLogin) {//未登录
            findViewById<TextView>(R.id.login_with_one_key).visibility = View.GONE
            findViewById<ImageView>(R.id.login_with_one_key_icon).visibility = View.GONE
        } else {  //登录了
            startOneKeyLogin()
            findViewById<TextView>(R.id.login_with_one_key).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.login_with_one_key_icon).visibility = View.VISIBLE
        }

    }

    override fun onDestroy() {
        // Resets the code field's countdown before the activity is torn down.
        findViewById<ComposeEditTextView>(R.id.ctv_input_code).resetCode()
        super.onDestroy()
    }

    private fun initObserver() {

        // Carries the result of the SMS send: true starts the countdown, false resets the field.
        mViewModel.showProgress.observe(this, {
            if (it) {
                //触发发送验证码成功，开始倒计时
                findViewById<ComposeEditTextView>(R.id.ctv_input_code).startCountDown()
            } else {
                //发送验证码失败，结束倒计时
                findViewById<ComposeEditTextView>(R.id.ctv_input_code).resetCode()
            }
        })

        // dismiss() runs for any result; only true opens MainActivity and closes this screen,
        // while false keeps the user here.
        mViewModel.loginSuccess.observe(this, {
            dismiss()
            if (it) {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        })

        // Validation messages posted by the view model are shown through the shared ToastObserver.
        mViewModel.toastMessage.observe(this, ToastObserver)
    }

    private fun initView() {
        // The saved phone number is put into the account field at the end of initView.
        val userPhone = SpUtils.getUserInfoSp(applicationContext).getString("userPhone", "")

        findViewById<ComposeEditTextView>(R.id.ctv_input_code)
                .setCodeListener(object : ComposeEditTextView.CodeSendListener {

                    // Returns false when requestSmsCode rejects the phone as empty or invalid,
                    // after a toast has been posted; otherwise the send is already under way.
                    override fun canSendCode(): Boolean {
                        val phone = findViewById<ComposeEditTextView>(R.id.ctv_input_account).getTextNoSpace()
                        return mViewModel.requestSmsCode(phone, this@LoginMainAct)
                    }

                })

        findViewById<Button>(R.id.login_btn).setOnClickListener {
            // Spaces are removed from both fields first. loginType 1 makes the view model check
            // the phone format and the code length, and the activity is passed as the
            // progress-dialog holder.
            val phone = findViewById<ComposeEditTextView>(R.id.ctv_input_account).getTextNoSpace()
            val inputCode = findViewById<ComposeEditTextView>(R.id.ctv_input_code).getTextNoSpace()
            mViewModel.loginByCode(phone, inputCode, 1, this)
        }

        findViewById<TextView>(R.id.login_with_one_key).setOnClickListener {
            //一键登录
            startOneKeyLogin()
        }

        findViewById<ComposeEditTextView>(R.id.ctv_input_account)
                .setText(userPhone)
    }

    /**
     * 开始一键登录
     */
    private fun startOneKeyLogin() {
        // Prefetches the phone info. Only status 1022 goes on to open the auth page; any other
        // status hides the one-key controls and logs the code and result.
        OneKeyLoginManager.getInstance().getPhoneInfo(object : GetPhoneInfoListener {
            override fun getPhoneInfoStatus(code: Int, result: String?) {
                if (code == 1022) {
                    startShanYanOneLogin()
                } else {
                    findViewById<TextView>(R.id.login_with_one_key).visibility = View.GONE
                    findViewById<ImageView>(R.id.login_with_one_key_icon).visibility = View.GONE
                    CLogger.e(this@LoginMainAct.javaClass.simpleName, "手机预取号失败,code ====> $code  , result===> $result")
                }
            }

        })
    }

    /**
     * ShanYan SDK
     * 一键登录
     */
    private fun startShanYanOneLogin() {
        //显示授权页的代码
        OneKeyLoginHelper.showOneKeyLogin(this, OtherPhoneClickListener)

        //打开授权页，并设置授权页状态与一键登录的监听
        OneKeyLoginManager.getInstance().openLoginAuth(false, AuthStatusListener(), OneKeyLoginListener(this))
    }

    override fun initImmersionBar() {
        super.initImmersionBar()
        mImmersionBar.titleBar(R.id.top_bar)
        mImmersionBar.statusBarDarkFont(false, 0.5f)
        mImmersionBar.init()
    }

    class OneKeyLoginListener(loginAct: LoginMainAct) : com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener {

        /**
         * Holds the activity weakly so the SDK's reference to this listener does not keep the
         * screen alive; if the activity is gone, the login call is skipped.
         */
        private val activityRef = WeakReference<LoginMainAct>(loginAct)

        override fun getOneKeyLoginStatus(code: Int, result: String?) {
            // The auth page is closed for every status before the result is handled.
            OneKeyLoginManager.getInstance().finishAuthActivity()

            if (code == 1000) { //一键登录回调界面方法
                try {
                    // The result is parsed as JSON and its "token" is passed as the code with
                    // loginType 2, which skips the format checks; a parse failure is printed and
                    // otherwise ignored.
                    val jsonObj = JSONObject(result)
                    val activity = activityRef.get()
                    if (activity != null) {
                        activity.mViewModel.loginByCode("YOUR_APP_ID", jsonObj.optString("token"), 2, activity)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            //成功结果中含有登录token，不写入日志
            val loggedResult = if (code == 1000) "<hidden>" else result
            CLogger.e(OneKeyLoginListener::class.java.simpleName, "getOneKeyLoginStatus = $code result = $loggedResult")
        }
    }

    class AuthStatusListener : OpenLoginAuthListener {
        override fun getOpenLoginAuthStatus(code: Int, result: String) {
            // Only logs the auth-page status; no state changes here.
            CLogger.e(AuthStatusListener::class.java.simpleName, "getOpenLoginAuthStatus = $code result = $result")
        }
    }
}
