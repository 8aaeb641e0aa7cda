package com.lanvifen.bingo.start;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvifen.bingo.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The start (tools/start.sh): Robolectric creates MyApp, AppRun opens the launcher intent's
 * activity as a device would and each activity the app starts, and this prints every screen with
 * its visible texts until nothing changes for 10 s of app time.
 * Not a test: its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final Set<Activity> seen = new HashSet<>();
    private String lastScreen = "";

    @Test
    public void start() {
        AppRun run = new AppRun();
        run.launch();
        int quietMs = 0;
        while (quietMs < 10_000) {
            boolean changed = false;
            for (Activity activity : new ArrayList<>(run.open)) {
                changed |= seen.add(activity) && print(activity);
            }
            Activity top = run.top();
            changed |= top != null && print(top);
            quietMs = changed ? 0 : quietMs + 100;
            run.step();
        }
    }

    /** Prints the screen when what it shows has changed. */
    private boolean print(Activity activity) {
        StringBuilder screen = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
        texts(activity.getWindow().getDecorView(), screen);
        String toast = AppRun.toast();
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
