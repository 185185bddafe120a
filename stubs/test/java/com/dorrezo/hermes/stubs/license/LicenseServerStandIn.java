// Stand-in (tests and the start only, never in the app): the licence/activation server and the
// licence-key check URL. It runs on 127.0.0.1 over HTTPS (the client only speaks HTTPS) with a
// throw-away self-signed certificate, and it ALWAYS REFUSES: every request gets HTTP 200 with a
// refusal text, never "OK". start() points the app's licence URL setting (system property
// hermes.license.url) at it, so nothing calls the vendor address the code names.
package com.dorrezo.hermes.stubs.license;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class LicenseServerStandIn {

    public static final String URL_PROPERTY = "hermes.license.url";
    public static final String REFUSAL = "Invalid license key";

    private static final String PATH = "/service/clicense/verify/";
    private static final char[] PASSWORD = "standin".toCharArray();

    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpsServer server;
    private SSLContext sslContext;
    private File keyStoreFile;
    private String oldUrl;
    private SSLSocketFactory oldSocketFactory;
    private HostnameVerifier oldHostnameVerifier;

    /** Starts on a free port of 127.0.0.1, makes the app trust it and points the URL setting at it. */
    public void start() throws Exception {
        keyStoreFile = File.createTempFile("license-standin", ".p12");
        keyStoreFile.delete();
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keyStoreFile);
        try {
            ks.load(in, PASSWORD);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(exchange.getRequestURI().toString());
                byte[] body = REFUSAL.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();

        // the app's HTTPS client trusts this server's certificate (and only that one)
        oldSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        oldHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return "127.0.0.1".equals(hostname);
            }
        });
        oldUrl = System.getProperty(URL_PROPERTY);
        System.setProperty(URL_PROPERTY, getUrl());
    }

    public String getUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** The request URIs received so far. */
    public List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            HttpsURLConnection.setDefaultSSLSocketFactory(oldSocketFactory);
            HttpsURLConnection.setDefaultHostnameVerifier(oldHostnameVerifier);
        }
        if (oldUrl == null) {
            System.clearProperty(URL_PROPERTY);
        } else {
            System.setProperty(URL_PROPERTY, oldUrl);
        }
        if (keyStoreFile != null) {
            keyStoreFile.delete();
        }
    }
}
