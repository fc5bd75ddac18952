/*
 * Drives DownloadTask against a MockWebServer whose dispatcher serves a fixed 10000-byte body,
 * takes POSTs as log uploads, and can fail every file request with a set status or throttle the
 * first ranged reply. Each test builds a task through newTask, whose listener turns every callback
 * into one text entry in events. The test then runs the main looper until the last event is a
 * finish or an error, and parses the JSON after its first space. The recorded RANGE headers and
 * log bodies show where each download started and what the final log held.
 */
package com.fenvabex.fflibrarydownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * DownloadTask as WJUtils drives it (actions 4000 and 4005), against a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final MockWebServer server = new MockWebServer();
    /**
     * Filled in setUp with a pattern that changes from byte to byte, so a resumed download that
     * joins at the wrong offset fails assertArrayEquals.
     */
    private final byte[] body = new byte[10000];
    /**
     * The dispatcher fills ranges and logs on the server's threads while the test thread reads
     * them, hence synchronized lists; finalLog and lastEvent also lock them while they read.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    private final List<String> logs = Collections.synchronizedList(new ArrayList<>());
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Status for every non-POST request; anything other than 200 is sent back with no body, as the
     * 404 case in failuresReportTheirCodes does.
     */
    private int fileStatus = 200;
    /**
     * When set, the first ranged reply is throttled so that the pause test can stop the task
     * partway through the body.
     */
    private boolean stallFirstRange;
    private String url;
    private String baseUrl;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < body.length; i++) {
            // Example: i = 9 gives 279, which the byte cast wraps to 23, so neighbouring bytes
            // differ.
            body[i] = (byte) (i * 31);
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // POSTs are the task's log uploads to baseUrl; their bodies are kept for finalLog
                // to search.
                if (request.getMethod().equals("POST")) {
                    logs.add(request.getBody().readUtf8());
                    return new MockResponse().setBody("ok");
                }
                if (fileStatus != 200) {
                    return new MockResponse().setResponseCode(fileStatus);
                }
                String range = request.getHeader("RANGE");
                // A request without a range header gets the whole body with the default 200
                // status.
                if (range == null) {
                    return new MockResponse().setBody(new Buffer().write(body));
                }
                ranges.add(range);
                // Reads the start offset from "bytes=N-…"; for example, "bytes=3000-9999" gives
                // from = 3000 and a 206 reply that holds the last 7000 bytes.
                int from = Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
                MockResponse response = new MockResponse().setResponseCode(206)
                        .setBody(new Buffer().write(body, from, body.length - from));
                // ranges.size() is 1 only while the first ranged request is handled, so the
                // resumed request is served at full speed.
                if (stallFirstRange && ranges.size() == 1) {
                    // Sends the first 3000 bytes, then nothing for a while.
                    response.throttleBody(3000, 2, TimeUnit.SECONDS);
                }
                return response;
            }
        });
        server.start();
        // Both URLs point at this server; failuresReportTheirCodes swaps url to request a
        // different file.
        url = server.url("/files/level2.zip").toString();
        baseUrl = server.url("/log").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Each task gets the fixed device id "device-1", the current url, the given md5, the log URL
     * and the temp folder; every callback becomes "kind payload" in events, which lastEvent and
     * waitForEnd read.
     */
    private DownloadTask newTask(String md5) {
        return new DownloadTask("device-1", url, md5, baseUrl, folder.getRoot().getPath(), new DownloadListner() {
            @Override
            public void onFinished(String data) {
                events.add("finished " + data);
            }

            @Override
            public void onProgress(String progress) {
                events.add("progress " + progress);
            }

            @Override
            public void onPause() {
                events.add("pause");
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }

            @Override
            public void onError(String error) {
                events.add("error " + error);
            }
        });
    }

    /**
     * Produces two lowercase hex digits per digest byte; finishedDownloadReportsTheFile passes the
     * uppercased form and still expects code 1.
     */
    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Runs the main looper, where DownloadTask reports, until done holds. */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Twenty seconds in all; on timeout the assertion message lists the events so far.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out; events " + events, System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            // The sleep gives the download threads time to work; idling the main looper then runs
            // the callbacks they posted, which is the only way events grows.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private JSONObject waitForEnd() throws Exception {
        // Only a finished or error event ends the wait; both carry a JSON result after the first
        // space, with code plus data or message.
        waitFor(() -> lastEvent().startsWith("finished") || lastEvent().startsWith("error"));
        String last = lastEvent();
        return new JSONObject(last.substring(last.indexOf(' ') + 1));
    }

    private String finalLog() {
        synchronized (logs) {
            // The final log is the one whose JSON has "downloaded":"0", so it is searched for
            // rather than taken as the last entry.
            return logs.stream().filter(log -> log.contains("\"downloaded\":\"0\"")).findFirst().orElse(null);
        }
    }

    private String lastEvent() {
        synchronized (events) {
            return events.isEmpty() ? "" : events.get(events.size() - 1);
        }
    }

    @Test
    public void finishedDownloadReportsTheFile() throws Exception {
        DownloadTask task = newTask(md5(body).toUpperCase());
        task.start();

        JSONObject result = waitForEnd();
        assertEquals(1, result.getInt("code"));
        File file = new File(result.getString("data"));
        // The file is expected in the temp folder, under the name that getFileName gives for the
        // url.
        assertEquals(new File(folder.getRoot(), task.getFileName(url)).getAbsolutePath(), file.getPath());
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        // Even a fresh download asks for a range, from byte 0 to byte 9999, the last of the 10000.
        assertEquals(Collections.singletonList("bytes=0-9999"), ranges);
        // The logs go out one by one, so the final one may arrive before a progress log.
        waitFor(() -> finalLog() != null);
        JSONObject log = new JSONObject(finalLog());
        assertEquals("device-1", log.getString("deviceid"));
        assertEquals(md5(body), log.getString("md5"));
        assertEquals("10000", log.getString("total_length"));
    }

    @Test
    public void failuresReportTheirCodes() throws Exception {
        // A digest that does not match the body ends in code -3 once the download is done.
        newTask("0123456789abcdef0123456789abcdef").start();
        JSONObject result = waitForEnd();
        assertEquals(-3, result.getInt("code"));

        // A 404 for the file ends in code -1, with a message that starts with the status.
        fileStatus = 404;
        url = server.url("/files/missing.zip").toString();
        events.clear();
        newTask(md5(body)).start();
        result = waitForEnd();
        assertEquals(-1, result.getInt("code"));
        assertTrue(result.getString("message").startsWith("code = 404"));

        // A folder stands where the file goes, so the finished temp file cannot be renamed to it.
        fileStatus = 200;
        events.clear();
        DownloadTask task = newTask(md5(body));
        // Creating a directory at the target path makes the final rename fail, which gives code
        // -2.
        assertTrue(new File(folder.getRoot(), task.getFileName(url)).mkdir());
        task.start();
        result = waitForEnd();
        assertEquals(-2, result.getInt("code"));
        assertTrue(result.getString("message").startsWith("rename file failed."));
    }

    @Test
    public void fileAlreadyPresentFinishesWithoutARequest() throws Exception {
        DownloadTask task = newTask(md5(body));
        File file = new File(folder.getRoot(), task.getFileName(url));
        // The file is already in place with the right content before start.
        Files.write(file.toPath(), body);

        task.start();

        // Checked straight after start, with no looper run, so the finished report comes during
        // start itself, and the server saw no request at all.
        assertEquals(1, events.size());
        JSONObject result = new JSONObject(events.get(0).substring("finished ".length()));
        assertEquals(1, result.getInt("code"));
        assertEquals(file.getAbsolutePath(), result.getString("data"));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void pausedDownloadResumesFromItsSavedOffset() throws Exception {
        // With the throttle, the first task holds at most 3000 bytes when it is paused after its
        // first progress event.
        stallFirstRange = true;
        DownloadTask first = newTask(md5(body));
        first.start();
        waitFor(() -> lastEvent().startsWith("progress"));
        first.pause();

        // WJUtils makes a new task for the next start once the paused one no longer downloads.
        newTask(md5(body)).start();
        JSONObject result = waitForEnd();

        assertEquals(1, result.getInt("code"));
        assertArrayEquals(body, Files.readAllBytes(new File(result.getString("data")).toPath()));
        assertEquals("bytes=0-9999", ranges.get(0));
        // substring(6) skips "bytes="; the second range must start above zero, so the bytes
        // already saved were kept, and at or below 3000, the most the throttled reply sent.
        int resumedFrom = Integer.parseInt(ranges.get(1).substring(6, ranges.get(1).indexOf('-')));
        assertTrue("resumed from " + resumedFrom, resumedFrom > 0 && resumedFrom <= 3000);
    }
}
