/*
 * Extends EkwWebBaseAct into a base web-page activity that sets up the status bar, a progress
 * dialog and a download popup, and fills the JS bridge's common data from UserManager and MyApp.
 * customizedLocalEvent sends named events from the page to overridable hooks, which are empty
 * here. Recording first passes a RECORD_AUDIO request, login-failure events and three network
 * error codes lead to loginExit, and playAudio with question data gets a download path checked
 * against GlobalPath.HTML_PATH. setupData fills common data and creates the updater, and initViews
 * creates the dialogs, so show, dismiss and onDestroy depend on initViews having run.
 */
package com.lanvifen.bingo

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.Window
import androidx.activity.result.contract.ActivityResultContracts
import com.bugtags.library.Bugtags
import com.lanvifen.bingo.activity.LoginMainAct
import com.lanvifen.bingo.httpPlus.RefCountedDialog
import com.lanvifen.bingo.httpPlus.callback.DialogHolder
import com.lanvifen.bingo.manager.UserManager
import com.lanvifen.bingo.update.AppUpdater
import com.lanvifen.bingo.utils.CFileUtils
import com.lanvifen.bingo.utils.CLogger
import com.lanvifen.bingo.utils.CToastUtils
import com.lanvifen.bingo.utils.GlobalPath
import com.lanvifen.bingo.widget.LoadingPopup
import com.lanvifen.bingo.widget.MessageProgressDialog
import com.lanvifen.ekwplugins.EkwWebBaseAct
import com.lanvifen.ekwplugins.jsbridge.EkwJsBridge
import com.gyf.immersionbar.ImmersionBar
import org.json.JSONException
import org.json.JSONObject
import java.io.File

