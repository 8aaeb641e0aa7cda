/*
 * Update prompt with a title, a scrollable content text and cancel and confirm buttons whose click
 * handlers come from the caller. The buttons call those listeners directly, so closing the dialog
 * after a click is up to them.
 */
package com.lanvifen.bingo.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanvifen.bingo.R;
import com.lanvifen.bingo.utils.CDisplayUtils;

public class UpdateVersionDialog extends Dialog {
    private Context context;
    private TextView confirmButton;
    private TextView cancelButton;
    private TextView contentView;
    private TextView titleView;

    public UpdateVersionDialog(Context context, View.OnClickListener onCancelListener, View.OnClickListener onOkListener) {
        super(context, R.style.VipDialog);
        this.context = context;
        setContentView(R.layout.updateversion_dialog);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        // Lets long content scroll inside the text view instead of growing the dialog.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        cancelButton = findViewById(R.id.tv_cancel);
        confirmButton = findViewById(R.id.tv_confirm);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // Dims the screen behind the dialog to 75% darkness.
        getWindow().setDimAmount(0.75f);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width is computed as the screen width less 80 pixels, with the height following the
        // content.
        lp.width = CDisplayUtils.getScreenWidth() - 80;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setCancelable(true);
        // The back key and a touch outside both cancel the dialog.
        setCanceledOnTouchOutside(true);
        cancelButton.setOnClickListener(onCancelListener);
        confirmButton.setOnClickListener(onOkListener);
    }

    public void setContent(String content) {
        // Without a context the call is ignored and the content keeps its earlier text.
        if (context == null) {
            return;
        }
        contentView.setText(content);
    }

    private void hideCancelButton() {
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    /**
     * Only the value 1 hides the cancel button; any other value, View.VISIBLE included, leaves it
     * as it is, and nothing here shows it again.
     */
    public void setCancelVisibility(int visibility) {
        if (visibility == 1) {
            hideCancelButton();
        }
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }
}
