/*
 * Checks ResourceManager's H5 pack handling against BackendStandIn, which is started once for the
 * class. checkHtmlUpdate must download the pack, unzip it into GlobalPath.HTML_PATH and store
 * htmlVersion. unzipFile on a truncated zip must report an error instead. A shared listener turns
 * unzip callbacks into strings in events, and tests wait for them through BackendStandIn.await
 * because the work completes asynchronously.
 */
package com.lanvifen.bingo.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvifen.bingo.utils.ContextUtils;
import com.lanvifen.bingo.utils.GlobalPath;
import com.lanvifen.bingo.utils.MD5Util;
import com.lanvifen.bingo.utils.SpUtils;
import com.lanvifen.bingo.utils.ZipUtils;

import com.lanvifen.http.common.imp.BaseProgressCallBack;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The H5 resource check against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {
    /**
     * Callbacks add to this list while await polls its size, so a copy-on-write list lets a writer
     * and the polling test share it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final ZipUtils.UnzipListener listener = new ZipUtils.UnzipListener() {
        public void unzipStart() { events.add("start"); }
        public void unzipFinish() { events.add("finish"); }
        public void unzipError(String message) { events.add("error"); }
        // Pings are ignored so events holds only start, finish and error.
        public void unzipPing() { }
    };

    @BeforeClass
    public static void backend() throws Exception {
        // Runs before any test; the manifest, the pack download and the file data all come from
        // it.
        BackendStandIn.start();
    }

    @Test
    public void checkHtmlUpdateDownloadsAndUnzipsANewerPack() throws Exception {
        ResourceManager.getInstance().checkHtmlUpdate(listener);

        BackendStandIn.await(() -> events.size() >= 2);
        // Exactly start then finish: one unzip and no error.
        assertEquals(Arrays.asList("start", "finish"), events);
        String html = new String(Files.readAllBytes(Paths.get(GlobalPath.HTML_PATH, "index.html")), "UTF-8");
        String version = SpUtils.getResourceSp(ContextUtils.getContext()).getString("htmlVersion", "");
        // The unzipped index.html must carry the version saved in SharedPreferences as
        // content="…", which links the stored version to the unpacked pages; passing version as
        // the message shows it on failure.
        assertTrue(version, html.contains("content=\"" + version + "\""));
        JSONObject h5 = new JSONObject(new String(Files.readAllBytes(
                new File(BackendStandIn.DATA, "manifest.json").toPath()), "UTF-8")).getJSONObject("h5");
        // The unzipped pack is deleted; the same download again keeps the file.
        ResourceManager.getInstance().downloadFile(h5.getString("url"), GlobalPath.HTML_DOWNLOAD, new BaseProgressCallBack() {
            public void onSuccess(String path) { events.add(path); }
            public void onError(int code, Throwable e) { events.add("failed"); }
        });
        // The third event is the path from onSuccess; its MD5 must equal the manifest's, so the
        // kept file is intact.
        BackendStandIn.await(() -> events.size() >= 3);
        assertEquals(h5.getString("md5"), MD5Util.getFileMD5(new File(events.get(2))));
    }

    @Test
    public void aBrokenPackReportsAnError() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bytes)) {
            zos.putNextEntry(new ZipEntry("index.html"));
            zos.write(new byte[4096]);
        }
        new File(GlobalPath.HTML_DOWNLOAD).mkdirs();
        // Keeps the first 40 bytes of a zip whose one entry is 4096 zero bytes. That is the
        // 30-byte local header plus the 10-character name, so no entry data and no central
        // directory remain.
        Files.write(Paths.get(GlobalPath.HTML_DOWNLOAD, "broken.zip"), Arrays.copyOf(bytes.toByteArray(), 40));
        String out = GlobalPath.BASE_PATH + "/broken/";

        ResourceManager.getInstance().unzipFile(GlobalPath.HTML_DOWNLOAD, "broken.zip", out, "", listener);

        BackendStandIn.await(() -> events.size() >= 2);
        assertEquals(Arrays.asList("start", "error"), events);
        // length() is 0 both for a missing file and for an empty one, so either passes.
        assertFalse(new File(out, "index.html").length() > 0);
    }
}
