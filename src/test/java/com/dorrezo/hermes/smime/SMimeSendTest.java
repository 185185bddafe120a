package com.dorrezo.hermes.smime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.mail.Composer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Mail sent signed, then signed and encrypted after the recipients' certificates are resolved from
 * the server: the server receives CMS that opens with Bob's key and verifies against Alice's
 * certificate.
 */
@RunWith(RobolectricTestRunner.class)
public class SMimeSendTest extends SmimeMailFixture {

    // the server's directory holds both users' certificates
    private void addAlicesAndBobsCertificates() throws Exception {
        server.addCertificate(ALICE, store.getCertificate(host.app, "alice").getEncoded());
        server.addCertificate(BOB, java.security.cert.CertificateFactory.getInstance("X.509")
                .generateCertificate(new java.io.FileInputStream(bobCert)).getEncoded());
    }

    @Test
    public void signedThenEncryptedMailReachesTheServerAsValidCms() throws Exception {
        addAlicesAndBobsCertificates();
        setUpAccount();

        // signed only
        compose("Signed note", "Signed by Alice", true, false);
        assertTrue(String.valueOf(server.sent()), host.waitUntil(() -> server.sent().size() == 1, 60000));
        File sent = write(tmp.newFile("signed.eml"), server.lastSent());
        assertTrue(server.lastSent(), server.lastSent().contains("multipart/signed"));
        File content = tmp.newFile("content");
        assertEquals(1, nativeSmime.verifySignedDataAndGetSigningCert(sent.getPath(), "", content.getPath(), true));
        assertTrue(read(content), text(content).contains("Signed by Alice"));
        assertEquals(read(new File(content.getPath() + ".pem")).trim(), new String(store.readCertFile("alice", 2), "US-ASCII").trim());

        // signed and encrypted: Bob's and Alice's certificates come from ResolveRecipients
        compose("Secret note", "Only for Bob", true, true);
        assertTrue(host.waitUntil(() -> server.sent().size() == 2, 60000));
        sent = write(tmp.newFile("encrypted.eml"), server.lastSent());
        assertTrue(server.lastSent(), server.lastSent().contains("smime-type=enveloped-data"));
        File decrypted = tmp.newFile("decrypted");
        assertEquals(0, nativeSmime.decryptMailByCMS(bobKeystore.getPath(), sent.getPath(), decrypted.getPath()));
        assertEquals(1, nativeSmime.verifySignedDataAndGetSigningCert(decrypted.getPath(), "", content.getPath(), true));
        assertTrue(read(content), text(content).contains("Only for Bob"));
    }

    @Test
    public void recipientWithoutCertificateIsNamedAndTheMailCanGoUnencrypted() throws Exception {
        server.addCertificate(ALICE, store.getCertificate(host.app, "alice").getEncoded());
        setUpAccount();

        compose("Plain note", "For Bob", false, true);
        assertTrue(host.waitUntil(() -> host.shownDialog() != null && host.describe(host.top()).contains(BOB), 60000));
        assertTrue(host.describe(host.top()), host.describe(host.top()).contains(host.app.getString(R.string.not_exist_user_cert)));
        host.dialogButton(DialogInterface.BUTTON_POSITIVE); // send unencrypted

        assertTrue(host.waitUntil(() -> server.sent().size() == 1, 60000));
        assertFalse(server.lastSent(), server.lastSent().contains("application/pkcs7"));
        assertFalse("the resolved certificate is not left behind", new File(store.getRecipientCertPath(host.app) + 0).exists());
    }

    @Test
    public void encryptedMailLeavesNoPlaintextPartsInTheCache() throws Exception {
        addAlicesAndBobsCertificates();
        setUpAccount();

        compose("Sealed note", "Nobody else", false, true);
        assertTrue(host.waitUntil(() -> server.sent().size() == 1, 60000));
        assertTrue(server.lastSent(), server.lastSent().contains("smime-type=enveloped-data"));
        String[] left = host.app.getCacheDir().list((dir, name) -> name.startsWith("rfc822HeadText")
                || name.startsWith("rfc822BodyText"));
        assertEquals(java.util.Arrays.toString(left), 0, left.length);
    }

    /** The text of a single-part MIME entity, base64 decoded when so encoded. */
    private static String text(File entity) throws Exception {
        String s = read(entity);
        int split = s.indexOf("\r\n\r\n");
        String body = s.substring(split + 4);
        return s.substring(0, split).contains("base64")
                ? new String(java.util.Base64.getMimeDecoder().decode(body.trim()), "UTF-8") : body;
    }

    private void compose(String subject, String body, boolean sign, boolean encrypt) {
        host.start(new Intent(host.app, Composer.class).setAction(Composer.ACTION_COMPOSE));
        host.type("composer_to", BOB);
        host.type("composer_subject", subject);
        host.type("composer_body", body);
        if (((CheckBox) host.find("sign_btn")).isChecked() != sign) {
            host.click("sign_btn");
        }
        if (((CheckBox) host.find("encrypt_btn")).isChecked() != encrypt) {
            host.click("encrypt_btn");
        }
        host.click("composer_send_btn");
    }
}
