package com.dorrezo.hermes.smime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.SyncControllerService;
import com.dorrezo.hermes.ui.mail.AttachmentItem;
import com.dorrezo.hermes.ui.mail.MailDetailViewActivity;
import com.dorrezo.hermes.util.Messages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Received S/MIME mail from Bob: signed, signed and encrypted for Alice, and with a tampered
 * signature. Fetching (as the reader does when it opens one) decrypts and verifies it into the
 * message row, and SMimeViewActivity shows the message with its attachment and its sign/encrypt
 * state, also when its smime.p7m is tapped in the reader.
 */
@RunWith(RobolectricTestRunner.class)
public class SMimeReceiveTest extends SmimeMailFixture {

    private static final String ENTITY = "Content-Type: multipart/mixed; boundary=\"b1\"\r\n\r\n"
            + "--b1\r\nContent-Type: text/plain; charset=utf-8\r\n\r\nThe figures are attached.\r\n"
            + "--b1\r\nContent-Type: text/plain; name=\"figures.txt\"\r\n"
            + "Content-Disposition: attachment; filename=\"figures.txt\"\r\n\r\n42\r\n--b1--\r\n";

    private static String head(String subject) {
        return "From: Bob Jones <" + BOB + ">\r\nTo: " + ALICE + "\r\nSubject: " + subject
                + "\r\nDate: Mon, 2 Mar 2020 10:00:00 +0000";
    }

    /** Bob's message with this subject, signed with his key. */
    private File signed(String subject) throws Exception {
        File signed = tmp.newFile();
        assertEquals(0, nativeSmime.signingMailbyCMSaddHead(bobKeystore.getPath(), write(tmp.newFile(), ENTITY).getPath(),
                signed.getPath(), head(subject)));
        return signed;
    }

    /** Bob's message with this subject, signed with his key and encrypted for Alice. */
    private File encrypted(String subject) throws Exception {
        return encrypted(subject, false);
    }

    /** The same, its signed text changed before the encryption when forged. */
    private File encrypted(String subject, boolean forged) throws Exception {
        File inner = tmp.newFile(), encrypted = tmp.newFile();
        assertEquals(0, nativeSmime.signingMailbyCMS(bobKeystore.getPath(), write(tmp.newFile(), ENTITY).getPath(), inner.getPath()));
        if (forged) {
            write(inner, read(inner).replace("The figures are attached.", "The figures are attacked."));
        }
        write(new File(tmp.getRoot(), "aliceCert0"), new String(store.readCertFile("alice", 2), "US-ASCII"));
        assertEquals(0, nativeSmime.encryptSMIMEbyCMSaddHead(inner.getPath(), encrypted.getPath(), head(subject),
                new File(tmp.getRoot(), "aliceCert").getPath(), 1));
        return encrypted;
    }

