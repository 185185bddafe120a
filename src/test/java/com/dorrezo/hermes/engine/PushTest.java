package com.dorrezo.hermes.engine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
 * Direct push as the default sync profile says: after the account is made the engine pings the
 * server, and a message arriving there is synced without anyone asking.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private EasServer server;
    private AndroidHost host;

    @Before
    public void setUp() {
        server = EngineSetup.startServer();
        server.setPingCap(5);
        host = new AndroidHost(null);
        EngineSetup.createAccount(host, server);
    }

    @After
    public void tearDown() {
        EngineSetup.stop(server);
    }

    private boolean arrived(String subject) {
        Cursor c = host.app.getContentResolver().query(Messages.messagesUri,
                new String[] { "_id" }, "subject=?", new String[] { subject }, null);
        try {
            return c != null && c.getCount() > 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Test
    public void serverChangeArrivesByPush() {
        // let the engine start and reach its ping
        host.waitUntil(() -> false, 3000);
        server.addMessage(EngineSetup.ALICE, "Inbox",
                EasServer.rfc822("Bob <bob@example.com>", EngineSetup.ALICE, "Pushed", "now"));
        assertTrue("the new message is pushed", host.waitUntil(() -> arrived("Pushed"), 60000));
    }

    @Test
    public void manualProfileDoesNotPing() throws Exception {
        AccountProvider.getInstance(host.app).updateInt("sync_profile_id", 1);
        SyncEngineService.restartSyncEngine(host.app);
        host.waitUntil(() -> false, 3000);
        server.addMessage(EngineSetup.ALICE, "Inbox",
                EasServer.rfc822("Bob <bob@example.com>", EngineSetup.ALICE, "Waiting", "later"));
        host.waitUntil(() -> false, 8000);
        assertFalse("nothing is synced without a request", arrived("Waiting"));
    }
}
