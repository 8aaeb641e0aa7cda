/*
 * Starting this service sets up the X5 environment and, if its core is not yet initialised,
 * pre-initialises it, all inside onCreate.
 */
package com.lanvifen.ekwplugins.jsbridge.x5;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.tencent.smtt.sdk.QbSdk;

/*
    预加载X5内核的Service
 */
public class EkwX5PreloadService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered, so the service can only be started.
        return null;
    }

    private void initX5() {
        QbSdk.initX5Environment(getApplicationContext(), null);
    }

    private void preInitX5WebCore() {
        if (!QbSdk.isTbsCoreInited()) {// preinit只需要调用一次
            QbSdk.preInit(getApplicationContext(), null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initX5();
        preInitX5WebCore();
    }
}
