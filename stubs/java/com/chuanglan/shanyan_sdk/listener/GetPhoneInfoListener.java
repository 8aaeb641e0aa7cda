// Stand-in for the ShanYan one-key login SDK's phone-info (prefetch) listener; no such SDK is served.
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
