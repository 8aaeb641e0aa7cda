/*
 * Tests UserManager's SMS-code login and logout against BackendStandIn. Each UserManager call
 * delivers a Boolean through record into answers, and answer waits for the next one in order, so
 * each call is followed by exactly one answer. sendCode requests a code for this test's phone and
 * reads the issued code back through BackendStandIn.smsCode. The tests then compare UserManager's
 * fields and LiveData with the user-info SharedPreferences.
 */
package com.lanvifen.bingo.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.lanvifen.bingo.httpPlus.callback.DialogHolder;
import com.lanvifen.bingo.utils.ContextUtils;
import com.lanvifen.bingo.utils.SpUtils;
import com.lanvifen.bingo.widget.MessageProgressDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import kotlin.Unit;

/** SMS-code login and logout against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {
    /**
     * Results in arrival order; answer reads them by position.
     */
    private final List<Boolean> answers = new ArrayList<>();
    private DialogHolder<MessageProgressDialog> holder;
    private String phone;

    @BeforeClass
    public static void backend() throws Exception {
        BackendStandIn.start();
    }

    @Before
    public void setUp() {
        // MessageProgressDialog is built on a real set-up Activity; the holder wraps it for the
        // UserManager calls.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessageProgressDialog dialog = new MessageProgressDialog(activity);
        holder = new DialogHolder<MessageProgressDialog>() {
            public void show() { dialog.show(); }
            public void dismiss() { dialog.dismiss(); }
            public MessageProgressDialog getDialog() { return dialog; }
        };
        // "139" plus 8 digits: nextInt(89_999_999) returns 0..89,999,998, so the suffix is
        // 10,000,000..99,999,998 and each test gets its own number.
        phone = "139" + (10_000_000 + new Random().nextInt(89_999_999));
    }

    private boolean answer() throws Exception {
        // n is the position of the answer this call expects; e.g. with two answers stored it waits
        // for the third.
        int n = answers.size() + 1;
        BackendStandIn.await(() -> answers.size() >= n);
        return answers.get(n - 1);
    }

    private Unit record(Boolean ok) {
        answers.add(ok);
        // Returns Unit because the callback is a Kotlin function from Boolean to Unit.
        return Unit.INSTANCE;
    }

    private String sendCode() throws Exception {
        UserManager.getInstance().sendSmsCode(phone, "register", holder, this::record);
        assertTrue(answer());
        return BackendStandIn.smsCode(phone);
    }

    @Test
    public void smsCodeLoginSavesTheUserAndAWrongCodeDoesNot() throws Exception {
        UserManager users = UserManager.getInstance();
        SharedPreferences sp = SpUtils.getUserInfoSp(ContextUtils.getContext());
        String code = sendCode();

        // The wrong code is the real one plus 1, mod 10,000, padded to four digits; e.g. 0420
        // gives 0421 and 9999 gives 0000. This differs from any four-digit code.
        String wrong = String.format("%04d", (Integer.parseInt(code) + 1) % 10_000);
        users.login(phone, wrong, "", 1, holder, this::record);
        assertFalse(answer());
        // A rejected login leaves the uid empty and hasLogin false.
        assertEquals("", users.getUid());
        assertFalse(sp.getBoolean("hasLogin", false));

        String[] seen = new String[1];
        // The token is captured inside the callback, which shows it is already set and saved by
        // the time the callback runs.
        users.login(phone, code, "", 1, holder, ok -> { seen[0] = users.getToken(); return record(ok); });
        assertTrue(answer());
        assertEquals(sp.getString("token", ""), seen[0]);
        String uid = users.getUidLiveData().getValue();
        assertFalse(uid.isEmpty());
        assertEquals(uid, sp.getString("uid", ""));
        assertFalse(users.getTokenLiveData().getValue().isEmpty());
        assertEquals(users.getToken(), sp.getString("token", ""));
        assertTrue(sp.getBoolean("hasLogin", false));
        assertEquals(phone, users.getUser().getPhone());
    }

    @Test
    public void logoutEndsTheSessionAndClearsTheUser() throws Exception {
        UserManager users = UserManager.getInstance();
        users.login(phone, sendCode(), "", 1, holder, this::record);
        assertTrue(answer());

        users.logout(this::record);
        assertTrue(answer());
        assertEquals("", users.getUid());
        assertEquals("", users.getToken());
        SharedPreferences sp = SpUtils.getUserInfoSp(ContextUtils.getContext());
        // The default "x" means these pass only if logout wrote empty strings; a removed key would
        // return "x".
        assertEquals("", sp.getString("uid", "x"));
        assertEquals("", sp.getString("token", "x"));
    }
}
