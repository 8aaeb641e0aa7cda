/*
 * Stand-in for OkGo's CacheManager (com.lzy.okgo.db.CacheManager). This replacement runs every
 * request as NO_CACHE, so no entry is ever stored and clearing has nothing to remove.
 */
package f.e.a.f;

public final class b {
    private static final b INSTANCE = new b();

    private b() {
    }

    /** getInstance */
    public static b q() {
        return INSTANCE;
    }

    /** clear */
    public boolean n() {
        return true;
    }
}
