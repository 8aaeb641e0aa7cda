/*
 * Acts as a launch screen that opens CommonWebViewAct with the URI of index.html under
 * GlobalPath.HTML_PATH as the url extra, then finishes so it leaves the back stack.
 */
package com.lanvifen.bingo

import android.content.Intent
import android.os.Bundle
import com.lanvifen.bingo.manager.ResourceManager
import com.lanvifen.bingo.utils.CLogger
import com.lanvifen.bingo.utils.GlobalPath

class MainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        gotoWebViewMain()
    }

    private fun gotoWebViewMain() {
        val intent = Intent(this, CommonWebViewAct::class.java)
        val fileUri =
            ResourceManager.getInstance().getFileUri(GlobalPath.HTML_PATH, "index.html")
        intent.putExtra("url", fileUri)
        CLogger.e("MainActivity",
            fileUri
        )
        startActivity(intent)
        finish()
    }

    /**
     * Extends the base bar setup with R.id.top_bar as title bar and a dark status-bar font, then
     * calls init again so these settings apply.
     */
    override fun initImmersionBar() {
        super.initImmersionBar()
        mImmersionBar.titleBar(R.id.top_bar)
        mImmersionBar.statusBarDarkFont(true, 0.5f)
        mImmersionBar.init()
    }
}
