package com.dorrezo.hermes.smime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * The native S/MIME library (libopenssl.so) through CertStore: PKCS#12 import, signing, and
 * encryption for the recipients' certificates, read back with NativeSMIME's verify and decrypt.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeSMIMETest {

    private static final String NAME = "nativetest";
    private static final String BODY = "Content-Type: text/plain; charset=utf-8\r\n\r\nHello from Hermes\r\n";
    private static final String HEAD = "From: me@example.com\r\nTo: you@example.com\r\nSubject: Test\r\n\r\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    private CertStore store;
    private File body, header, out;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        store = CertStore.getInstance();
        File p12 = TestCerts.pkcs12(tmp.getRoot(), NAME, "me@example.com", "secret");
        assertFalse("wrong password", store.importPkcs12(p12.getPath(), "wrong", NAME));
        assertTrue(store.importPkcs12(p12.getPath(), "secret", NAME));
        store.addCertName(context, NAME);
        body = write("body", BODY);
        header = write("head", HEAD);
        out = tmp.newFile("out.eml");
    }

    @After
    public void tearDown() {
        store.deleteCertificate(context, NAME);
    }

    @Test
    public void signedMailCarriesTheSignerAndDetectsTampering() throws Exception {
        assertTrue(store.signAndEncryptMail(context, 1, body, header, out, 0));
        String eml = FileUtils.readFileToString(out, "US-ASCII");
        assertTrue(eml, eml.startsWith("From: me@example.com\r\nTo: you@example.com\r\nSubject: Test\r\nMIME-Version: 1.0"));
        assertTrue(eml, eml.contains("Content-Type: multipart/signed; protocol=\"application/pkcs7-signature\""));

        NativeSMIME nativeSmime = new NativeSMIME();
        File verified = new File(tmp.getRoot(), "verified");
        // a self-signed signer: verified, but not chained to a trusted CA
        assertEquals(1, nativeSmime.verifySignedDataAndGetSigningCert(out.getPath(), "", verified.getPath(), true));
        assertEquals(BODY, FileUtils.readFileToString(verified, "US-ASCII"));
        X509Certificate signer = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(
                        SignatureInfo.readCertificate(new File(verified.getPath() + ".pem")).getBytes("US-ASCII")));
        assertEquals(store.getCertificate(context, NAME), signer);

        File tampered = write("tampered", eml.replace("Hello from Hermes", "Hello from Mallory"));
        assertEquals(-6, nativeSmime.verifySignedDataAndGetSigningCert(tampered.getPath(), "", verified.getPath(), true));
    }

    @Test
    public void signedAndEncryptedMailOpensOnlyWithTheRecipientsKey() throws Exception {
        // the recipient's certificate as Composer caches it after ResolveRecipients
        String der = Base64.encodeToString(store.getCertificate(context, NAME).getEncoded(), Base64.NO_WRAP);
        store.writeCacheFile(context, store.getRecipientCertFileName() + 0, store.toPemCertificate(der).getBytes());

        assertTrue(store.signAndEncryptMail(context, 3, body, header, out, 1));
        assertFalse("recipient certificates are removed", new File(store.getRecipientCertPath(context) + 0).exists());
        String eml = FileUtils.readFileToString(out, "US-ASCII");
        assertTrue(eml, eml.contains("Content-Type: application/pkcs7-mime; smime-type=enveloped-data; name=\"smime.p7m\""));

        NativeSMIME nativeSmime = new NativeSMIME();
        File decrypted = new File(tmp.getRoot(), "decrypted");
        File verified = new File(tmp.getRoot(), "verified");
        assertEquals(0, nativeSmime.decryptMailByCMS(store.getKeystorePath(context), out.getPath(), decrypted.getPath()));
        assertEquals(1, nativeSmime.verifySignedDataAndGetSigningCert(decrypted.getPath(), "", verified.getPath(), true));
        assertEquals(BODY, FileUtils.readFileToString(verified, "US-ASCII"));

        // another key cannot open it; NativeSMIME then tries the signature layer (-4)
        File other = TestCerts.pkcs12(tmp.getRoot(), "other", "other@example.com", "secret");
        assertTrue(store.importPkcs12(other.getPath(), "secret", "other"));
        try {
            assertEquals(-4, nativeSmime.decryptMailByCMS(store.getKeystorePath(context).replace(NAME, "other"),
                    out.getPath(), decrypted.getPath()));
        } finally {
            store.deleteCertFiles("other");
        }
    }

    private File write(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        FileUtils.writeStringToFile(f, text, "US-ASCII");
        return f;
    }
}
