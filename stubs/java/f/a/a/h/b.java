// Stand-in for the one-key login SDK's auth page UI config and its builder; no such SDK is served.
// The stand-in's auth page draws only the custom view and the login button text; the other
// builder settings (theme, logo, nav bar, number field, privacy, slogan) are accepted and unused.
package f.a.a.h;

import android.graphics.drawable.Drawable;
import android.view.View;

public class b {
    public final View customView;
    public final String logBtnText;

    b(b_2 builder) {
        customView = builder.customView;
        logBtnText = builder.logBtnText;
    }

    public static class b_2 {
        private View customView;
        private String logBtnText = "本机号码一键登录";

        public b_2 H1(View view, boolean finish, boolean type, View.OnClickListener listener) {
            customView = view;
            return this;
        }

        public b I1() {
            return new b(this);
        }

        public b_2 P1(String text) {
            logBtnText = text;
            return this;
        }

        public b_2 J1(boolean v) { return this; }
        public b_2 K1(Drawable d) { return this; }
        public b_2 L1(boolean dialog, int width, int height, int x, int y, boolean bottom) { return this; }
        public b_2 M1(int v) { return this; }
        public b_2 N1(Drawable d) { return this; }
        public b_2 O1(int v) { return this; }
        public b_2 Q1(int v) { return this; }
        public b_2 R1(int v) { return this; }
        public b_2 S1(int v) { return this; }
        public b_2 T1(int v) { return this; }
        public b_2 U1(boolean v) { return this; }
        public b_2 V1(Drawable d) { return this; }
        public b_2 W1(int v) { return this; }
        public b_2 X1(int v) { return this; }
        public b_2 Y1(int v) { return this; }
        public b_2 Z1(int v) { return this; }
        public b_2 a2(int v) { return this; }
        public b_2 b2(int v) { return this; }
        public b_2 c2(boolean v) { return this; }
        public b_2 d2(String v) { return this; }
        public b_2 e2(int v) { return this; }
        public b_2 f2(int v) { return this; }
        public b_2 g2(int v) { return this; }
        public b_2 h2(int v) { return this; }
        public b_2 i2(int v) { return this; }
        public b_2 j2(boolean v) { return this; }
        public b_2 k2(boolean v) { return this; }
        public b_2 l2(int v) { return this; }
        public b_2 m2(int v) { return this; }
        public b_2 n2(int v) { return this; }
        public b_2 o2(Drawable d) { return this; }
    }
}
