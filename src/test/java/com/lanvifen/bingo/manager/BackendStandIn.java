package com.lanvifen.bingo.manager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend stand-in (stubs/backend) for tests: started here when nothing listens on 127.0.0.1:443,
 * its output kept in /tmp/bingo-backend.log (as tools/backend.sh keeps it), where it prints each SMS
 * code it sends. The test JVM trusts it and resolves its names through the pom's backend.args.
 */
public final class BackendStandIn {
    public static final File DATA = new File("/tmp/bingo-backend");
    public static final File LOG = new File("/tmp/bingo-backend.log");

    private BackendStandIn() {
    }

    public static synchronized void start() throws Exception {
        if (!listening()) {
            DATA.mkdirs();
            new ProcessBuilder("bash", "stubs/backend/start.sh", DATA.getPath())
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(LOG))
                    .start();
            long end = System.currentTimeMillis() + 90_000;
            while (!listening()) {
                if (System.currentTimeMillis() > end) {
                    throw new IllegalStateException("backend stand-in did not start, see " + LOG);
                }
                Thread.sleep(300);
            }
        }
    }

    private static boolean listening() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasSmsCode(String phone) throws Exception {
        return new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8).contains("SMS code for " + phone + ":");
    }

    /** The last SMS code the backend printed for this phone. */
    public static String smsCode(String phone) throws Exception {
        Pattern p = Pattern.compile("SMS code for " + phone + ": (\\d+)");
        String code = null;
        Matcher m = p.matcher(new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8));
        while (m.find()) {
            code = m.group(1);
        }
        if (code == null) {
            throw new IllegalStateException("no SMS code for " + phone + " in " + LOG);
        }
        return code;
    }

    /** Runs the main looper until the condition holds (answers arrive on the main thread). */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
