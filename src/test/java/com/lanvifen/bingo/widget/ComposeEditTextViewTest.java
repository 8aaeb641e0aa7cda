/*
 * Tests the two ComposeEditTextView fields of the login layout under Robolectric. The code field's
 * button calls a listener, then counts down on the main looper's clock and becomes usable again.
 * The account field groups its digits with spaces. Each test inflates the layout afresh into the
 * activity built in setUp. The countdown moves only when the test advances the paused main looper.
 */
package com.lanvifen.bingo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanvifen.bingo.R;
import com.lanvifen.bingo.utils.ContextUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** A plain Application: MyApp's start (X5, statistics) plays no part in these widgets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComposeEditTextViewTest {
    private Activity activity;

    @Before
    public void setUp() {
        // ContextUtils is given the application before the activity is built, so it is ready by
        // the time any layout is inflated.
        ContextUtils.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The login screen's layout, inflated as LoginMainAct's setContentView does. */
    private View loginLayout() {
        // Inflated with no parent and then set as the content view, so the widgets sit in the
        // activity's window as they would on the real screen.
        View root = LayoutInflater.from(activity).inflate(R.layout.act_login_main, null);
        activity.setContentView(root);
        return root;
    }

    @Test
    public void codeButtonSendsThenCountsDownAndComesBack() {
        ComposeEditTextView code = loginLayout().findViewById(R.id.ctv_input_code);
        TextView button = code.findViewById(R.id.tv_code);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("获取验证码", button.getText().toString());
        // A one-element array, because the lambda cannot assign to a local but can change an
        // element of it.
        int[] asked = {0};
        code.setCodeListener(() -> {
            asked[0]++;
            return true;
        });

        // The click first calls the listener, which counts the call and returns true. The label
        // then changes at once, before any countdown has started.
        assertTrue(button.performClick());
        assertEquals(1, asked[0]);
        assertEquals("发送中...", button.getText().toString());

        // LoginMainAct starts the countdown when the view model reports the code sent.
        code.startCountDown();
        // The main looper is paused, so the countdown moves only when the test advances the clock;
        // one second in, the button is disabled and shows a seconds count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(button.isEnabled());
        String first = button.getText().toString();
        assertTrue(first, first.matches("重新获取\\(\\d+s\\)"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(button.getText().toString().matches("重新获取\\(\\d+s\\)"));
        // Five more seconds must change the shown count, which proves the text is updated as time
        // passes and not set once.
        assertFalse(first.equals(button.getText().toString()));

        // By now 66 seconds of clock have run, which the test takes to be past the countdown's
        // end: the button is enabled again and shows its plain retry label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(button.isEnabled());
        assertEquals("重新获取", button.getText().toString());

        code.getEditText().setText("123456");
        // Six typed digits come back as 1234, so the field holds at most four characters.
        assertEquals("1234", code.getTextNoSpace());
    }

    @Test
    public void phoneFieldGroupsDigitsAndHandsThemBackBare() {
        ComposeEditTextView phone = loginLayout().findViewById(R.id.ctv_input_account);
        assertEquals(View.GONE, phone.findViewById(R.id.tv_code).getVisibility());

        // Eleven digits are grouped 3-4-4 for display; getText keeps the spaces and getTextNoSpace
        // removes them.
        phone.setText("13812345678");

        assertEquals("138 1234 5678", phone.getText());
        assertEquals("13812345678", phone.getTextNoSpace());
    }
}
