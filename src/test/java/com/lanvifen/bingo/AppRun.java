package com.lanvifen.bingo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvifen.bingo.manager.BackendStandIn;
import com.lanvifen.bingo.service.AudioPlayService;
import com.lanvifen.bingo.widget.ComposeEditTextView;
import com.lanvifen.ekwplugins.EkwWebBaseAct;
import com.lanvifen.ekwplugins.jsbridge.x5.EkwJsInterface;
import com.tencent.smtt.sdk.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * The host's part in screen and page tests, as a device would do it: opens each activity the app
 * starts, runs the main looper while background work goes on, and plays the H5 page's part through
 * window.jscomm (EkwJsInterface). Page tests register {@link RecordingWebView}.
 */
public final class AppRun {
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Activity> open = new ArrayList<>();
    /** Every activity opened so far, finished ones included. */
    public final List<Class<?>> opened = new ArrayList<>();
    /** Every intent the app started an activity with, implicit ones (e.g. an install) included. */
    public final List<Intent> started = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    /** Records what the app sends to the page: every URL the system WebView inside X5 loads. */
    @Implements(android.webkit.WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        public static final List<String> URLS = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            URLS.add(url);
            super.loadUrl(url, headers);
        }
    }

    /** Bound services: Robolectric hands a bindService caller only what is registered here. */
    public AppRun() {
        AudioPlayService service = Robolectric.buildService(AudioPlayService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayService.class),
                service.onBind(new Intent(app, AudioPlayService.class)));
    }

    public Activity launch() {
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.add(controller);
            Activity activity = controller.get();
            open.add(activity);
            opened.add(type);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Destroys the finished activities, as the system does soon after finish(). */
    public void destroyFinished() {
        controllers.removeIf(c -> c.get().isFinishing() && c.pause().stop().destroy() != null);
    }

    /** The newest activity that is not finishing. */
    public Activity top() {
        open.removeIf(Activity::isFinishing);
        return open.isEmpty() ? null : open.get(open.size() - 1);
    }

    /** Lets 100 ms of app time pass on the main looper, and opens what the app started meanwhile. */
    public void step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        destroyFinished();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(next);
            if (next.getComponent() != null) {
                open(next);
            }
        }
    }

    /** Steps until the condition holds; fails after 40 s of real time. */
    public void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 40_000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; top is " + top());
            }
            step();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T until(Class<T> screen) throws Exception {
        until(() -> screen.isInstance(top()));
        return (T) top();
    }

    /** Launcher to the main page: consent, the stand-in's pack, SMS login, CommonWebViewAct. */
    public CommonWebViewAct loginToMainPage() throws Exception {
        BackendStandIn.start();
        if (open.isEmpty()) {
            launch();
        }
        until(com.lanvifen.bingo.activity.PrivacyAct.class);
        top().findViewById(R.id.privacy_check).performClick();
        top().findViewById(R.id.privacy_agree_btn).performClick();
        Activity login = until(com.lanvifen.bingo.activity.LoginMainAct.class);
        String phone = "137" + (10_000_000 + new Random().nextInt(89_999_999));
        ComposeEditTextView account = login.findViewById(R.id.ctv_input_account);
        ComposeEditTextView code = login.findViewById(R.id.ctv_input_code);
        account.getEditText().setText(phone);
        code.findViewById(R.id.tv_code).performClick();
        until(() -> BackendStandIn.hasSmsCode(phone));
        code.getEditText().setText(BackendStandIn.smsCode(phone));
        login.findViewById(R.id.login_btn).performClick();
        return until(CommonWebViewAct.class);
    }

    /** The text of the newest toast, plain or with a custom view. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        return toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    /** The page sends an event, as window.jscomm.toLocalEvent(event, json) does. */
    public static void page(EkwWebBaseAct act, String event, String json) throws Exception {
        View inner = ((WebView) act.mWebView).getView();
        RecordingWebView web = Shadow.extract(inner);
        ((EkwJsInterface) web.getJavascriptInterface("jscomm")).toLocalEvent(event, json);
    }

    /** The data the app has sent so far to the page's JS function fn, in order. */
    public static List<String> sent(String fn) {
        List<String> out = new ArrayList<>();
        String prefix = "javascript:bridgeClass.toJsEvent('" + fn + "'";
        for (String url : new ArrayList<>(RecordingWebView.URLS)) {
            if (url.startsWith(prefix)) {
                String rest = url.substring(prefix.length());
                rest = rest.startsWith(",") ? rest.substring(1, rest.length() - 2) : "";
                out.add(rest.startsWith("'") ? rest.substring(1, rest.length() - 1) : rest);
            }
        }
        return out;
    }

    /** Steps until fn has been sent count times; returns the last data sent to it. */
    public String awaitSent(String fn, int count) throws Exception {
        until(() -> sent(fn).size() >= count);
        List<String> all = sent(fn);
        return all.get(all.size() - 1);
    }
}
