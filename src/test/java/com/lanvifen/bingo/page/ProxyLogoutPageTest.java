/*
 * Drives the main page's JS bridge after a login and checks what reaches the network and what
 * reaches the page's callbacks. An interceptor added to OkGo's client records each outgoing
 * request, so the test can inspect the cookie and form of a netProxy call. proxy and netProxy are
 * then checked on a reply that is not JSON and on a 404. Last, the page's logout must start the
 * login screen in a fresh task, finish the main page and blank the stored token and uid, after
 * which the server refuses the old token.
 */
package com.lanvifen.bingo.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import com.lanvifen.bingo.AppRun;
import com.lanvifen.bingo.CommonWebViewAct;
import com.lanvifen.bingo.activity.LoginMainAct;
import com.lanvifen.bingo.manager.UserManager;
import com.lanvifen.bingo.utils.SpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okio.Buffer;

/** The bridge's proxy / netProxy and the logout from the page, on the main page after a user's login. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.RecordingWebView.class)
public class ProxyLogoutPageTest {
    private static final String API = "https://api.app.example";
    private final AppRun run = new AppRun();

    @Test
    public void proxyCarriesTheUserAndLogoutEndsTheSession() throws Exception {
        // What the app puts on the wire, seen in this JVM.
        List<Request> sent = Collections.synchronizedList(new ArrayList<>());
        // Installed before the login, so the recorder sees every request the app makes from then
        // on; the list is synchronized because interceptors may run on OkHttp's threads.
        OkHttpClient client = com.lzy.okgo.OkGo.getInstance().getOkHttpClient();
        com.lzy.okgo.OkGo.getInstance().setOkHttpClient(client.newBuilder().addInterceptor(chain -> {
            sent.add(chain.request());
            return chain.proceed(chain.request());
        }).build());
        CommonWebViewAct page = run.loginToMainPage();
        String token = UserManager.getInstance().getToken();
        String uid = UserManager.getInstance().getUid();

        // The payload names the callbacks the reply goes to; for client_version 1.0.0 the reply
        // must carry code 0 with data.is_update 1.
        AppRun.page(page, "netProxy", "{\"url\":\"" + API + "/comm/version/getversion\",\"data\":{\"client_version\":\"1.0.0\"},"
                + "\"success\":\"verOk\",\"fail\":\"verFail\"}");
        JSONObject answer = new JSONObject(run.awaitSent("verOk", 1));
        assertEquals(0, answer.getInt("code"));
        assertEquals(1, answer.getJSONObject("data").getInt("is_update"));
        // Only requests with a Cookie header count, and reduce keeps the last of them, which is
        // this netProxy call.
        Request request = sent.stream().filter(r -> r.url().encodedPath().endsWith("/getversion")
                && r.header("Cookie") != null).reduce((a, b) -> b).get();
        assertEquals("token=" + token, request.header("Cookie"));
        Buffer body = new Buffer();
        request.body().writeTo(body);
        String form = body.readUtf8();
        // Wrapping the form in '&' makes each check match a whole key=value pair: for the form
        // os=android&uid=12, the text &os=android&uid=12& contains &uid=12& but not &uid=1&.
        for (String param : new String[] {"os=android", "client=android", "client_key=app_student", "product=bingo",
                "token=" + token, "uid=" + uid, "client_version=1.0.0"}) {
            assertTrue(form, ("&" + form + "&").contains("&" + param + "&"));
        }

        // proxy parses the body: a reply that is not JSON goes to fail as it came.
        AppRun.page(page, "proxy", "{\"url\":\"" + API + "/apk/1.0.1.txt\",\"type\":\"GET\",\"success\":\"txtOk\",\"fail\":\"txtFail\"}");
        assertEquals("1.0.1: placeholder update from the backend stand-in", run.awaitSent("txtFail", 1));
        // An HTTP error reaches netProxy's fail as EkProxyFailedEntity; no error code logs the user out.
        AppRun.page(page, "netProxy", "{\"url\":\"" + API + "/no/such\",\"success\":\"nsOk\",\"fail\":\"nsFail\"}");
        JSONObject failed = new JSONObject(run.awaitSent("nsFail", 1));
        // The fail payload carries status -1, the HTTP code as detailCode and -3 as errCode for
        // this missing path.
        assertEquals(-1, failed.getInt("status"));
        assertEquals(404, failed.getJSONObject("data").getInt("detailCode"));
        assertEquals(-3, failed.getJSONObject("data").getInt("errCode"));
        assertTrue(AppRun.sent("nsOk").isEmpty());
        // The page is still running, so the 404 did not end the session.
        assertFalse(page.isFinishing());

        // The page logs out.
        AppRun.page(page, "logout", "{}");
        // The login screen starts a task of its own: no logged-in screen stays below it.
        assertTrue((run.until(LoginMainAct.class).getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(page.isFinishing());
        // The token may be cleared later than the screen change, so the test polls until it is
        // empty.
        run.until(() -> UserManager.getInstance().getToken().isEmpty());
        assertEquals("", UserManager.getInstance().getUid());
        SharedPreferences sp = SpUtils.getUserInfoSp(run.app);
        // Null defaults show that both keys are kept with empty values rather than removed.
        assertEquals("", sp.getString("token", null));
        assertEquals("", sp.getString("uid", null));
        // The stand-in ended the session: the same token is refused now.
        HttpURLConnection again = (HttpURLConnection) new URL("https://passport.app.example/login/logout").openConnection();
        again.setDoOutput(true);
        try (OutputStream out = again.getOutputStream()) {
            out.write(("token=" + token).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(3010301, new JSONObject(new String(again.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("code"));
    }
}
