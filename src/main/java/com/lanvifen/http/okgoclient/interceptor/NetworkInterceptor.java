/*
 * Reads the shared NetworkReceiver flag before each request and throws a no-network
 * ResultException without calling chain.proceed. The receiver is one per process, so a second
 * interceptor registers nothing new. Calling release() on any interceptor stops updates for all of
 * them.
 */
package com.lanvifen.http.okgoclient.interceptor;

import android.content.Context;

import com.lanvifen.http.okgoclient.constant.NetworkCode;
import com.lanvifen.http.okgoclient.exception.ResultException;
import com.lanvifen.http.okgoclient.network.NetworkReceiver;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fails a request at once while the device has no network. It registers the NetworkReceiver and
 * release() unregisters it.
 */
public class NetworkInterceptor implements Interceptor {

    public NetworkInterceptor(Context context) {
        // register ignores a null context, and it also ignores a call made while the receiver is
        // already registered.
        NetworkReceiver.getInstance().register(context);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The flag is only as fresh as the last connectivity broadcast. It starts as true, so
        // requests go ahead until a broadcast reports otherwise.
        if (!NetworkReceiver.getInstance().isAvailable()) {
            throw ResultException.createResultException(NetworkCode.TOAST_CODE_NO_NET, NetworkCode.TOAST_MESSAGE_NO_NET, request, null, null);
        }
        return chain.proceed(request);
    }

    public void release() {
        NetworkReceiver.getInstance().unregister();
    }
}
