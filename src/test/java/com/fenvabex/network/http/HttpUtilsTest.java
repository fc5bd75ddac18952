/*
 * Checks that HttpUtils.get hands a 404 reply, body and all, to the callback's onFailure as a
 * Retrofit HttpException that carries the status, and not to onSuccess.
 */
package com.fenvabex.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvabex.network.callback.StringCallback;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;

import retrofit2.HttpException;

public class HttpUtilsTest {

    @Test
    public void notFoundReachesOnFailureAsHttpException() throws Exception {
        // The callback may run on another thread, so the answer goes through a blocking queue;
        // poll waits up to ten seconds and returns null on timeout, which fails the instanceof
        // check with "got null".
        final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
            HttpUtils.getInstance().get("", server.url("/file.zip").toString(), null, new StringCallback() {
                @Override
                public void onSuccess(String s) {
                    answers.add(s);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    answers.add(throwable);
                }
            });

            Object answer = answers.poll(10, TimeUnit.SECONDS);
            assertTrue("got " + answer, answer instanceof HttpException);
            assertEquals(404, ((HttpException) answer).code());
        }
    }
}
