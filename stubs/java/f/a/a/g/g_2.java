// Stand-in for the one-key login SDK's auth-page-opened listener; no such SDK is served.
package f.a.a.g;

public interface g_2 {
    void a(int code, String result);
}
