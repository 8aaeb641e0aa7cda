/*
 * Shows each string posted to the observed LiveData as a custom toast.
 */
package com.lanvifen.bingo.activity

import androidx.lifecycle.Observer
import com.lanvifen.bingo.utils.CToastUtils

internal object ToastObserver : Observer<String> {

    override fun onChanged(message: String?) {
        CToastUtils.showCustomerToast(message)
    }
}
