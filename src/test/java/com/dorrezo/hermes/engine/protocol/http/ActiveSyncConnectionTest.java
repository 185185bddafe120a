package com.dorrezo.hermes.engine.protocol.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.dorrezo.hermes.engine.ErrorDetailException;
import com.dorrezo.hermes.stubs.eas.EasServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActiveSyncConnectionTest {

    private EasServer server;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        server = EasServer.start();
        server.addUser("alice@example.com", "secret");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Properties account(String host) {
        Properties account = new Properties();
        account.setProperty("Host", host);
        account.setProperty("UseSSL", "F");
        account.setProperty("User", "alice@example.com");
        account.setProperty("Password", "secret");
        return account;
    }

    @Test
    public void optionsStoresTheNewestCommonVersionAndTheServersCommands() {
        server.setVersions("2.5,12.0,12.1");
        Properties account = account(server.host());

        ActiveSyncConnection connection = new ActiveSyncConnection(app, account);

        assertEquals("12.1", account.getProperty("MS-ASProtocolVersion"));
        assertEquals("12.1", connection.protocolVersion.toString());
        assertEquals("14.1", account.getProperty("MS-Server-ActiveSync"));
        assertEquals("T", account.getProperty("Provision"));
        assertEquals("T", account.getProperty("Settings"));
    }

    @Test
    public void optionsAnswered451TellsTheNewHost() throws IOException {
        HttpServer redirecting = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        redirecting.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().add("X-MS-Location",
                        "https://mail.example.com/Microsoft-Server-ActiveSync");
                exchange.sendResponseHeaders(451, -1);
                exchange.close();
            }
        });
        redirecting.start();
        try {
            new ActiveSyncConnection(app, account("127.0.0.1:" + redirecting.getAddress().getPort()));
            fail("451 must be reported");
        } catch (Exception e) {
            // the connection passes checked exceptions on undeclared
            assertEquals(451, ((ErrorDetailException) e).getStatusCode());
            assertEquals("mail.example.com", ((ErrorDetailException) e).getDetail());
        } finally {
            redirecting.stop(0);
        }
    }
}
