/*
 * Stand-in for OkGo's DownloadManager (com.lzy.okgo.db.DownloadManager): the saved Progress of
 * each download task by tag, kept in memory.
 */
package f.e.a.f;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class f_2 {
    private static final f_2 INSTANCE = new f_2();
    private final Map<String, f.e.a.j.c_2> progressMap = new ConcurrentHashMap<>();

    private f_2() {
    }

    /** getInstance */
    public static f_2 r() {
        return INSTANCE;
    }

    /** get: the saved progress of the tag, or null */
    public f.e.a.j.c_2 o(String tag) {
        return tag == null ? null : progressMap.get(tag);
    }

    public void replace(f.e.a.j.c_2 progress) {
        progressMap.put(progress.a_4, progress);
    }

    public void delete(String tag) {
        progressMap.remove(tag);
    }
}
