/*
 * Stand-in for OkGo's OkLogger (com.lzy.okgo.utils.OkLogger): the debug switch.
 */
package f.e.a.l;

public final class d_2 {
    private static volatile boolean debug = true;

    private d_2() {
    }

    /** debug */
    public static void b(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }
}
