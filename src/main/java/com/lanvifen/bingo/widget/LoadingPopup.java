/*
 * Shows a centred loading popup over the activity's decor view, with a circular progress bar, a
 * message line and a success or failure icon, and a network warning dialog that asks before
 * continuing when the device is not on Wi-Fi. Call initPopup first: it builds the window once and
 * schedules the show 300 ms later through showHandler. The progress, status and result methods
 * post to the UI thread and only touch views that exist, so before initPopup they change nothing
 * visible. dismiss cancels a pending show and hides the window; release also drops the window and
 * the root view reference.
 */
package com.lanvifen.bingo.widget;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvifen.bingo.R;
import com.lanvifen.bingo.utils.CDisplayUtils;
import com.lanvifen.bingo.utils.CLogger;
import com.lanvifen.http.okgoclient.network.NetworkChecker;
import com.lanvifen.http.okgoclient.network.NetworkReceiver;

/**
 * 支持网络确认弹框显示以及下载进度弹框显示的工具类。
 */

public class LoadingPopup {
    private View rootView;
    /**
     * Null until initPopup builds it and again after release.
     */
    public PopupWindow popupWindow;
    private final Activity activity;
    private TextView messageView;
    private CircleProgressBar progressBar;
    private ImageView statusIcon;
    /**
     * Holds only the most recently shown warning dialog, which is the one release dismisses.
     */
    private NetworkWarningDialog confirmDialog;
    private final NetworkChecker networkChecker;
    /**
     * Bound to the main looper, so delayed shows run on the UI thread, and dismissPopup can cancel
     * them by clearing this handler's queue.
     */
    private final Handler showHandler = new Handler(Looper.getMainLooper());

    public LoadingPopup(Activity act) {
        activity = act;
        if (rootView == null) {
            // The decor view is the anchor every showAtLocation call uses, and only this
            // constructor sets it.
            rootView = activity.getWindow().getDecorView();
        }
        // Taken from the NetworkReceiver singleton and used only to ask isWifi before a confirm.
        networkChecker = NetworkReceiver.getInstance().getNetworkChecker();
    }

    public void confirm(NetworkWarningDialog.NetworkDialogListener listener, String msg) {
        // Once the activity is finishing, the call is dropped and neither the dialog nor the
        // listener runs.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> showConfirmDialog(listener, msg));
    }

