package com.dorrezo.hermes.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
 * A composed mail saved as the composer saves it, then sent: it goes out through the Outbox,
 * reaches the recipient and is kept in Sent Items.
 */
@RunWith(RobolectricTestRunner.class)
public class SendMailTest {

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

    private int localCount(String subject) {
        Cursor c = host.app.getContentResolver().query(Messages.messagesUri,
                new String[] { "_id" }, "subject=?", new String[] { subject }, null);
        try {
            return c == null ? 0 : c.getCount();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private boolean hasSubject(String user, String folder, String subject) {
        for (EasServer.Item item : server.items(user, folder)) {
            if (subject.equals(item.get("Subject"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void savedMailIsSentAndKeptInSentItems() {
        Intent compose = new Intent("com.dorrezo.hermes.intent.action.SAVE_NORMAL_MAIL")
                .putExtra("To", "bob@example.com")
                .putExtra("Subject", "Report")
                .putExtra("Body", "Attached is nothing.")
                .putExtra("Importance", 1);
        long row = MailContract.saveMail(host.app, compose, -1);
        assertTrue(row > 0);
        assertEquals(1, localCount("Report"));

        SyncControllerService.startBackgroundTask(host.app, row);
        assertTrue("the recipient gets the mail", host.waitUntil(
                () -> hasSubject("bob@example.com", "Inbox", "Report"), 60000));
        assertTrue("a copy is kept in Sent Items", hasSubject(EngineSetup.ALICE, "Sent Items", "Report"));
        assertTrue("the outbox copy is removed", host.waitUntil(() -> localCount("Report") == 0, 10000));
    }
}
