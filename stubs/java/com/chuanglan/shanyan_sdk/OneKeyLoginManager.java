// Stand-in for the ShanYan one-key login SDK's manager (a sign-in service; no such SDK is served).
// No network: it reports a fixed device SIM number, shows the auth page as a full-screen dialog
// over the activity that inflated the config's custom view, and signs the token itself.
package com.chuanglan.shanyan_sdk;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class OneKeyLoginManager {
    /** The device SIM number the stand-in reports. */
    public static final String PHONE = "13800138000";
    /** Shared with the backend stand-in, whose /login/QuickLogin recomputes the token's hash. */
    public static final String SECRET = "bingo-onekey-standin";

    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private ShanYanUIConfig config;
    private Dialog authPage;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    /** setAuthThemeConfig */
    public void setAuthThemeConfig(ShanYanUIConfig config) {
        this.config = config;
    }

    /** getPhoneInfo: the prefetch always succeeds (1022). */
    public void getPhoneInfo(GetPhoneInfoListener listener) {
        main.post(() -> listener.getPhoneInfoStatus(1022, json("number", PHONE.substring(0, 3) + "****" + PHONE.substring(7))));
    }

    /** openLoginAuth: shows the auth page (1000 to the open listener); its button logs in (1000 with a token). */
    public void openLoginAuth(boolean isFinish, OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        main.post(() -> {
            if (config == null || config.customView == null) {
                openListener.getOpenLoginAuthStatus(1014, json("message", "auth page config missing"));
                return;
            }
            finishAuth();
            Dialog page = new Dialog(config.customView.getContext(), android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            LinearLayout root = new LinearLayout(page.getContext());
            root.setOrientation(LinearLayout.VERTICAL);
            TextView number = new TextView(page.getContext());
            number.setText(PHONE.substring(0, 3) + "****" + PHONE.substring(7));
            root.addView(number);
            Button login = new Button(page.getContext());
            login.setText(config.logBtnText);
            login.setOnClickListener(v -> {
                if (isFinish) {
                    finishAuth();
                }
                loginListener.getOneKeyLoginStatus(1000, json("token", token()));
            });
            root.addView(login);
            if (config.customView.getParent() != null) {
                ((ViewGroup) config.customView.getParent()).removeView(config.customView);
            }
            root.addView(config.customView);
            page.setContentView(root);
            page.setCancelable(true);
            page.show();
            authPage = page;
            openListener.getOpenLoginAuthStatus(1000, json("message", "auth page shown"));
        });
    }

    /** finishAuthActivity */
    public void finishAuthActivity() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            finishAuth();
        } else {
            main.post(this::finishAuth);
        }
    }

    private void finishAuth() {
        if (authPage != null) {
            authPage.dismiss();
            authPage = null;
        }
    }

    /**
     * "onekey." + phone + "." + nonce + "." + hex(SHA-256(phone + ":" + nonce + ":" + SECRET)).
     * The backend stand-in's /login/QuickLogin accepts exactly this form.
     */
    static String token() {
        byte[] raw = new byte[16];
        new SecureRandom().nextBytes(raw);
        String nonce = hex(raw);
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            String sig = hex(sha.digest((PHONE + ":" + nonce + ":" + SECRET).getBytes(StandardCharsets.UTF_8)));
            return "onekey." + PHONE + "." + nonce + "." + sig;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String json(String key, String value) {
        try {
            return new JSONObject().put(key, value).toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