    /**
     * Same as confirm, but the caller supplies the negative and positive button labels instead of
     * the default ones.
     */
    public void confirmWithButtons(NetworkWarningDialog.NetworkDialogListener listener, String msg, String negative, String positive) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> showConfirmDialogWithButtons(listener, msg, negative, positive));
    }

    /**
     * Code 0 shows the in-progress text, 1 success and any other value failure; for example
     * notifyStatus(1, "上传") ends with the message "上传成功" and the success icon.
     */
    public void notifyStatus(int code, String content) {
        activity.runOnUiThread(() -> applyStatus(content, code));
    }

    public void dismiss() {
        try {
            // Returns early if the popup was never built. Only the dismissal itself is posted to
            // the UI thread, where it also drops a show that initPopup still has pending.
            if (activity == null || popupWindow == null) {
                return;
            }
            activity.runOnUiThread(this::dismissPopup);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs directly on the calling thread, not posted like dismiss, and clears no pending delayed
     * show.
     */
    public void release() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (progressBar != null) {
            progressBar = null;
        }
        if (rootView != null) {
            rootView = null;
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    /**
     * Shows at once, with no delay, finishing check or reset to the loading state.
     */
    public void showPopup() {
        if (popupWindow != null && rootView != null) {
            popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        }
    }

    public void setProgress(float progress) {
        // The float is truncated, so 42.9 shows as 42 on the 0 to 100 scale that initPopup sets.
        activity.runOnUiThread(() -> applyProgress(progress));
    }

    public void initPopup() {
        try {
            // The window is built only once; later calls skip to scheduling the show again.
            if (activity != null && popupWindow == null) {
                View contentView = LayoutInflater.from(activity).inflate(R.layout.common_dialog_loadpage,
                        null);
                int currentOrientation = activity.getResources().getConfiguration().orientation;
                int screenW = CDisplayUtils.getScreenWidth();
                int screenH = CDisplayUtils.getScreenHeight();
                // Landscape uses a fixed 200 by 150 dp box.
                if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {    //横屏
                    popupWindow = new PopupWindow(contentView, CDisplayUtils.dp2px(200.0F),
                            CDisplayUtils.dp2px(150.0F));
                } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {    //竖屏
                    // Portrait spans the full screen width and 80% of its height, e.g. a 1080 by
                    // 1920 screen gives 1080 by 1536.
                    popupWindow = new PopupWindow(contentView, screenW, (int) (screenH * 0.8));
                }
                progressBar = contentView.findViewById(R.id.tutor_circle_progress);
                messageView = contentView.findViewById(R.id.tutor_progress_msg);
                statusIcon = contentView.findViewById(R.id.error_or_success_iv);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                // Not focusable and not dismissed by outside touches, while touches inside still
                // reach the popup.
                popupWindow.setFocusable(false);
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(false);
                progressBar.setProgress(0);
                progressBar.setMaxProgress(100);
            }
            // Runs on every call, including when the popup already existed.
            activity.runOnUiThread(this::showPopupDelayed);
        } catch (Exception e) {
            e.printStackTrace();
            CLogger.e("OralDownLoadDialog", "下载进度弹窗出错,错误信息=====>" + e.getMessage());
        }
    }

    public void showLoadFailed(String msg) {
        activity.runOnUiThread(() -> applyLoadFailed(msg));
    }

    public void showLoadSuccess(String msg) {
        activity.runOnUiThread(() -> applyLoadSuccess(msg));
    }

    private void showLoadingState() {
        // Resets the text to "下载中" even when the views are missing, so each delayed show starts
        // from the downloading state.
        setMessage("下载中");
        if (progressBar == null || statusIcon == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.GONE);
    }

    private void dismissPopup() {
        try {
            // Clearing the queue first keeps a show scheduled under 300 ms ago from bringing the
            // popup back after dismissal.
            showHandler.removeCallbacksAndMessages(null);
            popupWindow.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoadingPopup() {
        // Checked only when the delayed show fires, so an activity that started finishing during
        // the delay gets no popup.
        if (activity != null && !activity.isFinishing() && rootView != null && popupWindow != null) {
            popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        }
        // Runs even when the show was skipped, resetting the views to the loading state.
        showLoadingState();
    }

    private void applyProgress(float progress) {
        if (progressBar != null) {
            progressBar.setProgress((int) progress);
        }
    }

    private void showPopupDelayed() {
        // Runs on the main looper. The finishing and null checks in showLoadingPopup run after
        // the 300 ms delay.
        showHandler.postDelayed(this::showLoadingPopup, 300);
    }

    private void applyLoadFailed(String msg) {
        // The message is set before the null check, so text still updates when the bar or icon is
        // absent.
        setMessage(msg);
        if (progressBar == null || statusIcon == null) {
            return;
        }
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setBackgroundResource(R.mipmap.common_load_failed);
    }

    private void applyLoadSuccess(String msg) {
        setMessage(msg);
        if (progressBar == null || statusIcon == null) {
            return;
        }
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setBackgroundResource(R.mipmap.common_load_success);
    }

    /**
     * On Wi-Fi the listener is confirmed without any dialog. Otherwise each call builds the
     * dialog with its own listener, so every confirm runs the download it was shown for.
     */
    private void showConfirmDialog(NetworkWarningDialog.NetworkDialogListener listener, String msg) {
        if (networkChecker.isWifi()) {
            listener.onConfirm();
        } else {
            confirmDialog = new NetworkWarningDialog(activity, listener);
            confirmDialog.setContent(msg, "取消", "继续");
            confirmDialog.show();
        }
    }

    private void showConfirmDialogWithButtons(NetworkWarningDialog.NetworkDialogListener listener, String msg, String negative, String positive) {
        if (networkChecker.isWifi()) {
            listener.onConfirm();
        } else {
            confirmDialog = new NetworkWarningDialog(activity, listener);
            confirmDialog.setContent(msg, negative, positive);
            confirmDialog.show();
        }
    }

    private void applyStatus(String content, int code) {
        // This in-progress text stays only for code 0; the other branches overwrite it below.
        setMessage(content + "中……");
        if (progressBar == null || statusIcon == null) {
            return;
        }
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);
        if (code == 0) {
            // Code 0 hides both the bar and the icon, leaving only the text.
            statusIcon.setVisibility(View.GONE);
        } else if (code == 1) {
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setBackgroundResource(R.mipmap.common_load_success);
            setMessage(content + "成功");
        } else {
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setBackgroundResource(R.mipmap.common_load_failed);
            // Any code other than 0 or 1 counts as failure, e.g. code 2 with "上传" gives "上传失败".
            setMessage(content + "失败");
        }
    }

    private void setMessage(String msg) {
        // Null until initPopup inflates the layout, so earlier calls change nothing.
        if (messageView != null) {
            messageView.setText(msg);
        }
    }
}
