/*
 * Runs ZipUtils.unzipFile on a single-thread pool and checks the extracted files and the order of
 * the listener events it posts to a queue. An encrypted pack is a zip AES-encrypted with a
 * 16-character key and stored as MIME Base64 text. It is opened with that AES key RSA-encrypted by
 * serverKey, while an empty key means a plain zip. A missing file, text that is no cipher text and
 * a key that cannot be decrypted each end in error.
 */
package com.lanvifen.bingo.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Exam packs and H5 packs: the listener always hears start and then finish or error. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZipUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ExecutorService pool = Executors.newSingleThreadExecutor();
    /**
     * A blocking queue lets the test wait for events posted from the pool thread.
     */
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final ZipUtils.UnzipListener listener = new ZipUtils.UnzipListener() {
        public void unzipStart() { events.add("start"); }
        public void unzipFinish() { events.add("finish"); }
        public void unzipError(String message) { events.add("error"); }
        // Progress pings are ignored, so only start, finish and error are queued.
        public void unzipPing() { }
    };
    private String dir;
    private String out;

    @Before
    public void setUp() {
        ContextUtils.init(RuntimeEnvironment.getApplication());
        // dir ends with a slash; unzipFile takes the folder and the file name as separate
        // arguments.
        dir = folder.getRoot().getPath() + "/";
        out = new File(folder.getRoot(), "out").getPath();
    }

    /**
     * Builds a one-entry zip in memory holding the text as UTF-8.
     */
    private static byte[] zip(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bytes)) {
            zos.putNextEntry(new ZipEntry(name));
            zos.write(text.getBytes(StandardCharsets.UTF_8));
            zos.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** The pack key as the server sends it: RSA-encrypted with the private half of assets/pub.key. */
    private static String serverKey(String aesKey) throws Exception {
        // Strips the PEM header and footer lines and all whitespace, leaving the Base64 of the
        // PKCS#8 key.
        String pem = new String(Files.readAllBytes(Paths.get("stubs/backend/exam_private.key")), StandardCharsets.UTF_8)
                .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem))));
        return Base64.getEncoder().encodeToString(rsa.doFinal(aesKey.getBytes(StandardCharsets.UTF_8)));
    }

    private void assertEvents(String... expected) throws Exception {
        for (String e : expected) {
            // poll returns null after 10 s without an event, which fails the comparison.
            assertEquals(e, events.poll(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void unzipsAnEncryptedPackWithTheServerKey() throws Exception {
        // 16 ASCII characters give a 128-bit AES key.
        String aesKey = "0123456789abcdef";
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"));
        // MIME Base64 breaks the text into lines, and the pack file holds this text rather than
        // the raw cipher bytes.
        String cipherText = Base64.getMimeEncoder().encodeToString(aes.doFinal(zip("exam1/paper.json", "{\"q\":1}")));
        Files.write(Paths.get(dir, "exam1.zip"), cipherText.getBytes(StandardCharsets.UTF_8));

        ZipUtils.unzipFile(dir, "exam1.zip", out, serverKey(aesKey), listener, pool);

        assertEvents("start", "finish");
        assertEquals("{\"q\":1}", new String(Files.readAllBytes(Paths.get(out, "exam1/paper.json")), StandardCharsets.UTF_8));
    }

    @Test
    public void unzipsAPlainPackAndReportsFinish() throws Exception {
        Files.write(Paths.get(dir, "h5.zip"), zip("index.html", "<html/>"));

        ZipUtils.unzipFile(dir, "h5.zip", out, "", listener, pool);

        assertEvents("start", "finish");
        assertEquals("<html/>", new String(Files.readAllBytes(Paths.get(out, "index.html")), StandardCharsets.UTF_8));
    }

    @Test
    public void reportsErrorsForMissingBrokenOrUndecryptablePacks() throws Exception {
        // A missing file still reports start before error, with or without a key.
        ZipUtils.unzipFile(dir, "missing.zip", out, "", listener, pool);
        assertEvents("start", "error");

        ZipUtils.unzipFile(dir, "missing.zip", out, serverKey("0123456789abcdef"), listener, pool);
        assertEvents("start", "error");

        Files.write(Paths.get(dir, "bad.zip"), "not a cipher text".getBytes(StandardCharsets.UTF_8));
        ZipUtils.unzipFile(dir, "bad.zip", out, serverKey("0123456789abcdef"), listener, pool);
        assertEvents("start", "error");

        // With a key that cannot be decrypted, only error is heard, with no start before it.
        ZipUtils.unzipFile(dir, "bad.zip", out, "not-a-server-key", listener, pool);
        assertEvents("error");
    }
}
