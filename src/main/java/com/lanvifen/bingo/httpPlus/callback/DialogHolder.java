/*
 * Lets callers show and dismiss a dialog and reach the dialog itself.
 */
package com.lanvifen.bingo.httpPlus.callback;

import android.app.Dialog;

 public interface DialogHolder<D extends Dialog> {

    void show();

    void dismiss();

    D getDialog();
}
