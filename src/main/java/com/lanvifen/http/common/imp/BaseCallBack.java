/*
 * Gives every CallBack hook an empty body, so a subclass overrides only the start, cache, success,
 * error or finish events it needs.
 */
package com.lanvifen.http.common.imp;

import com.lanvifen.http.common.interfaces.CallBack;

public abstract class BaseCallBack implements CallBack {

    @Override
    public void onStart() {

    }

    @Override
    public void onCacheSuccess(String result) {

    }

    @Override
    public void onSuccess(String result) {

    }

    @Override
    public void onError(int code, Throwable e) {

    }

    @Override
    public void onFinish() {

    }
}
