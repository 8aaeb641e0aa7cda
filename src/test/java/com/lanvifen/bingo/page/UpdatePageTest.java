/*
 * Walks the update offered when the main page opens through the app's dialogs, DownService and the
 * install intent. An interceptor on OkGo's client rewrites the getversion reply to is_force 1
 * while force is set. In that first launch there is no cancel button, and refusing the mobile-data
 * warning closes every screen without starting a download. The app is then launched twice more.
 * The second launch downloads the package, checked against the manifest's url and md5 and the
 * notification's progress. The third launch finds the package on disk and installs it without a
 * download.
 */
package com.lanvifen.bingo.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanvifen.bingo.AppRun;
import com.lanvifen.bingo.CommonWebViewAct;
import com.lanvifen.bingo.R;
import com.lanvifen.bingo.manager.BackendStandIn;
import com.lanvifen.bingo.update.DownService;
import com.lanvifen.bingo.utils.GlobalPath;
import com.lanvifen.bingo.utils.MD5Util;
import com.lanvifen.bingo.widget.NetworkWarningDialog;
import com.lanvifen.bingo.widget.UpdateVersionDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app update from the main page: the stand-in's 1.0.1 against the app's 1.0.0. Robolectric's network is
 * mobile data, so each download first shows the app's network warning.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.RecordingWebView.class)
public class UpdatePageTest {
    private final AppRun run = new AppRun();
    /**
     * Read by the interceptor on OkHttp's threads, hence volatile.
     */
    private volatile boolean force;

    private <T extends Dialog> T showing(Class<T> type) throws Exception {
        // Polls because the dialogs open only after network replies and clicks are handled.
        run.until(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private Intent awaitInstall() throws Exception {
        run.until(() -> run.started.stream().anyMatch(i -> Intent.ACTION_INSTALL_PACKAGE.equals(i.getAction())));
        Intent install = run.started.stream().filter(i -> Intent.ACTION_INSTALL_PACKAGE.equals(i.getAction())).findFirst().get();
        // Clearing started lets the next call find only a later install intent.
        run.started.clear();
        return install;
    }

    /** The next DownService start, past the AudioPlayService binds. */
    private Intent downService() {
        Intent next;
        // Drains the started-service queue, dropping other services, until a DownService intent
        // turns up or the queue is empty (null); dropped intents are consumed.
        while ((next = shadowOf(run.app).getNextStartedService()) != null
                && !DownService.class.getName().equals(next.getComponent().getClassName())) {
        }
        return next;
    }

    @Test
    public void updateDownloadsInstallsAndAForcedCancelClosesTheApp() throws Exception {
        // is_force=1 is what the stand-in answers when files/apk/1.0.1.force exists; the answer is
        // changed in this JVM only, so tests of others against the same stand-in see no change.
        OkHttpClient client = com.lzy.okgo.OkGo.getInstance().getOkHttpClient();
        com.lzy.okgo.OkGo.getInstance().setOkHttpClient(client.newBuilder().addInterceptor(chain -> {
            Response r = chain.proceed(chain.request());
            if (!force || !chain.request().url().encodedPath().endsWith("/getversion")) {
                return r;
            }
            // string() consumes the body, so a new body with the same content type is built from
            // the edited text.
            String body = r.body().string().replace("\"is_force\":0", "\"is_force\":1");
            return r.newBuilder().body(ResponseBody.create(r.body().contentType(), body)).build();
        }).build());
        JSONObject apk = new JSONObject(new String(Files.readAllBytes(
                new File(BackendStandIn.DATA, "manifest.json").toPath()), "UTF-8")).getJSONObject("apk");
        String desc = new String(Files.readAllBytes(new File(BackendStandIn.DATA, "files/apk/1.0.1.txt").toPath()), "UTF-8").trim();

        // Forced: no cancel button; refusing the download closes every screen.
        force = true;
        CommonWebViewAct page = run.loginToMainPage();
        UpdateVersionDialog dialog = showing(UpdateVersionDialog.class);
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_cancel).getVisibility());
        dialog.findViewById(R.id.tv_confirm).performClick();
        // Declining the mobile-data download in the forced case ends the app: the page finishes,
        // no activity is on top and DownService is not started.
        showing(NetworkWarningDialog.class).findViewById(R.id.btn_cancel).performClick();
        assertTrue(page.isFinishing());
        assertNull(run.top());
        assertNull(downService());

        // The app started again: the update is offered with its text, downloaded and installed.
        force = false;
        run.destroyFinished();
        run.launch();
        run.until(CommonWebViewAct.class);
        dialog = showing(UpdateVersionDialog.class);
        assertEquals(desc, ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_cancel).getVisibility());
        dialog.findViewById(R.id.tv_confirm).performClick();
        // Confirming the warning starts DownService with the manifest's url as its extra.
        showing(NetworkWarningDialog.class).findViewById(R.id.btn_confirm).performClick();
        Intent service = downService();
        assertEquals(apk.getString("url"), service.getStringExtra("url"));
        // The started service is built and given one start command (startId 1) by hand.
        Robolectric.buildService(DownService.class, service).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 100 shows the download starting at progress 0.
        Notification shown = shadowOf(notifications).getNotification(100);
        assertEquals("E辅来版本升级", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("正在下载", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(0, shown.extras.getInt(Notification.EXTRA_PROGRESS));

        Intent install = awaitInstall();
        File file = new File(GlobalPath.PACKAGE_PATH, "lanvifen_efly.apk");
        // The downloaded file must match the manifest's md5, and the install intent points at it
        // through the app's content provider with read permission granted.
        assertEquals(apk.getString("md5"), MD5Util.getFileMD5(file));
        assertEquals("content://com.lanvifen.bingo.provider/files/package/lanvifen_efly.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        shown = shadowOf(notifications).getNotification(100);
        assertEquals("下载完成", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(100, shown.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(100, shown.extras.getInt(Notification.EXTRA_PROGRESS_MAX));

        // The next start checks again; the package is on disk: install at once, no download.
        run.top().finish();
        run.destroyFinished();
        run.launch();
        run.until(CommonWebViewAct.class);
        // The first dialog is the usual offer; confirming it with the package present opens a
        // second dialog that installs instead of downloading.
        showing(UpdateVersionDialog.class).findViewById(R.id.tv_confirm).performClick();
        UpdateVersionDialog installDialog = showing(UpdateVersionDialog.class);
        assertEquals("已下载最新版本，是否马上安装？", ((TextView) installDialog.findViewById(R.id.tv_content)).getText().toString());
        installDialog.findViewById(R.id.tv_confirm).performClick();
        // The same URI as before and no DownService start show the file on disk was reused.
        assertEquals(install.getData(), awaitInstall().getData());
        assertNull(downService());
    }
}
