/*
 * Centred progress dialog with one message line. Its show, hide and dismiss do nothing once the
 * owning activity is finishing, and they swallow any exception instead of letting it propagate.
 */
package com.lanvifen.bingo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.lanvifen.bingo.R;

public class MessageProgressDialog extends Dialog {

    private Context context;
    private TextView messageView;

    public MessageProgressDialog(@NonNull Context context) {
        super(context, R.style.progress_dialog);
        this.context = context;
        setContentView(R.layout.layout_dialog_progress);
        messageView = findViewById(R.id.tv_msg);
        // The back key cancels the dialog, but a touch outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    /**
     * 设置提示信息
     */
    public void setMessageRes(@StringRes int resId) {
        // Only takes string resource ids; plain text goes through setMessage.
        messageView.setText(resId);
    }

    /**
     * 设置提示信息
     */
    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    @Override
    public void dismiss() {
        try {
            // The context must be an Activity; any other context makes the cast throw, and the
            // catch turns the call into a no-op.
            if (context == null || ((Activity) context).isFinishing()) {
                return;
            }
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hide() {
        try {
            // Also skipped when the dialog is not showing.
            if (context == null || ((Activity) context).isFinishing() || !isShowing()) {
                return;
            }
            super.hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        try {
            // Any exception from showing is dropped without a log, unlike dismiss and hide.
            if (context == null || ((Activity) context).isFinishing()) {
                return;
            }
            super.show();
        } catch (Exception e) {
        }
    }
}
