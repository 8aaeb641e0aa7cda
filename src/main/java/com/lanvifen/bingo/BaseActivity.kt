/*
 * Serves as a base activity that removes the title bar, applies ImmersionBar status-bar settings,
 * builds one MessageProgressDialog and forwards resume, pause and touch events to Bugtags. The
 * dialog is shown through a RefCountedDialog helper whose createDialog hands back that same
 * dialog. Every show overload ends in acquire and dismiss calls release, so callers should pair
 * them. onCreate builds the bar before the dialog, and subclasses may extend initImmersionBar.
 */
package com.lanvifen.bingo

import android.os.Bundle
import android.view.MotionEvent
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.bugtags.library.Bugtags
import com.lanvifen.bingo.httpPlus.RefCountedDialog
import com.lanvifen.bingo.httpPlus.callback.DialogHolder
import com.lanvifen.bingo.widget.MessageProgressDialog
import com.gyf.immersionbar.ImmersionBar

open class BaseActivity : AppCompatActivity(), DialogHolder<MessageProgressDialog> {
    protected lateinit var mImmersionBar: ImmersionBar
    protected lateinit var mProgressDialog: MessageProgressDialog
    protected lateinit var mDialogHelper: RefCountedDialog<MessageProgressDialog>
    override fun getDialog(): MessageProgressDialog = mProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is added, so this runs ahead of
        // super.onCreate and any setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        initImmersionBar()
        initDialog()
    }

    private fun initDialog() {
        try {
            mProgressDialog = MessageProgressDialog(this)
            mProgressDialog.setMessage("载入中...")

            // The helper never builds its own dialog; it reuses mProgressDialog, so messages set
            // by the show overloads apply to what it shows.
            mDialogHelper = object : RefCountedDialog<MessageProgressDialog>() {
                override fun createDialog(): MessageProgressDialog {
                    return mProgressDialog
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun show() {
        mDialogHelper.acquire()
    }

    /**
     * Replaces the message with this single character before acquiring, and later plain show calls
     * keep that message.
     */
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

    override fun onResume() {
        super.onResume()
        Bugtags.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        Bugtags.onPause(this)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Bugtags sees every touch first, while the dispatch result still comes from super.
        Bugtags.onDispatchTouchEvent(this, ev)
        return super.dispatchTouchEvent(ev)
    }

    protected open fun initImmersionBar() {
        try {
            mImmersionBar = ImmersionBar.with(this)
            mImmersionBar.keyboardEnable(false)
            mImmersionBar.init()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
