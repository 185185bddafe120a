package com.dorrezo.hermes.smime;

import android.content.Intent;
import android.database.Cursor;

import com.dorrezo.hermes.start.AndroidHost;
import com.dorrezo.hermes.stubs.eas.EasServer;
import com.dorrezo.hermes.ui.common.UiFixture;
import com.dorrezo.hermes.ui.mail.MainView;
import com.dorrezo.hermes.util.Messages;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

/**
 * What the S/MIME mail tests share: the server replacement with Alice (the user) and Bob, keytool
 * certificates for both (Alice's installed in the app, Bob's keystore made by the native library in
 * a temporary folder), and Alice's account set up through the wizard. (Abstract: no test itself.)
 */
public abstract class SmimeMailFixture {

    static final String ALICE = "alice@example.com";
    static final String BOB = "bob@example.com";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected EasServer server;
    protected AndroidHost host;
    protected final CertStore store = CertStore.getInstance();
    protected final NativeSMIME nativeSmime = new NativeSMIME();
    /** Bob's key and certificate (PEM) and his certificate alone. */
    protected File bobKeystore, bobCert;

    @Before
    public void startServer() throws Exception {
        server = UiFixture.startServer();
        server.addUser(BOB, "secret", "Bob Jones");
        host = new AndroidHost(null);

        File aliceP12 = TestCerts.pkcs12(tmp.getRoot(), "alice", ALICE, "secret");
        if (!store.importPkcs12(aliceP12.getPath(), "secret", "alice")) {
            throw new IllegalStateException("alice's certificate");
        }
        store.addCertName(host.app, "alice");

        File bobP12 = TestCerts.pkcs12(tmp.getRoot(), "bob", BOB, "secret");
        bobKeystore = new File(tmp.getRoot(), "bob.pem");
        bobCert = new File(tmp.getRoot(), "bob.crt");
        if (nativeSmime.installPKCS12(bobP12.getPath(), "secret", new File(tmp.getRoot(), "bob.key").getPath(),
                bobCert.getPath(), new File(tmp.getRoot(), "bob.ca").getPath(), bobKeystore.getPath()) != 0) {
            throw new IllegalStateException("bob's certificate");
        }
    }

    @After
    public void stopServer() {
        store.deleteCertificate(host.app, "alice");
        UiFixture.stop(server);
    }

    /** The setup wizard from the launcher icon to the dashboard, the server typed as the server. */
    protected void setUpAccount() {
        UiFixture.setUpAccount(host, server);
    }

    /** The mail list opened and synced until messages with these subjects are stored; their row ids. */
    protected long[] syncUntilStored(final String... subjects) {
        MainView list = (MainView) host.start(new Intent("com.dorrezo.hermes.intent.action.START_MAINMAIL_UI")
                .setPackage(host.app.getPackageName()));
        list.handleMenuItem(new RoboMenuItem(2)); // sync now
        final long[] ids = new long[subjects.length];
        boolean stored = host.waitUntil(() -> {
            for (int i = 0; i < subjects.length; i++) {
                if ((ids[i] = rowId(subjects[i])) == -1) {
                    return false;
                }
            }
            return true;
        }, 60000);
        if (!stored) {
            throw new IllegalStateException("not synced: " + java.util.Arrays.toString(subjects) + "\n" + host.describe(host.top()));
        }
        return ids;
    }

    protected long rowId(String subject) {
        Cursor c = host.app.getContentResolver().query(Messages.messagesUri, new String[] { "_id" }, "subject=?",
                new String[] { subject }, null);
        try {
            return c != null && c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    protected static File write(File file, String text) throws Exception {
        FileUtils.writeStringToFile(file, text, "UTF-8");
        return file;
    }

    protected static String read(File file) throws Exception {
        return FileUtils.readFileToString(file, "UTF-8");
    }
}
