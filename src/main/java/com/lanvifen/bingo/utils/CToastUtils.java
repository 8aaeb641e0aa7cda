/*
 * The message is checked on the calling thread; the toast is then built and shown on the main
 * looper, either at once or through a Handler post. Every toast uses the application context from
 * ContextUtils.
 */
package com.lanvifen.bingo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

/** Toasts on the main thread with the application context; a null message shows nothing. */
public final class CToastUtils {
    /**
     * Bound to the main looper so calls from background threads can post there.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private CToastUtils() {
    }

    public static void showCustomerToast(String msg) {
        // Centered, with textColor 0 meaning the default white text.
        showCustomerToast(msg, Gravity.CENTER, 0);
    }

    public static void showCustomerToast(String msg, int gravity, @ColorRes int textColor) {
        if (CEmptyUtils.isEmpty(msg)) {
            return;
        }
        runOnMain(() -> {
            Context context = ContextUtils.getContext();
            TextView text = new TextView(context);
            text.setText(msg);
            text.setPadding(32, 16, 32, 16);
            // ARGB with alpha 0xCC: black at about 80% opacity.
            text.setBackgroundColor(0xCC000000);
            // 0 means no colour resource, giving white text; any other value is resolved as a
            // colour resource id.
            text.setTextColor(textColor == 0 ? 0xFFFFFFFF : ContextCompat.getColor(context, textColor));
            Toast toast = new Toast(context);
            toast.setView(text);
            toast.setGravity(gravity, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        });
    }

    public static void show(String msg, boolean isLong) {
        if (CEmptyUtils.isEmpty(msg)) {
            return;
        }
        runOnMain(() -> Toast.makeText(ContextUtils.getContext(), msg,
                isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }

    public static void show(@StringRes int msgId, boolean isLong) {
        // The string is resolved on the calling thread; an empty resource text shows nothing.
        show(ContextUtils.getContext().getString(msgId), isLong);
    }

    private static void runOnMain(Runnable action) {
        // On the main thread it runs at once, which keeps toasts in call order; other threads
        // post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            MAIN.post(action);
        }
    }
}
