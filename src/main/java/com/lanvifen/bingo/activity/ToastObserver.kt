package com.lanvifen.bingo.activity

import androidx.lifecycle.r
import com.lanvifen.bingo.utils.CToastUtils

/**
 * Holds no state, so one instance serves every toast subscription.
 */
internal object ToastObserver : r<String> {

    override fun a(message: String?) {
        CToastUtils.showCustomerToast(message)
    }
}
