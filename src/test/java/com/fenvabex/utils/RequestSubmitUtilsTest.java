package com.fenvabex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.fenvabex.network.http.FixedHostServer;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestSubmitUtilsTest {

    @Test
    public void purchaseIsReportedAsJson() throws Exception {
        try (MockWebServer server = FixedHostServer.start(new MockResponse().setBody("ok"))) {
            RequestSubmitUtils.fenvabexGoogleServices("com.fenvabex.dressupworld", "gems_100", "token-1");

            // takeRequest returns null if nothing arrives within ten seconds, hence the message on
            // the next check.
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertNotNull("no request reached the report server", request);
            // A handshake is recorded only for requests made over https.
            assertNotNull(request.getHandshake());
            assertEquals("POST", request.getMethod());
            assertEquals("iapreport.example", request.getHeader("Host"));
            assertEquals("/google/submit", request.getPath());
            assertEquals("application/json; charset=utf-8", request.getHeader("Content-Type"));
            assertEquals("{\"packageName\":\"com.fenvabex.dressupworld\",\"productId\":\"gems_100\","
                    + "\"purchaseToken\":\"token-1\"}", request.getBody().readUtf8());
        }
    }
}
