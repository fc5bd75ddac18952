/*
 * Runs the game's download actions end to end against a local MockWebServer: start with
 * "url,md5,logUrl", pause, and what the game then receives. The dispatcher serves a fixed
 * 10000-byte body and honours the start offset of a RANGE header. It answers 404 for paths
 * containing "missing", can throttle the first ranged request so a download stays in progress, and
 * records every GET and every POSTed log. Reports reach the game on the main looper, so waitFor
 * polls NativeGame.received while idling that looper. logged polls the server's log list.
 */
package wj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.fenvabex.StartedGame;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import stub.engine.NativeGame;

/**
 * Actions 4000 (start download) and 4005 (pause) from the game's call to what the game receives,
 * against a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadActionTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Filled with i*7 cut to a byte, so the content varies and any offset error would change its
     * MD5.
     */
    private final byte[] body = new byte[10000];
    /**
     * Both lists are appended on the server's thread and read on the test thread, so they are
     * synchronized lists and are locked while iterated.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> logs = Collections.synchronizedList(new ArrayList<>());
    /**
     * When set, a ranged request that starts at byte 0 is throttled to 3000 bytes every 3 seconds,
     * leaving time to pause or to send a second start.
     */
    private boolean stall;
    private String url;
    private String param;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 7);
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getMethod().equals("POST")) {
                    logs.add(request.getPath() + " " + request.getBody().readUtf8());
                    return new MockResponse().setBody("ok");
                }
                String range = request.getHeader("RANGE");
                requests.add(request.getPath() + " " + range);
                if (request.getPath().contains("missing")) {
                    return new MockResponse().setResponseCode(404);
                }
                // "bytes=" is six characters, so "bytes=4000-9999" gives 4000 and the body is
                // served from there; with no header the whole body is sent.
                int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
                MockResponse response = new MockResponse().setBody(new Buffer().write(body, from, body.length - from));
                if (stall && range != null && from == 0) {
                    response.throttleBody(3000, 3, TimeUnit.SECONDS);
                }
                return response;
            }
        });
        server.start();
        url = server.url("/files/level2.zip").toString();
        // Three comma-separated fields: the file URL, the expected MD5 of the body, and the base
        // URL for log reports.
        param = url + "," + md5(body) + "," + server.url("/log");
        StartedGame.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            // Two lowercase hex digits per byte give the 32-character form the param carries.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void send(int action, String param) {
        WJUtils.cpp_actionvoid_callback(action, 3, param);
        StartedGame.idle(0);
    }

    /** Runs the main looper, where the task reports, until a line the game received matches. */
    private static String waitFor(String prefix) throws InterruptedException {
        // Twenty seconds of real time, because the download runs on real threads and sockets.
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            synchronized (NativeGame.received) {
                for (String line : NativeGame.received) {
                    if (line.startsWith(prefix)) {
                        return line.substring(prefix.length());
                    }
                }
            }
            assertTrue("timed out; received " + NativeGame.received, System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            StartedGame.idle(0);
        }
    }

    private boolean logged(Predicate<String> which) throws InterruptedException {
        // Unlike waitFor, no looper is idled, since the log POSTs arrive on the server thread by
        // themselves.
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            synchronized (logs) {
                if (logs.stream().anyMatch(which)) {
                    return true;
                }
            }
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    public void downloadReportsProgressThenTheFileAndLogs() throws Exception {
        send(WJUtils._ACTION_VOID_CALLBACK_START_DOWN, param);

        // The success JSON has code 1 and, under data, the path of the saved file in the app's
        // external Downloads directory.
        JSONObject done = new JSONObject(waitFor("dowanloadSuccess value="));
        assertEquals(1, done.getInt("code"));
        File file = new File(done.getString("data"));
        assertEquals(WJUtils.activityObj.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), file.getParentFile());
        assertEquals(body.length, file.length());
        JSONObject progress = new JSONObject(waitFor("dowanloadProgress value="));
        assertEquals("10000", progress.getJSONObject("data").getString("totalLength"));
        // Progress is reported before success, so the game's first received line is a progress
        // line.
        assertTrue(NativeGame.received.get(0).startsWith("dowanloadProgress"));
        // The successful download also posts to /log/downloaderrfileinfo, with "downloaded" as "0"
        // in the body.
        assertTrue(logged(log -> log.startsWith("/log/downloaderrfileinfo ") && log.contains("\"downloaded\":\"0\"")));
    }

    @Test
    public void failureReachesTheGameAndTheLog() throws Exception {
        send(WJUtils._ACTION_VOID_CALLBACK_START_DOWN, param.replace("level2", "missing"));

        JSONObject failed = new JSONObject(waitFor("dowanloadFailed value="));
        assertEquals(-1, failed.getInt("code"));
        // The failure message starts with the HTTP status, as in "code = 404", and the log body
        // carries the same text.
        assertTrue(failed.getString("message").startsWith("code = 404"));
        assertTrue(logged(log -> log.startsWith("/log/downloaderrfileinfo ") && log.contains("code = 404")));
    }

    @Test
    public void pausedDownloadResumesWithALaterStart() throws Exception {
        stall = true;
        send(WJUtils._ACTION_VOID_CALLBACK_START_DOWN, param);
        waitFor("dowanloadProgress");
        send(WJUtils._ACTION_VOID_CALLBACK_PAUSE_DOWN, "");

        send(WJUtils._ACTION_VOID_CALLBACK_START_DOWN, param);

        JSONObject done = new JSONObject(waitFor("dowanloadSuccess value="));
        assertEquals(1, done.getInt("code"));
        String resumed = requests.get(requests.size() - 1);
        // The last GET asks for the rest of the file, from a non-zero offset up to byte 9999, so
        // the bytes kept before the pause are reused.
        assertTrue(resumed, resumed.matches("/files/level2.zip bytes=[1-9]\\d*-9999"));
    }

    @Test
    public void secondStartWhileOneRunsIsDropped() throws Exception {
        stall = true;
        send(WJUtils._ACTION_VOID_CALLBACK_START_DOWN, param);
        waitFor("dowanloadProgress");

        // The second start must not reach the server while the first is running; the sleep and
        // idle give it time to do so if it were sent.
        send(WJUtils._ACTION_VOID_CALLBACK_START_DOWN, param.replace("level2", "level3"));
        Thread.sleep(300);
        StartedGame.idle(0);
        send(WJUtils._ACTION_VOID_CALLBACK_PAUSE_DOWN, "");

        assertFalse(requests.toString(), requests.toString().contains("level3"));
    }

    @Test
    public void paramWithFewerThanThreeFieldsIsRefused() throws Exception {
        // Only the URL and MD5 are given; with no log URL nothing is requested and nothing is
        // reported.
        send(WJUtils._ACTION_VOID_CALLBACK_START_DOWN, url + "," + md5(body));
        Thread.sleep(300);
        StartedGame.idle(0);

        assertEquals(0, server.getRequestCount());
        assertTrue(NativeGame.received.isEmpty());
    }
}
