/*
 * Four Robolectric tests drive the privacy, resource-check and login screens through a fresh
 * AppRun. Each test waits with until and step, then checks the toast, the top activity, view text
 * or visibility, and the stored preferences. The X5Reader shadow stands in for TbsReaderView. Only
 * docx passes preOpen, and openFile stores the path in a static field that the read test checks.
 * instrumentedPackages makes Robolectric instrument com.tencent.smtt.sdk, so a shadow can take
 * effect for classes outside the Android SDK.
 */
package com.lanvifen.bingo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvifen.bingo.AppRun;
import com.lanvifen.bingo.R;
import com.lanvifen.bingo.manager.BackendStandIn;
import com.lanvifen.bingo.utils.GlobalPath;
import com.lanvifen.bingo.utils.SpUtils;
import com.lanvifen.bingo.widget.ComposeEditTextView;
import com.tencent.smtt.sdk.TbsReaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;

/** The privacy, resource-check and login screens' other branches. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.smtt.sdk", shadows = ScreenBranchesTest.X5Reader.class)
public class ScreenBranchesTest {
    /**
     * A new AppRun for each test instance: its constructor registers the audio service binding,
     * and its activity lists start empty.
     */
    private final AppRun run = new AppRun();

    /** The X5 file reader as a device with the X5 core has it; this host has no core. */
    @Implements(value = TbsReaderView.class, isInAndroidSdk = false)
    public static class X5Reader extends ShadowViewGroup {
        /**
         * This field is static, so a value can outlive its test; only the read test checks it,
         * after the app calls openFile.
         */
        static String opened;

        /**
         * The empty body replaces TbsReaderView's constructor, so building the reader runs none of
         * the real setup.
         */
        @Implementation
        protected void __constructor__(Context context, TbsReaderView.ReaderCallback callback) {
        }

        @Implementation
        protected boolean preOpen(String extension, boolean download) {
            // The policy copy ends in .docx, so this answer lets the app go on to openFile.
            return "docx".equals(extension);
        }

        @Implementation
        protected void openFile(Bundle bundle) {
            opened = bundle.getString("filePath");
        }

        @Implementation
        protected void onStop() {
        }
    }

    @Test
    public void agreeWithoutTheTickOnlyToasts() throws Exception {
        run.launch();
        PrivacyAct privacy = run.until(PrivacyAct.class);
        // Agree is tapped without privacy_check being ticked first.
        privacy.findViewById(R.id.privacy_agree_btn).performClick();
        // step runs the main looper, so the toast that the click posts is shown before it is read.
        run.step();
        assertEquals("请在阅读并同意隐私政策后使用", AppRun.toast());
        // The same PrivacyAct stays on top and no consent is stored.
        assertTrue(run.top() == privacy && !SpUtils.getPrivacyStatus(run.app));
    }

    @Test
    public void readCopiesThePolicyAndHandsItToTheReader() throws Exception {
        run.launch();
        run.until(PrivacyAct.class).findViewById(R.id.privacy_tv_read).performClick();
        run.until(PrivacyTextShowAct.class);
        // A length above 0 shows that the app wrote bytes to this copy, not just created the file.
        File copy = new File(GlobalPath.BASE_PATH + "/privacy/E辅来隐私政策.docx");
        assertTrue(copy.length() > 0);
        // The two paths match only if the app passed this same copy to the reader under the
        // filePath key.
        assertEquals(copy.getPath(), X5Reader.opened);
    }

    @Test
    public void withoutNetworkTheRetryShowsAndATapRetries() throws Exception {
        BackendStandIn.start();
        // With consent already stored, the test expects launch to lead to FlushActivity rather
        // than PrivacyAct.
        SpUtils.setPrivacyStatus(run.app, true);
        ConnectivityManager cm = (ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is saved so it can be restored below.
        NetworkInfo active = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The broadcast makes the app notice the change; without it, only the shadow's state would
        // differ.
        run.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run.launch();
        FlushActivity flush = run.until(FlushActivity.class);
        TextView retry = flush.findViewById(R.id.try_again);
        run.until(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals("资源校验出错 \n 点击重新加载", ((TextView) flush.findViewById(R.id.splash_try_tv)).getText().toString());

        shadowOf(cm).setActiveNetworkInfo(active);
        run.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run.step();
        // The pack cannot be unpacked (a folder stands where index.html goes): a tap still checks again.
        File blocked = new File(GlobalPath.HTML_PATH, "index.html");
        blocked.delete();
        blocked.mkdirs();
        retry.performClick();
        run.until(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals("资源解压失败", ((TextView) flush.findViewById(R.id.splash_try_tv)).getText().toString());
        // The unpack can succeed once the folder is gone. The visibility waits end as soon as the
        // retry view shows, so only reaching LoginMainAct proves that a check passed.
        blocked.delete();
        retry.performClick();
        run.until(() -> retry.getVisibility() == View.VISIBLE);
        retry.performClick();
        run.until(LoginMainAct.class);
    }

    @Test
    public void aBadPhoneToasts() throws Exception {
        SpUtils.setPrivacyStatus(run.app, true);
        // Stored consent plus htmlCanUse set to true is the state in which this test expects
        // LoginMainAct right after launch.
        SpUtils.getResourceSp(run.app).edit().putBoolean("htmlCanUse", true).apply();
        run.launch();
        LoginMainAct login = run.until(LoginMainAct.class);
        ((ComposeEditTextView) login.findViewById(R.id.ctv_input_account)).getEditText().setText("2381234");
        login.findViewById(R.id.login_btn).performClick();
        run.step();
        // The seven-digit input must produce this toast.
        assertEquals("请输入正确的手机号", AppRun.toast());
        // Login stays on top, with no move to another screen.
        assertTrue(run.top() == login);
    }
}
