package com.lanvifen.bingo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.lanvifen.bingo.AppRun;
import com.lanvifen.bingo.CommonWebViewAct;
import com.lanvifen.bingo.MainActivity;
import com.lanvifen.bingo.MyApp;
import com.lanvifen.bingo.R;
import com.lanvifen.bingo.utils.GlobalPath;
import com.lanvifen.bingo.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

/**
 * A user's starts, one app as on a device: the first start to the main page (consent, resource
 * check, SMS-code login), a start with the user stored, and a start after the user left with the
 * one-key entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.RecordingWebView.class)
public class LauncherFlowTest {
    private final AppRun run = new AppRun();

    @Test
    public void launcherReachesTheMainPage() throws Exception {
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

        // Started again with consent and the user stored: no privacy or login page.
        MyApp.getInstance().finishAll();
        run.opened.clear();
        run.launch();
        run.until(CommonWebViewAct.class);
        assertTrue(!run.opened.contains(PrivacyAct.class) && !run.opened.contains(LoginMainAct.class));

        // Started again without the user but after a login: the one-key login.
        MyApp.getInstance().finishAll();
        SpUtils.getUserInfoSp(run.app).edit().remove("uid").apply();
        run.launch();
        LoginMainAct login = run.until(LoginMainAct.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_with_one_key).getVisibility());
        run.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View other = ShadowDialog.getLatestDialog().findViewById(R.id.login_with_other_phone_tv);
        ((ViewGroup) ((View) other.getParent()).getParent()).getChildAt(1).performClick();
        run.until(CommonWebViewAct.class);
        assertTrue(SpUtils.getUserInfoSp(run.app).getString("uid", "").length() > 0);
    }
}