    @Test
    public void signedAndEncryptedMailIsDecryptedVerifiedAndShown() throws Exception {
        File signed = signed("Signed figures"), forged = signed("Forged figures"), encrypted = encrypted("Secret figures");
        write(forged, read(forged).replace("The figures are attached.", "The figures are attacked."));
        server.addMessage(ALICE, "Inbox", read(signed));
        server.addMessage(ALICE, "Inbox", read(encrypted));
        server.addMessage(ALICE, "Inbox", read(forged));
        setUpAccount();
        long[] ids = syncUntilStored("Signed figures", "Secret figures", "Forged figures");
        long signedId = ids[0], encryptedId = ids[1], forgedId = ids[2];

        // fetched as the reader fetches them: decrypted, verified, the plain body and attachment stored
        assertEquals(1 | 8, fetched(signedId).getAsInteger("smime_flags").intValue());
        ContentValues secret = fetched(encryptedId);
        assertEquals(1 | 4, secret.getAsInteger("smime_flags").intValue());
        assertTrue(secret.getAsString("body"), secret.getAsString("body").contains("The figures are attached."));
        assertEquals(2, secret.getAsInteger("info_bits") & 2);
        assertEquals(2 | 8, fetched(forgedId).getAsInteger("smime_flags").intValue());

        // the encrypted message opened in the S/MIME viewer
        SMimeViewActivity viewer = open(encrypted, encryptedId);
        assertTrue(viewer.hasSignature);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.is_encrypt).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.is_sign).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.is_attachment).getVisibility());
        assertTrue(shownBody(viewer).contains("The figures are attached."));
        assertEquals(4, viewer.infoAdapter.getCount()); // From, To, Cc and figures.txt

        // the forged one: the signature is refused
        SMimeViewActivity forgedViewer = open(forged, forgedId);
        assertFalse(forgedViewer.hasSignature);
        assertEquals(-6, forgedViewer.lastErrorCode);
        assertEquals(host.app.getString(R.string.smime_signature_invalid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void encryptedMailWithAForgedSignatureIsShownWithTheWarning() throws Exception {
        File forged = encrypted("Forged secret", true);
        server.addMessage(ALICE, "Inbox", read(forged));
        setUpAccount();
        SMimeViewActivity viewer = open(forged, syncUntilStored("Forged secret")[0]);
        assertFalse(viewer.hasSignature);
        assertEquals(-6, viewer.lastErrorCode);
        assertEquals(host.app.getString(R.string.smime_signature_invalid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedAndEncryptedMailOpenedInTheReaderShowTheirText() throws Exception {
        server.addMessage(ALICE, "Inbox", read(signed("Signed figures")));
        server.addMessage(ALICE, "Inbox", read(encrypted("Secret figures")));
        setUpAccount();
        for (final long id : syncUntilStored("Signed figures", "Secret figures")) {
            final Activity reader = host.start(new Intent(host.app, MailDetailViewActivity.class).putExtra("mail_row_id", id));
            // the reader has the message fetched, verified and decrypted
            assertTrue(host.describe(reader), host.waitUntil(() -> values(id).getAsInteger("smime_flags") != 0
                    && shown(webView(reader.getWindow().getDecorView())).contains("The figures are attached."), 60000));
        }
    }

    @Test
    public void smimeAttachmentTappedInTheReaderOpensInTheSmimeViewer() throws Exception {
        server.addMessage(ALICE, "Inbox", read(signed("Forged figures")).replace("The figures are attached.", "The figures are attacked."));
        setUpAccount();
        final long id = syncUntilStored("Forged figures")[0];
        final int toasts = ShadowToast.shownToastCount();
        Activity reader = host.start(new Intent(host.app, MailDetailViewActivity.class).putExtra("mail_row_id", id));
        // the reader's fetch refuses the signature (it says so), and the message keeps its smime.p7m
        assertTrue(host.waitUntil(() -> values(id).getAsInteger("smime_flags") != 0 && ShadowToast.shownToastCount() > toasts, 60000));
        ListView attachments = (ListView) reader.findViewById(R.id.attachment_list);
        assertEquals("smime.p7m", ((AttachmentItem) attachments.getItemAtPosition(0)).name);
        CookieSyncManager.createInstance(host.app); // on a device, creating a WebView allows getInstance()
        attachments.performItemClick(null, 0, 0);
        assertTrue(host.waitUntil(() -> host.top() instanceof SMimeViewActivity && ((SMimeViewActivity) host.top()).lastErrorCode != 0, 60000));
        assertEquals(-6, ((SMimeViewActivity) host.top()).lastErrorCode);
    }

    /** The message fetched as the reader fetches it, once its S/MIME state is stored. */
    private ContentValues fetched(final long id) {
        SyncControllerService.syncMailItem(host.app, id, false, false);
        host.waitUntil(() -> values(id).getAsInteger("smime_flags") != 0, 60000);
        return values(id);
    }

    private ContentValues values(long id) {
        ContentValues cv = new ContentValues();
        Cursor c = host.app.getContentResolver().query(Messages.messagesUri, new String[] { "body", "smime_flags", "info_bits" },
                "_id=?", new String[] { String.valueOf(id) }, null);
        try {
            c.moveToFirst();
            DatabaseUtils.cursorRowToContentValues(c, cv);
            return cv;
        } finally {
            c.close();
        }
    }

    private SMimeViewActivity open(File message, long id) {
        CookieSyncManager.createInstance(host.app); // on a device, creating a WebView allows getInstance()
        final SMimeViewActivity viewer = (SMimeViewActivity) host.start(
                new Intent("com.dorrezo.hermes.intent.action.SMIME_VIEW") // as the reader starts it
                        .setDataAndType(Uri.fromFile(message), "application/pkcs7-mime")
                        .putExtra("ItemRowId", String.valueOf(id)).putExtra("FolderKind", "2"));
        assertTrue(host.describe(viewer), host.waitUntil(() -> !shownBody(viewer).isEmpty() || viewer.lastErrorCode != 0, 60000));
        return viewer;
    }

    private static String shownBody(SMimeViewActivity viewer) {
        return shown((WebView) viewer.findViewById(R.id.web_view));
    }

    private static String shown(WebView web) {
        return web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static WebView webView(View root) {
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = ((ViewGroup) root).getChildAt(i), found = v instanceof WebView ? v : webView(v);
                if (found != null) {
                    return (WebView) found;
                }
            }
        }
        return null;
    }
}
