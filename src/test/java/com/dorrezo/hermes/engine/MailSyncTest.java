package com.dorrezo.hermes.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;

import com.dorrezo.hermes.start.AndroidHost;
import com.dorrezo.hermes.stubs.eas.EasServer;
import com.dorrezo.hermes.util.Messages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Item sync of the Inbox through the engine's services: a new server message lands in the
 * messages provider, and a read flag and a delete made on the device reach the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MailSyncTest {

    private EasServer server;
    private AndroidHost host;

    @Before
    public void setUp() {
        server = EngineSetup.startServer();
        host = new AndroidHost(null);
        EngineSetup.createAccount(host, server);
    }

    @After
    public void tearDown() {
        EngineSetup.stop(server);
    }

    private void syncMail() {
        host.app.startService(new Intent("com.dorrezo.hermes.intent.action.SYNC_ITEMS")
                .setPackage(host.app.getPackageName())
                .putExtra("FolderKind", 2).putExtra("RunImmediately", true));
    }

    private long messageRow(String subject) {
        Cursor c = host.app.getContentResolver().query(Messages.messagesUri,
                new String[] { "_id" }, "subject=?", new String[] { subject }, null);
        try {
            return (c != null && c.moveToFirst()) ? c.getLong(0) : -1;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Test
    public void newMailArrivesAndLocalChangesGoBack() {
        final String id = server.addMessage(EngineSetup.ALICE, "Inbox",
                EasServer.rfc822("Bob <bob@example.com>", EngineSetup.ALICE, "Lunch", "At noon?"));
        syncMail();
        assertTrue("the message arrives",
                host.waitUntil(() -> messageRow("Lunch") > 0, 60000));
        final long row = messageRow("Lunch");

        SyncControllerService.markItemsRead(host.app, new long[] { row }, true);
        syncMail();
        assertTrue("the read flag reaches the server",
                host.waitUntil(() -> "1".equals(server.item(EngineSetup.ALICE, id).get("Read")), 60000));

        host.app.getContentResolver().delete(ContentUris.withAppendedId(Messages.messagesUri, row),
                null, null);
        syncMail();
        assertTrue("the delete reaches the server", host.waitUntil(() -> {
            for (EasServer.Item item : server.items(EngineSetup.ALICE, "Inbox")) {
                if (id.equals(item.id)) {
                    return false;
                }
            }
            return true;
        }, 60000));
        assertEquals(-1, messageRow("Lunch"));
        assertNotNull(server.items(EngineSetup.ALICE, "Deleted Items"));
    }
}
