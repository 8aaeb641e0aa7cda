/*
 * The three constructors pass straight to TextView, so it inflates from XML or is built in code
 * like a plain TextView; only the focus query is changed.
 */
package com.lanvifen.ekwplugins.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that always reports itself as focused.
 */

public class FocusedTextView extends TextView {
    public FocusedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public FocusedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusedTextView(Context context) {
        super(context);
    }
    /**
     * Ignores the real focus state, so any TextView logic that asks isFocused behaves as if this
     * view held focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
