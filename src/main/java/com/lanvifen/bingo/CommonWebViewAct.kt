/*
 * Hosts a web page and serves its requests for recording with scoring, audio playback, reading
 * local files and fetching exam packages, answering each by sending JSON to a callback name the
 * page supplied, through mWebView.send. Playback goes through a bound AudioPlayService whose
 * binder is kept in mPlayOperation. Recording goes through RecordManager and scoring through the
 * app's sound engine, whose listeners are registered in setupData. Each listener class holds the
 * activity through a WeakReference and posts its reply to the UI thread. A recording session
 * depends on call order: startRecord stores currentStartRecordBean, endRecord adds the judge
 * callback name to it, and the saved WAV is then scored with that same bean.
 */
package com.lanvifen.bingo

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import com.lanvifen.bingo.engine.AudioRecordCallback
import com.lanvifen.bingo.engine.sound.EngineConfigManager
import com.lanvifen.bingo.engine.sound.SingEngineWrapper
import com.lanvifen.bingo.engine.sound.SingResult
import com.lanvifen.bingo.entity.LoadExamBean
import com.lanvifen.bingo.entity.StartRecordBean
import com.lanvifen.bingo.entity.UpdateBean
import com.lanvifen.bingo.manager.RecordManager
import com.lanvifen.bingo.manager.ResourceManager
import com.lanvifen.bingo.service.AudioPlayService
import com.lanvifen.bingo.utils.CFileUtils
import com.lanvifen.bingo.utils.CLogger
import com.lanvifen.bingo.utils.FileIOUtils
import com.lanvifen.bingo.utils.GlobalPath
import com.lanvifen.bingo.utils.JsonFileUtils
import com.lanvifen.bingo.utils.MD5Util
import com.lanvifen.bingo.utils.SpUtils
import com.lanvifen.bingo.utils.ZipUtils
import com.lanvifen.bingo.widget.NetworkWarningDialog
import com.lanvifen.http.common.imp.BaseProgressCallBack
import com.lanvifen.http.okgoclient.utils.Base64Utils
import lib.common.data.json.JsonConverter
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.Executors

class CommonWebViewAct : BaseWebViewAct() {
    val COMMOM_WEV_TAG = "CommonWebViewAct"
    private var mPlayOperation: AudioPlayService.PlayerControl? = null
    /**
     * Callback name from the last cancelRecord request; recordCancel sends to it, so it stays
     * empty until a cancel has arrived.
     */
    private var mCancelRecordName = ""
    /**
     * Loop flag and start position from the last globalPlayAudio request, passed on to the
     * player's play call.
     */
    private var globalPlayIsLoop = false
    private var globalPlaySeek = 0
    /**
     * Page callback names for playback events; PlayCallback reads them when the service reports
     * progress, end, pause or error, so each new globalPlayAudio or globalStopAudio changes where
     * later events go.
     */
    var globalPlayingCb = ""
    var globalErrCb = ""
    var globalEndCb = ""
    var globalStopCb = ""

    /**
     * Runs the file reading and base64 encoding for getLocalFile off the calling thread; shut down
     * in onDestroy.
     */
    private val executors = Executors.newFixedThreadPool(3)
    /**
     * The recording request now in progress, set by startRecord and read by recordStart,
     * recordStop, recordCancel and endRecord; it stays null until a request has parsed.
     */
    private var currentStartRecordBean: StartRecordBean? = null

    /**
     * Set true when recording starts and false on error, save or finish, by RecordCallback.
     */
    var mIsRecording = false
    private var mJudgeScoreEngineCallback: JudgeScoreCallback? = null
    private var mRecordCallback: RecordCallback? = null

