/*
 * Gives a view a press-and-release scale effect through a touch listener.
 */
package com.lanvifen.bingo.utils;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

public final class CBreathAnimationUtils {
    private CBreathAnimationUtils() {
    }

    /** Shrinks the view a little while it is pressed; the click itself still goes through. */
    @SuppressLint("ClickableViewAccessibility")
    public static void clickScaleAnim(View view) {
        // Replaces any touch listener the view already had.
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Scales to 92% over 100 ms; UP and CANCEL restore full size in the same time.
                    v.animate().scaleX(0.92f).scaleY(0.92f).setDuration(100).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                    break;
                default:
                    break;
            }
            // Returning false passes every event on to the view's own touch handling.
            return false;
        });
    }
}
