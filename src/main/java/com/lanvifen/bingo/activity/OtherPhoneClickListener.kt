/*
 * Closes the ShanYan auth page when the view tapped is login_with_other_phone_tv; taps on other
 * views are ignored.
 */
package com.lanvifen.bingo.activity

import android.view.View
import com.lanvifen.bingo.R
import com.chuanglan.shanyan_sdk.OneKeyLoginManager

internal object OtherPhoneClickListener : View.OnClickListener {

    override fun onClick(v: View) {
        if (v.id == R.id.login_with_other_phone_tv) {

            OneKeyLoginManager.getInstance().finishAuthActivity()
        }
    }
}
