package com.dorrezo.hermes.engine.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.dorrezo.hermes.engine.protocol.ProvisionException;
import com.dorrezo.hermes.engine.protocol.WbxmlFactory;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.model.foldersync.FolderAddition;
import com.dorrezo.hermes.engine.protocol.model.foldersync.FolderSyncData;
import com.dorrezo.hermes.engine.protocol.model.ping.FolderClass;
import com.dorrezo.hermes.engine.protocol.model.ping.HeartbeatInterval;
import com.dorrezo.hermes.engine.protocol.model.ping.PingData;
import com.dorrezo.hermes.engine.protocol.model.ping.PingFolder;
import com.dorrezo.hermes.engine.protocol.model.ping.PingFolders;
import com.dorrezo.hermes.engine.response.FolderSyncResponse;
import com.dorrezo.hermes.engine.response.FolderSyncResponse2;
import com.dorrezo.hermes.engine.response.PingResponse;
import com.dorrezo.hermes.engine.sync.command.Add;
import com.dorrezo.hermes.engine.sync.command.CollectionElement;
import com.dorrezo.hermes.engine.sync.command.CollectionId;
import com.dorrezo.hermes.engine.sync.command.FolderId;
import com.dorrezo.hermes.engine.sync.command.GetChangesOption;
import com.dorrezo.hermes.engine.sync.command.Sync;
import com.dorrezo.hermes.engine.sync.command.SyncClass;
import com.dorrezo.hermes.engine.sync.command.SyncOptions;
import com.dorrezo.hermes.stubs.eas.EasServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Properties;

import org.apache.http.client.HttpResponseException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlSerializer;

@RunWith(RobolectricTestRunner.class)
public class MailboxCommandsTest {

    private static final CollectionId INBOX = CollectionId.of("1");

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

    private static Properties account(String host, String password) {
        Properties account = new Properties();
        account.setProperty("Host", host);
        account.setProperty("UseSSL", "F");
        account.setProperty("User", "alice@example.com");
        account.setProperty("Password", password);
        account.setProperty("MS-ASProtocolVersion", "14.1");
        return account;
    }

    private FolderSyncResponse syncInbox(Properties account, FolderId key) throws IOException {
        boolean first = FolderId.INITIAL.getValue().equals(key.getValue());
        CollectionElement inbox = CollectionElement.create(SyncClass.EMAIL, key, null, INBOX, null, null,
                first ? null : GetChangesOption.of(true), null, first ? null : SyncOptions.defaults(), null);
        return (FolderSyncResponse) new SyncCommand(app, account, Sync.of(new CollectionElement[] { inbox }))
                .executeWithDefaults();
    }

    @Test
    public void folderSyncSyncAndPingReturnTypedReplies() throws IOException {
        server.requireProvisioning(false);
        Properties account = account(server.host(), "secret");

        FolderSyncResponse2 hierarchy = (FolderSyncResponse2) new FolderSyncCommand(app, account,
                new FolderSyncData("0")).executeWithDefaults();
        boolean inboxListed = false;
        for (FolderAddition folder : hierarchy.getAdditions()) {
            inboxListed |= "Inbox".equals(folder.displayName.getValue());
        }
        assertTrue(inboxListed);

        server.addMessage("alice@example.com", "Inbox",
                EasServer.rfc822("Bob <bob@example.com>", "alice@example.com", "Lunch", "At noon?"));
        FolderId key = syncInbox(account, FolderId.INITIAL).getFolderId(INBOX);
        FolderSyncResponse changes = syncInbox(account, key);
        Add[] added = changes.getAdds(INBOX);
        assertEquals(1, added.length);
        assertEquals("Lunch", added[0].applicationData.emailProperties.subject.getValue());

        server.addMessage("alice@example.com", "Inbox",
                EasServer.rfc822("Bob <bob@example.com>", "alice@example.com", "Dinner", "At eight?"));
        PingData ping = new PingData(new HeartbeatInterval(60), new PingFolders(new PingFolder[] {
                new PingFolder(new FolderId("1"), FolderClass.fromType(2)) }));
        PingResponse pong = (PingResponse) new PingCommand(app, account, ping).executeWithDefaults();
        assertEquals(2, pong.getResultInfo().getCode());
    }

    @Test
    public void http449AsksForProvisioning() throws IOException {
        try {
            syncInbox(account(server.host(), "secret"), FolderId.INITIAL);
            fail("449 must ask for provisioning");
        } catch (ProvisionException e) {
            // the caller provisions and tries again
        }
    }

    @Test
    public void status142AsksForProvisioning() throws IOException {
        Document doc = new Document();
        Element sync = doc.createElement(Namespace.AIR_SYNC.uri, "Sync");
        Element status = sync.createElement(Namespace.AIR_SYNC.uri, "Status");
        status.addChild(Node.TEXT, "142");
        sync.addChild(Node.ELEMENT, status);
        doc.addChild(Node.ELEMENT, sync);
        ByteArrayOutputStream wbxml = new ByteArrayOutputStream();
        XmlSerializer serializer = WbxmlFactory.newSerializer();
        serializer.setOutput(wbxml, null);
        doc.write(serializer);
        final byte[] body = wbxml.toByteArray();

        HttpServer policyServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        policyServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().add("Content-Type", "application/vnd.ms-sync.wbxml");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        policyServer.start();
        try {
            syncInbox(account("127.0.0.1:" + policyServer.getAddress().getPort(), "secret"), FolderId.INITIAL);
            fail("status 142 must ask for provisioning");
        } catch (ProvisionException e) {
            // the caller provisions and tries again
        } finally {
            policyServer.stop(0);
        }
    }

    @Test
    public void wrongPasswordIsRefusedWith401() {
        try {
            syncInbox(account(server.host(), "wrong"), FolderId.INITIAL);
            fail("a wrong password must be refused");
        } catch (Exception e) {
            // the command passes the checked HTTP error on undeclared
            assertEquals(401, ((HttpResponseException) e).getStatusCode());
        }
    }
}
