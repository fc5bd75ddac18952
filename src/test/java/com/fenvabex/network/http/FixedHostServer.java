package com.fenvabex.network.http;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.Collections;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Protocol;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * An https MockWebServer on 127.0.0.1:443 for the code's fixed URLs. The surefire argLine maps
 * their host names to 127.0.0.1 (-Djdk.net.hosts.file) and makes the JVM trust this server's
 * certificate (-Djavax.net.ssl.trustStore, the same key store).
 */
public class FixedHostServer {
    public static MockWebServer start(MockResponse response) throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        MockWebServer server = new MockWebServer();
        server.useHttps(tls.getSocketFactory(), false);
        // HTTP/1.1 only, as MyApplication sets up the client, so requests carry a Host header.
        server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        server.enqueue(response);
        server.start(InetAddress.getByName("127.0.0.1"), 443);
        return server;
    }
}
