/*
 * Checks that a new messaging token makes MyFirebaseMessagingService register it with the push
 * server. FixedHostServer.start serves one canned answer, the service is built through Robolectric
 * and handed a token, and the request that arrives must be a GET sent over TLS to the push host,
 * with the token passed as regId.
 */
package com.fenvabex.utils.ff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.fenvabex.network.http.FixedHostServer;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void newTokenIsRegisteredWithThePushServer() throws Exception {
        try (MockWebServer server = FixedHostServer.start(new MockResponse().setBody("ok"))) {
            Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");

            // Waits at most ten seconds; a null here means the registration never reached the
            // server.
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertNotNull("no request reached the push server", request);
            // MockWebServer records a handshake only for a TLS connection.
            assertNotNull(request.getHandshake());
            assertEquals("GET", request.getMethod());
            assertEquals("www.push-notify.example", request.getHeader("Host"));
            assertEquals("/notification/googleReceive.jsp?appId=YOUR_APP_ID&regId=token-1"
                    + "&udid=dressupworld-max-rewarded&mac=&os_lang=en", request.getPath());
        }
    }
}
