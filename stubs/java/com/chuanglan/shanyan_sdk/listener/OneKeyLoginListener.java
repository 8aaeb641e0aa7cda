// Stand-in for the ShanYan one-key login SDK's login-result listener; no such SDK is served.
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
