/*
 * Stand-in for OkGo's StorageException (com.lzy.okgo.exception.StorageException): the downloaded
 * file is missing or damaged.
 */
package f.e.a.g;

public class c_2 extends Exception {
    public c_2(String message) {
        super(message);
    }
}
