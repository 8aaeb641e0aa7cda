/*
 * Stand-in for OkRx2's Result (com.lzy.okrx2 Result): a response or an error, never thrown.
 */
package f.e.a.j;

public final class e_2<T> {
    private final d_2<T> response;
    private final Throwable error;

    private e_2(d_2<T> response, Throwable error) {
        this.response = response;
        this.error = error;
    }

    public static <T> e_2<T> response(d_2<T> response) {
        return new e_2<>(response, null);
    }

    public static <T> e_2<T> error(Throwable error) {
        return new e_2<>(null, error);
    }

    /** error */
    public Throwable b() {
        return error;
    }

    /** isError */
    public boolean c() {
        return error != null;
    }

    /** response */
    public d_2<T> d() {
        return response;
    }
}
