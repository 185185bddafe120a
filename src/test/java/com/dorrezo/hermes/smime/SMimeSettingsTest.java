package com.dorrezo.hermes.smime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceGroup;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** The installed certificates in the S/MIME settings: listed, made default, deleted. */
@RunWith(RobolectricTestRunner.class)
public class SMimeSettingsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final CertStore store = CertStore.getInstance();

    @After
    public void tearDown() {
        store.deleteCertificate(RuntimeEnvironment.getApplication(), "alice");
        store.deleteCertificate(RuntimeEnvironment.getApplication(), "bob");
    }

    @Test
    public void listsCertificatesAndMakesDefaultOrDeletes() throws Exception {
        for (String name : new String[] { "alice", "bob" }) {
            File p12 = TestCerts.pkcs12(tmp.getRoot(), name, name + "@example.com", "secret");
            assertTrue(store.importPkcs12(p12.getPath(), "secret", name));
            store.addCertName(RuntimeEnvironment.getApplication(), name);
        }
        SMimeSettings settings = Robolectric.buildActivity(SMimeSettings.class).setup().get();
        PreferenceGroup list = (PreferenceGroup) settings.findPreference("certs_list");
        assertEquals(2, list.getPreferenceCount());
        CertPreference alice = find(list, "alice");
        assertFalse(alice.isSignaled());
        assertTrue(find(list, "bob").isSignaled());
        assertTrue(settings.findPreference("sign_mail").isEnabled());

        // alice becomes the default
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), alice);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("alice", store.getFirstCertName(settings));
        assertTrue(find(list, "alice").isSignaled());

        // bob is deleted after the confirmation
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), find(list, "bob"));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getPreferenceCount());
        assertEquals("alice", ((CertPreference) list.getPreference(0)).getCertName());
        assertEquals(1, store.getCertNames(settings).size());
    }

    private static CertPreference find(PreferenceGroup list, String name) {
        for (int i = 0; i < list.getPreferenceCount(); i++) {
            CertPreference p = (CertPreference) list.getPreference(i);
            if (name.equals(p.getCertName())) {
                return p;
            }
        }
        throw new AssertionError("not listed: " + name);
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }
}
