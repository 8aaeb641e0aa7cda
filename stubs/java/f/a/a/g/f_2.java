// Stand-in for the one-key login SDK's login-result listener; no such SDK is served.
package f.a.a.g;

public interface f_2 {
    void a(int code, String result);
}
