/*
 * Stand-in for OkServer's DownloadListener (com.lzy.okserver.download.DownloadListener); its
 * methods run on the main thread.
 */
package f.e.c.c;

import java.io.File;

public abstract class a {
    public final Object tag;

    public a(Object tag) {
        this.tag = tag;
    }

    public abstract void onStart(f.e.a.j.c_2 progress);

    public abstract void onProgress(f.e.a.j.c_2 progress);

    public abstract void onError(f.e.a.j.c_2 progress);

    public abstract void onFinish(File file, f.e.a.j.c_2 progress);

    public abstract void onRemove(f.e.a.j.c_2 progress);
}
