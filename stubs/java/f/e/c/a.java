/*
 * Stand-in for OkServer's OkDownload (com.lzy.okserver.OkDownload): the keyed download tasks and
 * the threads they run on.
 */
package f.e.c;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class a {
    private static final a INSTANCE = new a();
    private final Map<String, f.e.c.c.b> taskMap = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "OkDownload");
        thread.setDaemon(true);
        return thread;
    });

    private a() {
    }

    /** getInstance */
    public static a b() {
        return INSTANCE;
    }

    /** getTaskMap */
    public Map<String, f.e.c.c.b> d() {
        return taskMap;
    }

    /** getTask */
    public f.e.c.c.b c(String tag) {
        return tag == null ? null : taskMap.get(tag);
    }

    /** pauseAll */
    public void f() {
        for (f.e.c.c.b task : new ArrayList<>(taskMap.values())) task.e();
    }

    /** removeAll(deleteFile) */
    public void g(boolean deleteFile) {
        for (f.e.c.c.b task : new ArrayList<>(taskMap.values())) task.n(deleteFile);
    }

    /** request(tag, request): the task of the tag, made if there is none */
    public static f.e.c.c.b i(String tag, f.e.a.k.f.d_2<?, ? extends f.e.a.k.f.d_2> request) {
        return INSTANCE.taskMap.computeIfAbsent(tag, key -> new f.e.c.c.b(key, request));
    }

    /** restore(progress) */
    public static f.e.c.c.b j(f.e.a.j.c_2 progress) {
        return INSTANCE.taskMap.computeIfAbsent(progress.a_4, key -> new f.e.c.c.b(progress));
    }

    public ExecutorService executor() {
        return executor;
    }
}
