// Stand-in for the one-key login SDK's phone-info (prefetch) listener; no such SDK is served.
package f.a.a.g;

public interface c_2 {
    void a(int code, String result);
}