    /**
     * Binding to AudioPlayService; once connected the binder is cast to PlayerControl and given a
     * PlayCallback, so play requests that arrive before the connection do nothing because
     * mPlayOperation is still null.
     */
    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            mPlayOperation = service as AudioPlayService.PlayerControl
            mPlayOperation?.setCallback(PlayCallback(this@CommonWebViewAct))
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            mPlayOperation = null
        }
    }

    class PlayCallback(commonWebAct: CommonWebViewAct): AudioPlayService.PlaybackCallback{
        /**
         * The weak reference lets the service keep this callback without keeping a destroyed
         * activity alive; every handler does nothing once get() returns null.
         */
        private val actRef = WeakReference(commonWebAct)
        override fun onCompletion() {
            actRef.get()?.run {
                CLogger.e("play", "playend=========")
                runOnUiThread {
                    mWebView.send(globalEndCb, "{ \"status\": \"ended\" }")
                }
            }
        }

        override fun onError(progress: Int, errorMsg: String) {
            actRef.get()?.run {
                runOnUiThread {
                    // JSONObject.quote escapes the message, so quotes or line breaks in it keep
                    // the payload valid JSON.
                    mWebView.send(
                        globalErrCb, """
                        {
                            "status": "error",
                            "progress": $progress,
                            "errMsg": ${JSONObject.quote(errorMsg)}
                        }
                    """.trimIndent(),
                    )
                }
            }
        }

        /**
         * The same progress value is reported as both progress and duration.
         */
        override fun onPaused(progress: Int) {
            actRef.get()?.run {
                CLogger.e("play", "playpause=========")
                runOnUiThread {
                    mWebView.send(
                        globalStopCb, "{ \"status\": \"stop\", \"progress\": $progress , \"duration\": $progress }"
                    )
                }
            }
        }

        /**
         * Sent on each progress report from the service, with the source path, total duration and
         * current position, to the playingCb from the last play request.
         */
        override fun onProgress(src: String, duration: Int, progress: Int) {
            actRef.get()?.run {
                CLogger.e("play", "playing=========$duration   ====$progress")
                runOnUiThread {
                    mWebView.send(
                        globalPlayingCb, """
                        {
                            "currentSrc": "$src",
                            "duration": $duration,
                            "status": "playing",
                            "progress": $progress
                        }
                    """.trimIndent(),
                    )
                }
            }
        }
    }

    /**
     * Relays scoring results from the sound engine to engineJudgeSuccess or engineJudgeFailed on
     * the UI thread, together with the recording bean the score belongs to.
     */
    internal class JudgeScoreCallback(commonWebAct: CommonWebViewAct) : SingEngineWrapper.ScoreListener{
        private val actRef = WeakReference(commonWebAct)

        override fun onResult2(recordResult: SingResult, resultObj: JSONObject, recordBean: StartRecordBean) {
            actRef.get()?.run {
                runOnUiThread {
                    engineJudgeSuccess(recordResult, resultObj, recordBean)
                }
            }
        }

        override fun onError(errorString: String, recordBean: StartRecordBean) {
            actRef.get()?.run {
                runOnUiThread {
                    engineJudgeFailed(errorString, recordBean)
                }
            }
        }

        override fun onBegin2() {

        }

    }

    /**
     * Listener given to RecordManager; it keeps mIsRecording current and forwards each recording
     * stage to the page through recordStart, recordStop, recordError and recordCancel.
     */
    class RecordCallback(commonWebAct: CommonWebViewAct): AudioRecordCallback{
        private val actRef = WeakReference(commonWebAct)

        override fun onError(errorMsg: String) {
            actRef.get()?.run {
                CLogger.e(COMMOM_WEV_TAG, "录音错误，错误信息=====> $errorMsg")
                mIsRecording = false
                runOnUiThread {
                    recordError("Record", errorMsg)
                }
            }
        }

        override fun onWavSaved(desFilePath: String, fileSize: Long, fileName: String) {
            actRef.get()?.run {
                CLogger.e(COMMOM_WEV_TAG, "录音结束，文件路径=====> $desFilePath  ======>fileSize=$fileSize")
                mIsRecording = false
                runOnUiThread {
                    // A saved file under 100 bytes counts as too short: 80 bytes, for example,
                    // reports an error and skips scoring, while 100 bytes or more goes on to
                    // recordStop.
                    if (fileSize < 100) {
                        recordError("Record", "录音异常,录音时间过短,请重试(FILE IS NULL)")
                        return@runOnUiThread
                    }
                    recordStop(desFilePath, fileSize, fileName)
                }
            }
        }

        override fun onStart(desFilePath: String) {
            actRef.get()?.run {
                CLogger.e(COMMOM_WEV_TAG, "录音开始, 录音路径=====>$desFilePath")
                mIsRecording = true
                runOnUiThread { recordStart() }
            }
        }

        override fun onRecordFinished(isCancel: Boolean, fileName: String) {
            actRef.get()?.run {
                CLogger.e(COMMOM_WEV_TAG, "=====录音被取消=====")
                // Files are deleted only when the recording was cancelled; the page is told in
                // both cases.
                if (isCancel) {
                    CLogger.e(COMMOM_WEV_TAG, "进行本次录音文件删除,路径为=====>$fileName")
                    //录音被取消，进行文件删除
                    RecordManager.getInstance().deleteRecordFiles(fileName)
                }
                runOnUiThread {
                    mIsRecording = false
                    recordCancel(isCancel)
                }
            }
        }
    }

    /**
     * Builds the failure reply agreed with the page: status "0", the engine's message, and a
     * record object with the recording name and length, sent to the judgeCallback that endRecord
     * stored in the bean.
     */
    fun engineJudgeFailed(errorString: String, recordBean: StartRecordBean) {
        try {
            //跟前端约定的格式
            val senResult = JSONObject()
            val recordData = JSONObject()
            recordData.put("id", recordBean.data.name)
            recordData.put("duration", recordBean.recordLength)
            senResult.put("msg", errorString)
            senResult.put("status", "0")
            senResult.put("record", recordData)
            CLogger.e(COMMOM_WEV_TAG, "发送给前端的事件:${recordBean.judgeCallback}=====>$senResult")
            mWebView.send(recordBean.judgeCallback, senResult.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the success reply from the engine result: status 1, per-word details, the overall
     * score and sub-scores, the recording name as id, model_id and recordId, and the raw engine
     * object when the request set oriData.
     */
    fun engineJudgeSuccess(result: SingResult, resultObj: JSONObject, recordBean: StartRecordBean) {
        try {
            //跟前端约定的格式
            val senResult = JSONObject()
            val recordData = JSONObject()
            val details = JSONArray()
            // Words scored by the engine give one detail per word; with no words, one detail is
            // added per entry in texts, each holding refText with score "0", so an empty texts
            // list yields an empty details array.
            if (result.words != null && result.words.size != 0) {
                for (w in result.words) {
                    val detailJson = JSONObject()
                    detailJson.put("text", w.text)
                    detailJson.put("score", w.score)
                    details.put(detailJson)
                }
            } else {
                for (s in result.texts) {
                    val detailJson = JSONObject()
                    detailJson.put("text", result.refText)
                    detailJson.put("score", "0")
                    details.put(detailJson)
                }
            }
            recordData.put("audioUrl", result.text)
            recordData.put("_from", result.scoreCoreType)
            // The overall score is sent as a string, so a standard of 85 arrives as "85".
            recordData.put("score", result.standard.toString() + "")
            recordData.put("model_id", recordBean.data.name)
            recordData.put("recordId", recordBean.data.name)
            recordData.put("details", details)
            // waveTime is the file size in bytes that recordStop stored in recordLength.
            recordData.put("waveTime", recordBean.recordLength)
            recordData.put("offline", false)
            recordData.put("fluency", result.accuracy)
            recordData.put("integrity", result.fluency)
            recordData.put("pronunciation", result.integrity)
            senResult.put("id", recordBean.data.name)
            if (recordBean.data.oriData) {
                senResult.put("oriDic", resultObj)
            }
            senResult.put("status", '1')
            senResult.put("data", recordData)
            CLogger.e(
                COMMOM_WEV_TAG,
                "发送给前端的事件:${recordBean.judgeCallback}=====>$senResult"
            )
            mWebView.send(recordBean.judgeCallback, senResult.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Reads the page URL from the launching intent, binds the playback service with
     * BIND_AUTO_CREATE so it is created if not already running, then checks for an app update.
     */
    private fun initData() {
        mMainUrl = intent.getStringExtra("url")
        //播放音频的服务
        bindService(Intent(this, AudioPlayService::class.java), connection, BIND_AUTO_CREATE)
        checkAppUpdate()
    }

    private fun checkAppUpdate() {
        // The update dialog is shown only when ResourceManager hands back an UpdateBean, reusing
        // the shared download dialog.
        ResourceManager.getInstance().checkAppUpdate { bean: UpdateBean -> mAutoUpdate.showUpdateDialog(this@CommonWebViewAct, bean, mDownloadDialog, false) }
    }

    /**
     * Registers both weakly held listeners; these fields keep them strongly reachable from this
     * activity until onDestroy clears them.
     */
    private fun initEvent() {
        mRecordCallback = RecordCallback(this@CommonWebViewAct)
        RecordManager.getInstance().setListener(mRecordCallback)

        mJudgeScoreEngineCallback = JudgeScoreCallback(this@CommonWebViewAct)
        MyApp.getInstance().getmSSoundEngine().setListener(mJudgeScoreEngineCallback)
    }

    /**
     * Replies only if a recording request was started; the isCancel flag does not change the
     * message.
     */
    fun recordCancel(isCancel: Boolean) {
        if (currentStartRecordBean != null) {
            mWebView.send(mCancelRecordName, " { \"status\": \"1\", \"msg\": \"\" }  ")
        }
    }


    /**
     * Record errors go to the fixed page callback recordErrorCb, not to a name taken from a
     * request.
     */
    fun recordError(error_code: String, err: String) {
        try {

            val errJson = JSONObject()
            errJson.put("msg", err)
            errJson.put("error_code", error_code)
            mWebView.send("recordErrorCb", errJson.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the recording name as the payload to the request's startRecordCb.
     */
    fun recordStart() {
        if (currentStartRecordBean != null) {
            val senResult = JSONObject()
            senResult.put("id", currentStartRecordBean!!.data.name)
            CLogger.e(
                COMMOM_WEV_TAG,
                "传递给前端的录音开始回调,=====> ${currentStartRecordBean!!.data.name}"
            )
            mWebView.send(currentStartRecordBean!!.startRecordCb, currentStartRecordBean!!.data.name.toString())
        }
    }

    /**
     * Stores the file size in the bean as recordLength and starts scoring the saved WAV; the score
     * comes back through JudgeScoreCallback with this same bean. Nothing happens when no request
     * is current.
     */
    fun recordStop(desFilePath: String, fileSize: Long, fileName: String) {
        try {
            currentStartRecordBean?.run {
                recordLength = fileSize
                MyApp.getInstance().getmSSoundEngine().startScore(desFilePath, this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Engine configuration is reset to null before the page is set up.
        EngineConfigManager.getInstance().setConfig(null)
        mIsAppDo = false
    }

    override fun setupData() {
        super.setupData()

        // Order matters: the service binding and update check in initData come before the
        // listeners are registered in initEvent.
        initData()
        initEvent()
    }

    /**
     * Unbinds the player, drops listener references, stops the file thread pool and releases the
     * engine and RecordManager, so a new activity must register its listeners again through
     * setupData.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (null != connection) {
            unbindService(connection)
        }
        mJudgeScoreEngineCallback = null
        mRecordCallback = null
        mPlayOperation = null
        executors.shutdown()
        MyApp.getInstance().getmSSoundEngine().release()
        RecordManager.getInstance().reset()
    }


    /**
     * 结束录音
     */
    override fun endRecord(json: String) {
        super.endRecord(json)
        val jsonObj = JSONObject(json)
        // The bean gets the endRecordCb name as judgeCallback before stop, so the score reply that
        // recordStop's scoring later produces is sent to that name.
        currentStartRecordBean?.run {
            currentStartRecordBean!!.judgeCallback = jsonObj.optString("endRecordCb")
        }
        RecordManager.getInstance().stop()
    }

    /**
     * 解压zip包
     * @param downloadPath 下载路径
     * @param fileName 下载成功的zip包名
     * @param bean 下载的实体类
     */
    fun unZipExamDataZip(downloadPath: String, fileName: String, bean: LoadExamBean) {
        // Unzips into the download folder using the bean's key; the dialog gets status 0 on start,
        // 1 on finish and 2 on error, and the page hears from callback or errorCb.
        ResourceManager.getInstance().unzipFile(downloadPath, fileName, downloadPath, bean.key, object : ZipUtils.UnzipListener {
            override fun unzipStart() {
                mDownloadDialog.notifyStatus(0, "试卷资源解压")
            }

            override fun unzipPing() {
            }

            override fun unzipError(unzipTitle: String?) {
                mDownloadDialog.notifyStatus(2, "试卷资源解压")
                mDownloadDialog.dismiss()
                runOnUiThread {
                    val senResult = JSONObject()
                    senResult.put("status", 0)
                    senResult.put("data", "解压失败")
                    senResult.put("errcode", "")
                    mWebView.send(bean.errorCb, senResult.toString())
                    CLogger.e(
                        COMMOM_WEV_TAG,
                        "发送了事件" + bean.errorCb + "给前端,====>" + senResult
                    )
                }
            }

            override fun unzipFinish() {
                mDownloadDialog.notifyStatus(1, "试卷资源解压")
                mDownloadDialog.dismiss()
                runOnUiThread {
                    val senResult = JSONObject()
                    senResult.put("status", 1)
                    senResult.put("data", "成功")
                    senResult.put("errcode", "")
                    mWebView.send(bean.callback, senResult.toString())
                    val sp = SpUtils.getResourceSp(applicationContext)
                    // Marks this package's MD5 as extracted, so a later loadExamData for the same
                    // package replies at once instead of unzipping again.
                    sp.edit().putBoolean(bean.pack_url_md5, true).apply()
                    CLogger.e(
                        COMMOM_WEV_TAG,
                        "发送了事件" + bean.callback + "给前端,====>" + senResult
                    )
                }
            }
        })
    }

    /**
     * Download handler for one exam package; on success it unzips the package, and on error it
     * shows a failure and tells the page through errorCb.
     */
    inner class ExamDownloadCallback(private val examBean: LoadExamBean, private val downloadPath: String, private val fileName: String): BaseProgressCallBack(){
        override fun onProgress(progress: Float, current: Long, total: Long) {
            // Progress is multiplied by 100 for the dialog, so 0.42 is shown as 42.
            mDownloadDialog.setProgress(progress * 100)
        }

        override fun onStart() {
            mDownloadDialog.initPopup()
        }

        override fun onFinish() {
            super.onFinish()
            mDownloadDialog.dismiss()
        }

        override fun onError(errCode: Int, throwable: Throwable) {
            runOnUiThread {
                mDownloadDialog.showLoadFailed("试卷资源包下载失败")
                val senResult = JSONObject()
                senResult.put("status", 0)
                senResult.put("data", throwable.toString())
                senResult.put("errCode", errCode.toString())
                mWebView.send(examBean.errorCb, senResult.toString())
                CLogger.e(
                    COMMOM_WEV_TAG,
                    "发送了事件" + examBean.errorCb + "给前端====> " + senResult
                )
            }
        }

        /**
         * Unzipping starts from here, so the extracted flag is only written after both download
         * and unzip have finished.
         */
        override fun onSuccess(filePath: String) {
            mDownloadDialog.showLoadSuccess("试卷资源包下载完成")
            unZipExamDataZip(downloadPath, fileName, examBean)
        }
    }

    /**
     * 下载试卷数据包弹窗
     */
    inner class ExamDownloadDialogCallback(
        private var bean: LoadExamBean,
        private var downloadPath: String,
        private var fileName: String
    ): NetworkWarningDialog.NetworkDialogListener{
        /**
         * The download starts only after the user confirms the network warning; cancelling sends
         * nothing to the page.
         */
        override fun onConfirm() {
            ResourceManager.getInstance().downloadFile(bean.url, downloadPath, ExamDownloadCallback(bean, downloadPath, fileName))
        }

        override fun onCancel() {
        }
    }

    /**
     * 下载试卷数据包
     */
    private fun downloadExamDataZip(examBean: LoadExamBean, downloadPath: String, fileName: String) {
        mDownloadDialog.confirm(
            ExamDownloadDialogCallback(examBean, downloadPath, fileName),
            getString(R.string.network_download_warning)
        )
    }

    /**
     * 录音
     */
    override fun startRecord(json: String) {
        super.startRecord(json)
        CLogger.e(COMMOM_WEV_TAG, "接收到前端启动录音的事件")
        try {
            // If parsing throws, the previous bean stays in place and no recording starts; the
            // error is only logged.
            currentStartRecordBean = JsonConverter.fromJson(json, StartRecordBean::class.java)
            currentStartRecordBean?.run {
                // The recording is named after data.name, which later ties the files, the start
                // reply and the score to this request.
                RecordManager.getInstance().startRecording(data.name, data.isDingPlay)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            CLogger.e(COMMOM_WEV_TAG, "录音出错，startRecord=====> ${e.message}")
        }
    }

    /**
     * 取消录音
     */
    override fun cancelRecord(json: String) {
        super.cancelRecord(json)
        try {
            // Bad JSON still cancels the recording; only the new callback name is lost, and the
            // old one stays.
            mCancelRecordName = JSONObject(json).optString("cancelRecordCb")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        RecordManager.getInstance().cancelRecording()
    }

    /**
     * 播放音频
     */
    override fun globalPlayAudio(json: String) {
        super.globalPlayAudio(json)
        val jsonObj = JSONObject(json)
        val path = jsonObj.optString("src")
        // The callback names are saved before play, so events from this playback reach the page's
        // new handlers; if the service is not bound yet, only the names change.
        globalPlayIsLoop = jsonObj.optBoolean("loop")
        globalPlaySeek = jsonObj.optInt("seekTime")
        globalPlayingCb = jsonObj.optString("playingCb")
        globalStopCb = jsonObj.optString("stopCb")
        globalEndCb = jsonObj.optString("endCb")
        globalErrCb = jsonObj.optString("errCb")
        mPlayOperation?.run { play(path, globalPlayIsLoop, globalPlaySeek) }
    }

    /**
     * 停止播放音频
     */
    override fun globalStopAudio(json: String) {
        // Pauses instead of stopping; PlayCallback.onPaused sends its report to the stopCb set
        // here.
        globalStopCb = JSONObject(json).optString("stopCb")
        mPlayOperation?.run { pause() }
    }

    /**
     * 设置循环播放
     */
    override fun globalPlayerSetLoop(json: String) {
        val jsonObj = JSONObject(json)
        val loop = jsonObj.optBoolean("loop")
        val callBack = jsonObj.optString("callBack")
        // Changes looping on the current MediaPlayer directly; the reply reports success whether
        // or not a player exists.
        mPlayOperation?.run { mediaPlayer?.run { isLooping = loop } }
        runOnUiThread { mWebView.send(callBack, " { \"status\": \"1\", \"errMsg\": \"\" }") }
    }

    /**
     * 获取本地文件
     */
    override fun getLocalFile(json: String) {
        var errorCb = ""
        try {
            val basePath = GlobalPath.HTML_PATH
            val jsonObj = JSONObject(json)
            val src = jsonObj.optString("src")
            val callBack = jsonObj.optString("callBack")
            errorCb = jsonObj.optString("errorCb")

            // Both checks must pass: the canonical path must stay under HTML_PATH and the file
            // must exist; otherwise errorCb gets "文件不存在".
            if (isInsideBasePath(basePath, src) && CFileUtils.isFileExists(basePath + src)) {
                // Reading and base64 encoding run on the pool, and only the reply is posted to the
                // UI thread.
                executors.submit {
                    val stringByte = Base64Utils.encode(
                        FileIOUtils.readFile2BytesByStream(
                            File(
                                basePath + src
                            )
                        )
                    )
                    runOnUiThread {
                        val resultStr = JSONObject()
                        resultStr.put("status", 1)
                        resultStr.put("data", stringByte)
                        mWebView.send(callBack, resultStr.toString())
                        CLogger.e(
                            COMMOM_WEV_TAG,
                            "发送给前端的回调===>$callBack,==>$resultStr"
                        )
                    }
                }
            } else {
                runOnUiThread {
                    val resultStr = JSONObject()
                    resultStr.put("status", 0)
                    resultStr.put("data", "文件不存在")
                    mWebView.send(errorCb, resultStr.toString())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            runOnUiThread {
                val resultStr = JSONObject()
                resultStr.put("status", 0)
                resultStr.put("data", "文件读取错误-" + e.message)
                mWebView.send(errorCb, resultStr.toString())
                CLogger.e(
                    COMMOM_WEV_TAG,
                    "getLocalFile出错,=====>" + e.message
                )
            }
        }
    }

    /**
     * 读取本地题目数据
     */
    override fun loadQuesData(json: String) {
        var errorCb = ""
        try {
            val basePath = GlobalPath.HTML_PATH
            val jsonObj = JSONObject(json)
            val src = jsonObj.optString("src")
            val callBack = jsonObj.optString("callBack")
            errorCb = jsonObj.optString("errorCb")
            if (isInsideBasePath(basePath, src) && CFileUtils.isFileExists(basePath + src)) {

                // The file is read on the calling thread here, and its text is sent as a nested
                // JSON object rather than as a string.
                val queData = JsonFileUtils.readFile(basePath + src, String::class.java)
                runOnUiThread {
                    val item = JSONObject()
                    item.put("status", 1)
                    item.put("data", JSONObject(queData))
                    mWebView.send(callBack, item.toString())
                    CLogger.e(
                        COMMOM_WEV_TAG,
                        "发送给前端的回调===>$callBack,==>$item"
                    )
                }
            } else {
                runOnUiThread {
                    val item = JSONObject()
                    item.put("status", 0)
                    item.put("data", "文件不存在")
                    mWebView.send(errorCb, item.toString())
                    CLogger.e(
                        COMMOM_WEV_TAG,
                        "发送了事件" + errorCb + "给前端,====>" + item
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            runOnUiThread {
                val item = JSONObject()
                item.put("status", 0)
                item.put("data", "文件读取错误-" + e.message)
                mWebView.send(errorCb, item.toString())
                CLogger.e(COMMOM_WEV_TAG, "loadQuesData出错,=====>" + e.message)
                CLogger.e(
                    COMMOM_WEV_TAG,
                    "发送了事件" + errorCb + "给前端,====>" + item
                )
            }
        }
    }

    /**
     * Resolves both paths canonically, so ".." and symbolic links are followed before comparing.
     * With base /a/html/, src ../x resolves to /a/x, which lacks the prefix /a/html/ and is
     * rejected; src quesData/q.json gives /a/html/quesData/q.json and passes.
     */
    private fun isInsideBasePath(basePath: String, src: String): Boolean {
        val base = File(basePath).canonicalFile.path
        val target = File(basePath + src).canonicalFile.path
        // Adding the separator keeps a sibling such as /a/html2 from matching the base /a/html.
        val prefix = if (base.endsWith(File.separator)) base else base + File.separator
        // An empty src resolves to the base folder itself, which is accepted.
        return target == base || target.startsWith(prefix)
    }

    /**
     * Decides for each package whether to download, unzip or reply at once: a missing zip is
     * downloaded, a zip whose MD5 differs from pack_url_md5 is downloaded again, and a matching
     * zip is unzipped unless its stored flag shows it was already extracted.
     */
    override fun loadExamData(json: String) {
        val bean = JsonConverter.fromJson(json, LoadExamBean::class.java)
        val fileNameFromUrl = CFileUtils.getFileNameFromUrl(bean.url)
        // Packages are kept under quesData inside HTML_PATH, named with the file name CFileUtils
        // takes from the URL.
        val downPath = GlobalPath.HTML_PATH + "quesData/"
        if (!CFileUtils.isFileExists(downPath + fileNameFromUrl)) {
            downloadExamDataZip(bean, downPath, fileNameFromUrl)
        } else {
            val fileMD5 = MD5Util.getFileMD5(File(downPath + fileNameFromUrl))
            if (fileMD5 == bean.pack_url_md5) {
                val sp = SpUtils.getResourceSp(applicationContext)
                // The key is the MD5 that unzipFinish stored as true, equal here to pack_url_md5,
                // so a finished extraction skips both download and unzip.
                if (!sp.getBoolean(fileMD5, false)) {
                    unZipExamDataZip(downPath, fileNameFromUrl, bean)
                } else {
                    runOnUiThread {
                        val senResult = JSONObject()
                        senResult.put("status", 1)
                        senResult.put("data", "已存在该资源包")
                        senResult.put("errCode", "")
                        mWebView.send(bean.callback, senResult.toString())
                        CLogger.e(COMMOM_WEV_TAG, "发送了事件" + bean.callback + "给前端====> " + senResult)
                    }
                }
            } else {
                downloadExamDataZip(bean, downPath, fileNameFromUrl)
            }
        }
    }
}
