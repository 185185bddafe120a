package com.dorrezo.hermes.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorrezo.hermes.start.AndroidHost;
import com.dorrezo.hermes.stubs.eas.EasServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Out of office through the Settings command: what the OOF screen saves reaches the server, and
 * reading the settings back gives the same state and reply.
 */
@RunWith(RobolectricTestRunner.class)
public class OofSettingsTest {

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

    private Intent broadcast(String action) {
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void replyIsSetAndReadBack() {
        // as the OOF screen's save button sends it (state 1: on, without a time range)
        Intent save = new Intent().putExtra("OofState", 1)
                .putExtra("StartTime", "2030-01-01T00:00:00.000Z")
                .putExtra("EndTime", "2030-01-08T00:00:00.000Z")
                .putExtra("InternalEnabled", true)
                .putExtra("InternalReplyMessage", "Back on Monday")
                .putExtra("InternalBodyType", "TEXT")
                .putExtra("ExternalKnownEnabled", false)
                .putExtra("ExternalKnownReplyMessage", "Back on Monday")
                .putExtra("ExternalKnownBodyType", "TEXT")
                .putExtra("ExternalUnknownEnabled", false)
                .putExtra("ExternalUnKnownBodyType", "TEXT");
        SyncControllerService.startOutOfOffice(host.app, save);
        assertTrue("the server has it", host.waitUntil(
                () -> "1".equals(server.user(EngineSetup.ALICE).oof.get("OofState")), 60000));
        assertTrue(host.waitUntil(() -> broadcast("com.dorrezo.hermes.intent.action.SET_OOF_DONE") != null, 10000));

        SyncControllerService.startDeviceSettings(host.app);
        assertTrue(host.waitUntil(() -> broadcast("com.dorrezo.hermes.intent.action.GET_OOF_DONE") != null, 60000));
        Intent done = broadcast("com.dorrezo.hermes.intent.action.GET_OOF_DONE");
        assertEquals(1, done.getIntExtra("OofState", -1));
        assertTrue(done.getBooleanExtra("InternalUserMessageEnabled", false));
        assertEquals("Back on Monday", done.getStringExtra("InternalUserReplyMessage"));
    }
}
