package com.dorrezo.hermes.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.dorrezo.hermes.start.AndroidHost;
import com.dorrezo.hermes.stubs.eas.EasServer;
import com.dorrezo.hermes.util.FolderKinds;
import com.dorrezo.hermes.util.FolderUris;
import com.dorrezo.hermes.util.Messages;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Work on demand on a synced message: its whole body and its attachment are fetched, it is moved
 * to another folder, and the directory (GAL) is searched.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemOperationsTest {

    private static final byte[] NOTES = "meeting notes".getBytes();
    /** Longer than the 1 KB download size set below, so the body arrives cut. */
    private static final String MINUTES = new String(new char[1500]).replace('\0', 'm');

    private EasServer server;
    private AndroidHost host;
    private long messageRow;

    @Before
    public void setUp() {
        server = EngineSetup.startServer();
        server.addFolder(EngineSetup.ALICE, "Archive", 12);
        host = new AndroidHost(null);
        EngineSetup.createAccount(host, server);
        // the mail download size as the receiving settings store it (option 2: 1 KB)
        FolderKinds.setTruncation(host.app, 2, 2);
        server.addMessage(EngineSetup.ALICE, "Inbox", EasServer.rfc822("Bob <bob@example.com>",
                EngineSetup.ALICE, "Minutes", MINUTES, "notes.txt", "text/plain", NOTES));
        host.app.startService(new Intent("com.dorrezo.hermes.intent.action.SYNC_ITEMS")
                .setPackage(host.app.getPackageName())
                .putExtra("FolderKind", 2).putExtra("RunImmediately", true));
        host.waitUntil(() -> (messageRow = longOf(Messages.messagesUri, "_id", "subject=?", "Minutes")) > 0,
                60000);
        assertTrue("the message is synced", messageRow > 0);
    }

    @After
    public void tearDown() {
        EngineSetup.stop(server);
    }

    private long longOf(Uri uri, String column, String selection, String arg) {
        Cursor c = host.app.getContentResolver().query(uri, new String[] { column }, selection,
                new String[] { arg }, null);
        try {
            return (c != null && c.moveToFirst()) ? c.getLong(0) : -1;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private String textOf(Uri uri, String column, String selection, String arg) {
        Cursor c = host.app.getContentResolver().query(uri, new String[] { column }, selection,
                new String[] { arg }, null);
        try {
            return (c != null && c.moveToFirst()) ? c.getString(0) : null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Test
    public void wholeBodyIsFetchedOnDemand() {
        assertEquals(1, longOf(Messages.messagesUri, "body_truncated", "_id=?", String.valueOf(messageRow)));
        SyncControllerService.syncMailItem(host.app, messageRow, false, false);
        // the mail arrives as HTML, the whole text within it
        assertTrue(host.waitUntil(() -> String.valueOf(textOf(Messages.messagesUri, "body", "_id=?",
                String.valueOf(messageRow))).contains(MINUTES), 60000));
        assertEquals(0, longOf(Messages.messagesUri, "body_truncated", "_id=?", String.valueOf(messageRow)));
    }

    @Test
    public void attachmentIsFetchedOnDemand() throws Exception {
        // the sync writes the message row first, then its attachment rows
        final long[] row = new long[1];
        assertTrue(host.waitUntil(() -> (row[0] = longOf(AttachmentContract.CONTENT_URI, "_id", "message_id=?",
                String.valueOf(messageRow))) > 0, 60000));
        final long attachment = row[0];
        SyncControllerService.startAttachmentDownload(host.app, attachment);
        assertTrue(host.waitUntil(() -> textOf(AttachmentContract.CONTENT_URI, "_data", "_id=?",
                String.valueOf(attachment)) != null, 60000));
        File file = new File(textOf(AttachmentContract.CONTENT_URI, "_data", "_id=?",
                String.valueOf(attachment)));
        assertArrayEquals(NOTES, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void messageIsMovedToAnotherFolder() {
        long archive = longOf(FolderUris.folders, "_id", "display_name=?", "Archive");
        assertTrue(archive > 0);
        SyncControllerService.syncItemsToFolder(host.app, new long[] { messageRow }, archive);
        assertTrue("the server has it in Archive", host.waitUntil(() -> {
            for (EasServer.Item item : server.items(EngineSetup.ALICE, "Archive")) {
                if ("Minutes".equals(item.get("Subject"))) {
                    return true;
                }
            }
            return false;
        }, 60000));
    }

    @Test
    public void directoryIsSearched() {
        server.addGal("carol@example.org", "Carol White");
        assertNotNull(SyncControllerService.startSearch(host.app, "Carol", 10));
        assertTrue(host.waitUntil(() -> textOf(ContactUris.SEARCH_GAL_URI, "email_address",
                "email_address=?", "carol@example.org") != null, 60000));
    }
}
