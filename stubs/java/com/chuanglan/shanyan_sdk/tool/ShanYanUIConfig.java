// Stand-in for the ShanYan one-key login SDK's auth page UI config and its builder; no such SDK is served.
// The stand-in's auth page draws only the custom view and the login button text; the other
// builder settings (theme, logo, nav bar, number field, privacy, slogan) are accepted and unused.
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ShanYanUIConfig {
    public final View customView;
    public final String logBtnText;

    ShanYanUIConfig(Builder builder) {
        customView = builder.customView;
        logBtnText = builder.logBtnText;
    }

    public static class Builder {
        private View customView;
        private String logBtnText = "本机号码一键登录";

        /**
         * Only the view is kept; the finish flag, the type flag and the click listener are
         * ignored, whereas ShanYan wires the listener to clicks on the custom view.
         */
        public Builder addCustomView(View view, boolean finish, boolean type, View.OnClickListener listener) {
            customView = view;
            return this;
        }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig(this);
        }

        public Builder setLogBtnText(String text) {
            logBtnText = text;
            return this;
        }

        public Builder setCheckBoxHidden(boolean v) { return this; }
        public Builder setCheckedImgPath(Drawable d) { return this; }
        public Builder setDialogTheme(boolean dialog, int width, int height, int x, int y, boolean bottom) { return this; }
        public Builder setLogBtnHeight(int v) { return this; }
        public Builder setLogBtnImgPath(Drawable d) { return this; }
        public Builder setLogBtnOffsetY(int v) { return this; }
        public Builder setLogBtnTextColor(int v) { return this; }
        public Builder setLogBtnTextSize(int v) { return this; }
        public Builder setLogBtnWidth(int v) { return this; }
        public Builder setLogoHeight(int v) { return this; }
        public Builder setLogoHidden(boolean v) { return this; }
        public Builder setLogoImgPath(Drawable d) { return this; }
        public Builder setLogoOffsetY(int v) { return this; }
        public Builder setLogoWidth(int v) { return this; }
        public Builder setNavColor(int v) { return this; }
        public Builder setNavReturnBtnHeight(int v) { return this; }
        public Builder setNavReturnBtnOffsetX(int v) { return this; }
        public Builder setNavReturnBtnWidth(int v) { return this; }
        public Builder setNavReturnImgHidden(boolean v) { return this; }
        public Builder setNavText(String v) { return this; }
        public Builder setNavTextColor(int v) { return this; }
        public Builder setNumFieldOffsetY(int v) { return this; }
        public Builder setNumberColor(int v) { return this; }
        public Builder setNumberSize(int v) { return this; }
        public Builder setPrivacyOffsetBottomY(int v) { return this; }
        public Builder setPrivacyOffsetGravityLeft(boolean v) { return this; }
        public Builder setPrivacyState(boolean v) { return this; }
        public Builder setPrivacyTextSize(int v) { return this; }
        public Builder setSloganOffsetY(int v) { return this; }
        public Builder setSloganTextSize(int v) { return this; }
        public Builder setUncheckedImgPath(Drawable d) { return this; }
    }
}
