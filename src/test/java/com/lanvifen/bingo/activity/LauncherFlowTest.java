package com.lanvifen.bingo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.lanvifen.bingo.AppRun;
import com.lanvifen.bingo.CommonWebViewAct;
import com.lanvifen.bingo.MainActivity;
import com.lanvifen.bingo.utils.GlobalPath;
import com.lanvifen.bingo.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

/** J1, J2, J4, J5 and J7 as a first start goes: launcher to the main page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.RecordingWebView.class)
public class LauncherFlowTest {

    @Test
    public void launcherReachesTheMainPage() throws Exception {
        AppRun run = new AppRun();
        long start = SystemClock.uptimeMillis();
        run.launch();
        run.until(PrivacyAct.class);
        assertTrue(SystemClock.uptimeMillis() - start >= 3000);

        CommonWebViewAct page = run.loginToMainPage();
        assertTrue(SpUtils.getPrivacyStatus(run.app));
        assertTrue(new File(GlobalPath.HTML_PATH, "index.html").isFile());
        assertTrue(SpUtils.getUserInfoSp(run.app).getBoolean("hasLogin", false));
        assertTrue(run.opened.contains(MainActivity.class));

        ShadowWebView web = Shadow.extract(((com.tencent.smtt.sdk.WebView) page.mWebView).getView());
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().endsWith("index.html"));
        assertEquals("com.lanvifen.ekwplugins.jsbridge.x5.EkwJsInterface",
                web.getJavascriptInterface("jscomm").getClass().getName());
    }
}
