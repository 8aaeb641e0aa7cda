/*
 * Shares one dialog among overlapping users: acquire shows it on the first hold, and release
 * dismisses it when the last hold ends. For example, two acquires show it once and leave the count
 * at 2, and only the second release dismisses it. A release at zero is ignored.
 */
package com.lanvifen.bingo.httpPlus;

import android.app.Dialog;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

 public abstract class RefCountedDialog<D extends Dialog> {
    private D dialog;
    private AtomicInteger refCount = new AtomicInteger(0);

    public RefCountedDialog() {
        if (dialog == null) {
            dialog = createDialog();
            checkDialog();
        }
    }

    private void checkDialog() {
        Objects.requireNonNull(dialog, "dialog为空");
    }

    public abstract D createDialog();

    public void release() {
        if (refCount.get() > 0 && refCount.decrementAndGet() == 0) {
            dialog.dismiss();
        }
    }

    public void acquire() {
        if (refCount.get() == 0) {
            dialog.show();
        }
        refCount.incrementAndGet();
    }
}
