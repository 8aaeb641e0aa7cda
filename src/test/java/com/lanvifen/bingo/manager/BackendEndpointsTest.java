/*
 * Runs UserManager's one-key login and OSSFileUploaderService's upload against the backend that
 * BackendStandIn starts once for the class. Callbacks from both paths add strings to events.
 * next(n) waits through BackendStandIn.await, which idles the main looper, until the n-th string
 * exists, then returns it. The login test checks the stored session and that a second login with
 * the same token fails. The upload test checks the ordered object key and the bytes the backend
 * stored.
 */
package com.lanvifen.bingo.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanvifen.bingo.httpPlus.callback.DialogHolder;
import com.lanvifen.bingo.utils.ContextUtils;
import com.lanvifen.bingo.utils.SpUtils;
import com.lanvifen.bingo.widget.MessageProgressDialog;
import com.lanvifen.http.okgoclient.interfaces.OSSFileUploadCallback;
import com.lanvifen.http.okgoclient.service.OSSFileUploaderService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

/** One-key (quick) login and the OSS upload against the backend stand-in, through the client MyApp configures. */
@RunWith(RobolectricTestRunner.class)
public class BackendEndpointsTest {
    /**
     * JUnit builds a new instance for each test, so this list starts empty each time and next(1)
     * is that test's first event. As a CopyOnWriteArrayList, it can take adds from callback
     * threads while the test reads it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void backend() throws Exception {
        BackendStandIn.start();
    }

    private String next(int n) throws Exception {
        // await fails after 20 s of real time.
        BackendStandIn.await(() -> events.size() >= n);
        // n counts from 1, so next(1) reads index 0.
        return events.get(n - 1);
    }

    @Test
    public void quickLoginWithAOneKeyTokenOnlyOnce() throws Exception {
        // A bare Activity serves only as the window for the progress dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessageProgressDialog dialog = new MessageProgressDialog(activity);
        DialogHolder<MessageProgressDialog> holder = new DialogHolder<MessageProgressDialog>() {
            public void show() { dialog.show(); }
            public void dismiss() { dialog.dismiss(); }
            public MessageProgressDialog getDialog() { return dialog; }
        };
        // The token as the one-key login stand-in hands it to LoginMainAct.
        Method issue = com.chuanglan.shanyan_sdk.OneKeyLoginManager.class.getDeclaredMethod("token");
        // setAccessible allows a non-public method to be called; invoke(null) works because token
        // is static.
        issue.setAccessible(true);
        String token = (String) issue.invoke(null);
        UserManager users = UserManager.getInstance();

        // record returns Unit because the callback is a Kotlin function type.
        users.login("YOUR_APP_ID", token, "", 2, holder, ok -> record("login:" + ok));
        assertEquals("login:true", next(1));
        assertEquals(com.chuanglan.shanyan_sdk.OneKeyLoginManager.PHONE, users.getUser().getPhone());
        assertFalse(users.getUid().isEmpty());
        String session = users.getToken();
        // The session token must also be saved under "token" in the user-info preferences.
        assertEquals(session, SpUtils.getUserInfoSp(ContextUtils.getContext()).getString("token", ""));

        users.login("YOUR_APP_ID", token, "", 2, holder, ok -> record("again:" + ok));
        // The same token is refused the second time, and the session from the first login is kept.
        assertEquals("again:false", next(2));
        assertEquals(session, users.getToken());
    }

    private Unit record(String event) {
        events.add(event);
        return Unit.INSTANCE;
    }

    @Test
    public void ossUploadStoresTheFileUnderTheOrderedKey() throws Exception {
        File file = new File(ContextUtils.getContext().getCacheDir(), "rec.wav");
        // nanoTime makes the content differ on each run, so equal bytes prove this run's upload
        // and not a file left under DATA earlier.
        byte[] data = ("RIFF-" + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), data);
        // where = 7 is passed to upload, and the test expects it back in onSuccess.
        new OSSFileUploaderService(new OSSFileUploadCallback() {
            public void onStart(int where) { }
            public void onOssOrder(String objectUrl, int where) { events.add(objectUrl); }
            public void onLoading(float progress, int where) { }
            public void onSuccess(String url, String result, int where, long cost) { events.add(url + " " + result + " " + where); }
            public void onFailure(String url, int code, String msg, int where, long cost) { events.add("failure " + code + " " + msg); }
        }).upload("https://api.app.example/oss/order", false, null, file.getPath(), OSSFileUploaderService.FILE_AUDIO, 7);

        // The first event is the object URL that onOssOrder reports.
        String object = next(1);
        // The object path is an 8-digit folder, then 32 lowercase hex characters and .wav.
        assertTrue(object, object.matches("https://api\\.app\\.example/oss/upload/\\d{8}/[0-9a-f]{32}\\.wav"));
        // onSuccess gives the oss base as url, the object URL as result, and the where value 7.
        assertEquals("https://api.app.example/oss/ " + object + " 7", next(2));
        // The key is the part after the oss base, such as upload/, the 8 digits, /, the hex name
        // and .wav.
        String key = object.substring("https://api.app.example/oss/".length());
        // The backend is expected to store the upload under DATA/files/oss/ plus the key.
        assertArrayEquals(data, Files.readAllBytes(new File(BackendStandIn.DATA, "files/oss/" + key).toPath()));
    }
}
