package com.lanvifen.bingo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a start (tools/start.sh): Robolectric creates MyApp, this opens the launcher
 * intent's activity as a device would, then runs the main looper, opens each activity the app
 * starts, and prints every screen with its visible texts until nothing changes for 10 s.
 * Not a test: its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final List<Activity> open = new ArrayList<>();
    private String lastScreen = "";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        int quietMs = 0;
        while (quietMs < 10_000) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                open(next);
            }
            open.removeIf(Activity::isFinishing);
            quietMs = print() || next != null ? 0 : quietMs + 500;
        }
    }

    private void open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        open.add(Robolectric.buildActivity(type, intent).setup().get());
        print();
    }

    /** Prints the top screen when what it shows has changed. */
    private boolean print() {
        if (open.isEmpty()) {
            return false;
        }
        Activity top = open.get(open.size() - 1);
        StringBuilder screen = new StringBuilder("== " + top.getClass().getSimpleName() + "\n");
        texts(top.getWindow().getDecorView(), screen);
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            screen.append("   toast: ").append(toast).append('\n');
        }
        if (screen.toString().equals(lastScreen)) {
            return false;
        }
        lastScreen = screen.toString();
        System.out.print(lastScreen);
        return true;
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("   ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
