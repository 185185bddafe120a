package com.dorrezo.hermes.ui.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.dorrezo.hermes.start.AndroidHost;
import com.dorrezo.hermes.stubs.eas.EasServer;
import com.dorrezo.hermes.util.FolderKinds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MailSettingsTest extends AbstractMailTest {


	@Before
	public void setUpAccount() {
		setUpAccount(host, server);
	}

	@Test
	public void dateLimitationIsStoredForTheMailSyncAndAsksForASync() {
		ReceivingSettings receiving = (ReceivingSettings) host.start(new Intent(host.app, ReceivingSettings.class));
		ListPreference dateLimitation = (ListPreference) receiving.findPreference("date_limitation");

		dateLimitation.getOnPreferenceChangeListener().onPreferenceChange(dateLimitation, "3");

		assertEquals(Integer.valueOf(3), FolderKinds.queryActiveFolderKind(host.app.getContentResolver(),
				new String[] { "filter" }, 2).getAsInteger("filter"));
		assertTrue(host.app.getSharedPreferences("is_sync_need", Context.MODE_PRIVATE).getBoolean("is_sync_need", false));
	}

	@Test
	public void alwaysBccAndTheSavedSignatureGoIntoASentMessage() {
		SendingSettings sending = (SendingSettings) host.start(new Intent(host.app, SendingSettings.class));
		((CheckBoxPreference) sending.findPreference("always_bcc")).setChecked(true);
		host.start(new Intent(host.app, Signature.class));
		host.type("signature", "Alice, sent from the phone");
		host.click("save");

		Composer composer = (Composer) host.start(new Intent(host.app, Composer.class).setAction(Composer.ACTION_COMPOSE));
		assertTrue(composer.bodyView.getText().toString().contains("Alice, sent from the phone"));
		host.type("composer_to", BOB);
		host.type("composer_subject", "Signed");
		host.click("composer_send_btn");

		assertTrue(host.waitUntil(() -> received(server, BOB, "Signed") != null, 60000));
		assertTrue(received(server, BOB, "Signed").body.contains("Alice, sent from the phone"));
		assertTrue("always Bcc: a copy to herself", received(server, ALICE, "Signed") != null);
	}

	@Test
	public void viewerScaleOffersItsSixSizesAndIsStored() {
		MiscSettings misc = (MiscSettings) host.start(new Intent(host.app, MiscSettings.class));
		ListPreference scale = (ListPreference) misc.findPreference("viewer_scale");
		assertEquals(6, scale.getEntryValues().length);
		assertEquals("100", scale.getValue());

		scale.setValue("150");

		assertEquals("150", PreferenceManager.getDefaultSharedPreferences(host.app).getString("viewer_scale", null));
	}
}
