/*
 * A modal, centred dialog with a warning message and two buttons. Each button notifies the
 * listener and then dismisses the dialog. Back presses and outside touches are disabled, so a
 * button is the way to close it. show and dismiss log any exception from the framework instead of
 * throwing it.
 */
package com.lanvifen.bingo.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanvifen.bingo.R;
import com.lanvifen.bingo.utils.CBreathAnimationUtils;
import com.lanvifen.bingo.utils.CDisplayUtils;
import com.lanvifen.bingo.utils.CLogger;

public class NetworkWarningDialog extends Dialog implements View.OnClickListener {

    private TextView warnText;
    private TextView cancelButton;
    private TextView confirmButton;
    private final NetworkDialogListener listener;

    public NetworkWarningDialog(@NonNull Context context, @NonNull NetworkDialogListener listener) {
        super(context, R.style.NetworkDialog);
        // The content view must be set before initViews, whose findViewById calls rely on it.
        setContentView(R.layout.layout_network_dialog);
        this.listener = listener;
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void initViews() {
        warnText = findViewById(R.id.network_warn_text);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);
        CBreathAnimationUtils.clickScaleAnim(cancelButton);
        CBreathAnimationUtils.clickScaleAnim(confirmButton);
        // With both cancel paths off, the listener hears about every close through onConfirm or
        // onCancel.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // Dims the content behind the dialog to 75%.
        getWindow().setDimAmount(0.75f);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        //设置宽度
        params.width = CDisplayUtils.getScreenWidth() - 80;
        //设置高度
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Each argument overwrites the layout's text for its view.
     */
    public void setContent(String warnText, String cancelText, String confirmText) {
        this.warnText.setText(warnText);
        cancelButton.setText(cancelText);
        confirmButton.setText(confirmText);
    }

    @Override
    public void dismiss() {
        try {
            // Any exception from the framework is caught and logged here, so callers never see it.
            super.dismiss();
        } catch (Exception e) {
            CLogger.e("NetworkDialog", "流量提醒弹窗取消错误,错误信息=====>" + e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // One click handler serves both buttons, dispatching by view id. The listener is notified
        // before the dialog is dismissed.
        if (v.getId() == R.id.btn_cancel) {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        } else if (v.getId() == R.id.btn_confirm) {
            if (listener != null) {
                listener.onConfirm();
            }
            dismiss();
        }
    }

    @Override
    public void show() {
        try {
            // As in dismiss, a failure to show is logged rather than thrown, so the caller gets no
            // sign that the dialog did not appear.
            super.show();
        } catch (Exception e) {
            CLogger.e("NetworkDialog", "流量提醒弹窗弹出错误,错误信息=====>" + e.getMessage());
        }
    }

    public interface NetworkDialogListener {
        void onConfirm();

        void onCancel();
    }
}
