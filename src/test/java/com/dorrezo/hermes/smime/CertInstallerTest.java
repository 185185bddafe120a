package com.dorrezo.hermes.smime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.smime.installer.CertInstaller;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.List;

/** Installing a PKCS#12 certificate as SMimeSettings starts the installer (request 1). */
@RunWith(RobolectricTestRunner.class)
public class CertInstallerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        CertStore.getInstance().deleteCertificate(RuntimeEnvironment.getApplication(), "alice");
    }

    @Test
    public void installsWithThePasswordAndRefusesAWrongOne() throws Exception {
        File p12 = TestCerts.pkcs12(tmp.getRoot(), "alice", "alice@example.com", "s3cret");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CertInstaller.class)
                .putExtra("name", p12.getName())
                .putExtra("full_path", p12.getAbsolutePath())
                .putExtra("PKCS12", FileUtils.readFileToByteArray(p12));
        CertInstaller installer = Robolectric.buildActivity(CertInstaller.class, intent).setup().get();
        EditText name = (EditText) installer.findViewById(R.id.cert_installer_name);
        EditText password = (EditText) installer.findViewById(R.id.cert_installer_password);
        assertEquals("alice", name.getText().toString());

        password.setText("wrong");
        installer.findViewById(R.id.cert_installer_ok).performClick();
        assertEquals(installer.getString(R.string.smime_cert_install_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(installer.isFinishing());
        CertStore store = CertStore.getInstance();
        assertNull(store.getCertNames(installer));

        password.setText("s3cret");
        installer.findViewById(R.id.cert_installer_ok).performClick();
        assertTrue(installer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(installer).getResultCode());
        assertEquals("alice", store.getFirstCertName(installer));
        List certs = store.getCertificates(installer, "alice");
        assertEquals("CN=alice", ((X509Certificate) certs.get(0)).getSubjectX500Principal().getName().replaceAll(",.*", ""));
        assertTrue("the source file stays", p12.exists());
    }
}
