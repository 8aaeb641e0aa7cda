/*
 * Holds the input validation and the result state for the login screen. Private mutable LiveData
 * is exposed as read-only LiveData. Each action checks its input in order, and the first failing
 * check posts a toast message and returns false. Once all checks pass, the action calls
 * UserManager and returns true. The asynchronous result then arrives later through loginSuccess or
 * showProgress.
 */
package com.lanvifen.bingo.activity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lanvifen.bingo.httpPlus.callback.DialogHolder
import com.lanvifen.bingo.manager.UserManager
import com.lanvifen.bingo.widget.MessageProgressDialog
import java.util.regex.Matcher
import java.util.regex.Pattern

class LoginViewModel: ViewModel() {

    private val showProgressLive = MutableLiveData<Boolean>()

    private val toastMessageLive = MutableLiveData<String>()

    private val loginSuccessLive = MutableLiveData<Boolean>()

    val showProgress: LiveData<Boolean> get() = showProgressLive

    val toastMessage: LiveData<String> get() = toastMessageLive

    val loginSuccess: LiveData<Boolean> get() = loginSuccessLive

    /**
     * Accepts exactly 11 digits that start with 1: "12345678901" matches, while "22345678901" or
     * the 10-digit "1234567890" do not.
     */
    private fun isValidPhone(phone: String): Boolean {
        val regExp = "^1\\d{10}$"
        val pattern: Pattern = Pattern.compile(regExp)
        val matcher: Matcher = pattern.matcher(phone)
        return matcher.matches()
    }

    fun loginByCode(phone: String, code: String, loginType: Int, progressBar: DialogHolder<MessageProgressDialog>): Boolean {
        // Only type 1 is validated. Any other loginType goes straight to UserManager, whatever the
        // phone and code hold.
        if (loginType == 1) { //本方式需要验证，闪验就不用验证手机号和验证码有效性了
            if (phone == "") {
                toastMessageLive.setValue("请输入手机号")
                return false
            }
            if (!isValidPhone(phone)) {
                toastMessageLive.setValue("请输入正确的手机号")
                return false
            }

            if (code == "") {
                toastMessageLive.setValue("请输入验证码")
                return false
            }
            // Codes shorter than 4 characters are rejected, e.g. "123"; longer codes are not
            // checked here.
            if (code.length < 4) {
                toastMessageLive.setValue("验证码错误")
                return false
            }
        }

        // The login result Boolean is forwarded unchanged to loginSuccess.
        UserManager.getInstance().login(phone, code, "" ,loginType, progressBar) {
            loginSuccessLive.setValue(it)
        }
        return true
    }

    fun requestSmsCode(phone: String, progressBar: DialogHolder<MessageProgressDialog>): Boolean {
        if (phone == "") {
            toastMessageLive.setValue("请输入手机号")
            return false
        }
        if (!isValidPhone(phone)) {
            toastMessageLive.setValue("请输入正确的手机号")
            return false
        }
        // Every request passes "register" as the SMS type, and the send result feeds showProgress.
        UserManager.getInstance().sendSmsCode(phone, "register", progressBar) {
            showProgressLive.setValue(it)
        }
        return true
    }
}