open class BaseWebViewAct : EkwWebBaseAct(), DialogHolder<MessageProgressDialog> {
    protected lateinit var mImmersionBar: ImmersionBar
    protected lateinit var mProgressDialog: MessageProgressDialog
    protected var hasRecordPermission: Boolean = false
    protected var recordJson: String = ""
    protected lateinit var mDialogHelper: RefCountedDialog<MessageProgressDialog>
    override fun getDialog(): MessageProgressDialog = mProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        // From Android M on, the AppThemeBase style is set before super.onCreate, while older
        // versions instead request no title bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setTheme(com.lanvifen.bingo.R.style.AppThemeBase)
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        super.onCreate(savedInstanceState)
    }

    /**
     * super.setupData runs first, and setCommonData then fills mJsCommonData only if it is still
     * null.
     */
    open override fun setupData() {
        super.setupData()
        setCommonData()
        mAutoUpdate = AppUpdater(this)
    }

    /**
     * Created in initDialog and released in onDestroy before super.onDestroy runs.
     */
    protected lateinit var mDownloadDialog: LoadingPopup

    protected lateinit var mAutoUpdate: AppUpdater

    override fun initViews() {
        super.initViews()
        initImmersionBar()
        initDialog()
    }

    private fun initDialog() {
        try {
            mDownloadDialog = LoadingPopup(this@BaseWebViewAct)
            mProgressDialog = MessageProgressDialog(this)
            mProgressDialog.setMessage("载入中...")

            // createDialog returns the existing mProgressDialog, so the helper's acquire and
            // release act on that one dialog.
            mDialogHelper = object : RefCountedDialog<MessageProgressDialog>() {
                override fun createDialog(): MessageProgressDialog {
                    return mProgressDialog
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        Bugtags.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        Bugtags.onPause(this)
    }

    override fun onDestroy() {
        mDownloadDialog.release()
        super.onDestroy()
    }

    override fun show() {
        mDialogHelper.acquire()
    }

    fun show(character: Char) {
        mProgressDialog.setMessage(character.toString())
        mDialogHelper.acquire()
    }

    open fun show(resId: Int) {
        mProgressDialog.setMessageRes(resId)
        mDialogHelper.acquire()
    }

    override fun dismiss() {
        mDialogHelper.release()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        Bugtags.onDispatchTouchEvent(this, ev)
        return super.dispatchTouchEvent(ev)
    }

    protected open fun initImmersionBar() {
        try {
            mImmersionBar = ImmersionBar.with(this)
            mImmersionBar.keyboardEnable(false)
            // Unlike BaseActivity, this sets a dark status-bar font, passing 0.5f as the second
            // argument.
            mImmersionBar.statusBarDarkFont(true, 0.5f)
            mImmersionBar.init()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /********** common data */
    protected fun setCommonData() {
        // Built only once: later calls leave the existing object alone, so its uid and token stay
        // as first read.
        if (mJsCommonData == null) {
            val data = EkwJsBridge.CommonData()
            data.uid = UserManager.getInstance().uid
            data.token = UserManager.getInstance().token
            data.useHttps = false
            // httpParams gets MyApp's entries merged into its existing map, while httpHeaders is
            // replaced by what MyApp returns.
            data.httpParams.putAll(MyApp.getInstance().getHttpParams())
            data.httpHeaders = MyApp.getInstance().getHttpHeaders()
            mJsCommonData = data
        }
    }

    /********** 录音相关 */
    open fun startRecord(json: String) {

    }

    /**
     * The recording, file, data-loading and audio hooks are empty here; customizedLocalEvent
     * passes them the page's raw JSON and returns true whatever they do.
     */
    @Throws(JSONException::class)
    open fun endRecord(json: String) {

    }

    open fun cancelRecord(json: String) {

    }

    /********** 从html获取文件 */
    open fun getLocalFile(json: String) {

    }

    open fun loadQuesData(json: String) {

    }

    open fun loadExamData(json: String) {

    }

    /******** 音频相关 */
    @Throws(JSONException::class)
    open fun globalPlayAudio(json: String) {

    }

    @Throws(JSONException::class)
    open fun globalStopAudio(json: String) {

    }

    @Throws(JSONException::class)
    open fun globalPlayerSetLoop(json: String) {

    }

    /*********** 退出登录 */
    open fun loginExit() {
        CToastUtils.showCustomerToast("退出登录成功")
        // logout gets an empty callback, so the login screen opens without waiting for logout to
        // finish.
        UserManager.getInstance().logout { }
        val intent = Intent(this@BaseWebViewAct, LoginMainAct::class.java)
        // The login screen starts in a new, cleared task, so no logged-in screen stays below it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    /***** 网络请求 */
    override fun onNetProxyFailed(
        reqUrl: String?,
        reqData: String?,
        errCode: Int,
        errMsg: String?,
        durationMs: Long
    ) {
        // Any of these three codes logs the user out, and the failure is logged afterwards either
        // way.
        if (errCode == 2010203 || errCode == 2010202 || errCode == 3010014) {
            loginExit()
        }
        CLogger.e("BaseWebViewAct", "url=====>$reqUrl   reqData=====> $reqData  errCode=====>$errCode  errMsg=====>$errMsg")
    }

    override fun onNetProxySuccess(reqUrl: String?, reqData: String?, result: String?,
                                   durationMs: Long) {
        // Success is logged at error level too, with the full result text.
        CLogger.e("BaseWebViewAct", "url=====>$reqUrl   reqData=====> $reqData  result=====>$result")
    }

    /***** 录音 */
    private val requestRecord =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            hasRecordPermission = isGranted
            // Registered as a property initializer, so registration happens during construction as
            // the Activity Result API requires. The grant is cached in hasRecordPermission, and on
            // grant recording starts with recordJson, which the startRecord event saved before
            // launching.
            if (!isGranted) {
                CToastUtils.show("请开启录音权限", true)
            }else {
                startRecord(recordJson)
            }
        }

    @Throws(JSONException::class)
    override fun customizedLocalEvent(type: String, json: String): Boolean {
        CLogger.e("LocalEvent", "type--->$type   ,json--->$json")
        // Each matched case returns true so the superclass does not see the event, and unmatched
        // types fall through to super at the end.
        when (type) {
            "getLocalFile" -> {
                getLocalFile(json)
                return true
            }
            "startRecord" -> {
                // Saved first so the permission callback can start recording with this JSON.
                recordJson = json
                // hasRecordPermission starts false, so the first startRecord in each activity
                // instance launches the request even when permission is already granted, and the
                // callback then starts recording; later calls go straight to startRecord.
                if (!hasRecordPermission) {
                    requestRecord.launch(Manifest.permission.RECORD_AUDIO)
                } else {
                    startRecord(json)
                }
                return true
            }
            "endRecord" -> {
                endRecord(json)
                return true
            }
            "cancelRecord" -> {
                cancelRecord(json)
                return true
            }
            "loadQuesData" -> {
                loadQuesData(json)
                return true
            }
            "loadExamData" -> {
                loadExamData(json)
                return true
            }
            "playGlobalAudio" -> {
                globalPlayAudio(json)
                return true
            }
            "stopGlobalAudio" -> {
                globalStopAudio(json)
                return true
            }
            "changeGlobalAudioLoop" -> {
                globalPlayerSetLoop(json)
                return true
            }
            "login_failure", "ek_login_failed", "logout" -> {
                loginExit()
                return true
            }
            "goback" -> return true
            "playAudio" -> {
                try {
                    // Only JSON whose text contains quesData gets a download path, and other
                    // playAudio events go straight to super.
                    if (json.contains("quesData")) {
                        val jo = JSONObject(json)
                        val src = jo.optString("src")
                        val fileName = CFileUtils.getFileNameFromUrl(src)
                        // The file name is removed from src to leave its folder: if src is
                        // audio/q1/a.mp3 and the name found is a.mp3, downloadPath becomes
                        // HTML_PATH + audio/q1/. replace removes every occurrence of the name, not
                        // just the last one.
                        val downloadPath = GlobalPath.HTML_PATH + src.replace(fileName, "")
                        // A path resolving outside HTML_PATH stops here: the event counts as
                        // handled and super never runs.
                        if (!isInsideHtmlPath(downloadPath)) {
                            return true
                        }
                        mJsCommonData.downloadPath = downloadPath

                        // The updated common data is pushed to the bridge before super handles the
                        // event, so that handling sees the new download path.
                        EkwJsBridge.setCommData(mJsCommonData)
                        //然后调用super
                        return super.customizedLocalEvent(type, json)
                    }
                    return super.customizedLocalEvent(type, json)
                } catch (e: Exception) {
                    // JSON errors, IO errors from path resolution and exceptions thrown by super
                    // are all printed here, and the event is still reported as handled.
                    e.printStackTrace()
                }
                return true
            }
        }
        return super.customizedLocalEvent(type, json)
    }

    private fun isInsideHtmlPath(path: String): Boolean {
        // canonicalFile resolves .. segments and symlinks, so a joined path such as HTML_PATH +
        // ../x is compared by where it really points.
        val base = File(GlobalPath.HTML_PATH).canonicalFile
        val target = File(path).canonicalFile
        // A trailing separator is added so a sibling folder does not count as inside: base
        // /data/html gives prefix /data/html/, which /data/html2/a does not start with.
        val basePath = if (base.path.endsWith(File.separator)) base.path else base.path + File.separator
        return target == base || target.path.startsWith(basePath)
    }
}
