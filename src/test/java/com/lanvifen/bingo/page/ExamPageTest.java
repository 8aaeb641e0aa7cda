/*
 * Exercises loadExamData, loadQuesData and getLocalFile on the main page, using the first exam in
 * BackendStandIn's manifest. Each download first shows a NetworkWarningDialog, which
 * confirmWarning waits for and accepts. Results reach the page's exam callback or its examErr
 * error callback as JSON with status 1 or 0 and a data message. The last test unpacks the pack and
 * checks that file reads resolve only inside GlobalPath.HTML_PATH.
 */
package com.lanvifen.bingo.page;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvifen.bingo.AppRun;
import com.lanvifen.bingo.CommonWebViewAct;
import com.lanvifen.bingo.R;
import com.lanvifen.bingo.manager.BackendStandIn;
import com.lanvifen.bingo.utils.CFileUtils;
import com.lanvifen.bingo.utils.GlobalPath;
import com.lanvifen.bingo.widget.NetworkWarningDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

/** Exam packs and local files on the main page (the page's own order: loadExamData, then its files). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.RecordingWebView.class)
public class ExamPageTest {
    private final AppRun run = new AppRun();
    private CommonWebViewAct page;
    private JSONObject exam;

    @Before
    public void login() throws Exception {
        AppRun.RecordingWebView.URLS.clear();
        page = run.loginToMainPage();
        // The manifest is read fresh for each test; exams[0] supplies the id, url, key and
        // pack_url_md5.
        exam = new JSONObject(new String(Files.readAllBytes(new File(BackendStandIn.DATA, "manifest.json").toPath())))
                .getJSONArray("exams").getJSONObject(0);
    }

    /**
     * Builds the loadExamData argument: url and md5 vary per test, while id and key always come
     * from the manifest, and the callbacks are named exam and examErr.
     */
    private String load(String url, String md5) throws Exception {
        return new JSONObject().put("id", exam.getInt("id")).put("url", url).put("key", exam.getString("key"))
                .put("pack_url_md5", md5).put("callback", "exam").put("errorCb", "examErr").toString();
    }

    /** Steps until the mobile-data warning shows (a Wi-Fi-less device), then confirms it. */
    private NetworkWarningDialog confirmWarning() throws Exception {
        // isShowing is checked as well as the type, so an earlier, dismissed warning still held as
        // the latest dialog does not end the wait.
        run.until(() -> ShadowDialog.getLatestDialog() instanceof NetworkWarningDialog && ShadowDialog.getLatestDialog().isShowing());
        NetworkWarningDialog warning = (NetworkWarningDialog) ShadowDialog.getLatestDialog();
        // Confirming the warning lets the download go ahead.
        warning.findViewById(R.id.btn_confirm).performClick();
        return warning;
    }

    @Test
    public void packIsDownloadedAfterTheWarningThenAnsweredAtOnce() throws Exception {
        // Removing quesData makes sure the pack is absent, so the download path runs.
        CFileUtils.deleteFile(GlobalPath.HTML_PATH + "quesData");
        String load = load(exam.getString("url"), exam.getString("pack_url_md5"));
        AppRun.page(page, "loadExamData", load);
        NetworkWarningDialog warning = confirmWarning();
        assertEquals(page.getString(R.string.network_download_warning),
                ((TextView) warning.findViewById(R.id.network_warn_text)).getText().toString());
        // Success is status 1 with an empty errcode.
        assertEquals("{\"status\":1,\"data\":\"成功\",\"errcode\":\"\"}", run.awaitSent("exam", 1));
        // The download popup is gone, however soon the pack arrived.
        for (int i = 0; i < 4; i++) run.step();
        // The latest popup on the application is either gone or hidden.
        PopupWindow popup = shadowOf(run.app).getLatestPopupWindow();
        assertTrue(popup == null || !popup.isShowing());
        // The unpacked paper.json is byte for byte the one in stubs/backend/exam/exam1.
        assertArrayEquals(Files.readAllBytes(new File("stubs/backend/exam/exam1/paper.json").toPath()),
                Files.readAllBytes(new File(GlobalPath.HTML_PATH, "quesData/exam1/paper.json").toPath()));

        // Loading the same pack again answers at once, with no warning, with the data message
        // checked below.
        AppRun.page(page, "loadExamData", load);
        assertEquals(2, AppRun.sent("exam").size());
        assertEquals("已存在该资源包", new JSONObject(AppRun.sent("exam").get(1)).getString("data"));
    }

    /** A served file that is no exam pack: downloaded, refused by the unzip; a differing MD5 downloads it again. */
    @Test
    public void brokenPackReachesErrorCb() throws Exception {
        // An audio file is given as the pack URL: it downloads but cannot be unzipped.
        String load = load("https://api.app.example/audio/tone-440.wav", "00000000000000000000000000000000");
        AppRun.page(page, "loadExamData", load);
        confirmWarning();
        JSONObject error = new JSONObject(run.awaitSent("examErr", 1));
        // The unzip failure arrives with status 0 and its data message.
        assertEquals(0, error.getInt("status"));
        assertEquals("解压失败", error.getString("data"));

        // The same load warns and downloads again instead of reporting an existing pack, fails the
        // same way, and the exam callback is never used.
        AppRun.page(page, "loadExamData", load);
        confirmWarning();
        run.awaitSent("examErr", 2);
        assertTrue(AppRun.sent("exam").isEmpty());
    }

    /** Each warning runs the download it was shown for: a pack not served fails, then the served one arrives. */
    @Test
    public void packNotServedReachesErrorCbThenTheNextPackLoads() throws Exception {
        CFileUtils.deleteFile(GlobalPath.HTML_PATH + "quesData");
        // The server has no file at this URL, so the download fails with status 0.
        AppRun.page(page, "loadExamData", load("https://api.app.example/exam/none.zip", exam.getString("pack_url_md5")));
        confirmWarning();
        assertEquals(0, new JSONObject(run.awaitSent("examErr", 1)).getInt("status"));
        assertTrue(AppRun.sent("exam").isEmpty());

        // The next warning runs its own download, which succeeds and unpacks paper.json.
        AppRun.page(page, "loadExamData", load(exam.getString("url"), exam.getString("pack_url_md5")));
        confirmWarning();
        assertEquals("成功", new JSONObject(run.awaitSent("exam", 1)).getString("data"));
        assertTrue(new File(GlobalPath.HTML_PATH, "quesData/exam1/paper.json").isFile());
    }

    @Test
    public void localFilesAreReadInsideHtmlPathOnly() throws Exception {
        // The pack may already be unpacked, in which case exam answers without a warning;
        // otherwise the warning is confirmed first.
        AppRun.page(page, "loadExamData", load(exam.getString("url"), exam.getString("pack_url_md5")));
        run.until(() -> !AppRun.sent("exam").isEmpty() || ShadowDialog.getLatestDialog() instanceof NetworkWarningDialog);
        if (AppRun.sent("exam").isEmpty()) {
            confirmWarning();
        }
        run.awaitSent("exam", 1);

        AppRun.page(page, "loadQuesData", "{\"src\":\"quesData/exam1/paper.json\",\"callBack\":\"paper\",\"errorCb\":\"fileErr\"}");
        JSONObject paper = new JSONObject(run.awaitSent("paper", 1));
        assertEquals(1, paper.getInt("status"));
        // The paper is parsed JSON whose title comes from the pack.
        assertEquals("Listening practice 1", paper.getJSONObject("data").getString("title"));

        AppRun.page(page, "getLocalFile", "{\"src\":\"quesData/exam1/listen.wav\",\"callBack\":\"file\",\"errorCb\":\"fileErr\"}");
        JSONObject file = new JSONObject(run.awaitSent("file", 1));
        // getLocalFile returns the file as base64; the MIME decoder also accepts line breaks in
        // it.
        assertArrayEquals(Files.readAllBytes(new File(GlobalPath.HTML_PATH, "quesData/exam1/listen.wav").toPath()),
                Base64.getMimeDecoder().decode(file.getString("data")));

        // Outside HTML_PATH (though it exists) and missing: both refused.
        File outside = new File(GlobalPath.HTML_PATH).getParentFile();
        assertNotNull(outside.list());
        Files.write(new File(outside, "secret.json").toPath(), "{}".getBytes());
        AppRun.page(page, "loadQuesData", "{\"src\":\"../secret.json\",\"callBack\":\"paper\",\"errorCb\":\"fileErr\"}");
        AppRun.page(page, "getLocalFile", "{\"src\":\"../secret.json\",\"callBack\":\"file\",\"errorCb\":\"fileErr\"}");
        AppRun.page(page, "getLocalFile", "{\"src\":\"quesData/exam1/none.wav\",\"callBack\":\"file\",\"errorCb\":\"fileErr\"}");
        AppRun.page(page, "loadQuesData", "{\"src\":\"quesData/exam1/none.json\",\"callBack\":\"paper\",\"errorCb\":\"fileErr\"}");
        // Four errors: two paths outside HTML_PATH and two missing files, each with the same
        // message.
        run.awaitSent("fileErr", 4);
        for (String refused : AppRun.sent("fileErr")) {
            assertEquals("{\"status\":0,\"data\":\"文件不存在\"}", refused);
        }
        // Still only the one paper and one file from before; the refused calls sent nothing to
        // those callbacks.
        assertEquals(1, AppRun.sent("paper").size());
        assertEquals(1, AppRun.sent("file").size());
    }
}
