package com.dorrezo.hermes.ui.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.dorrezo.hermes.start.AndroidHost;
import com.dorrezo.hermes.stubs.eas.EasServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OutOfOfficeTest extends AbstractMailTest {


	@Test
	public void stateIsReadFromTheServerChangedAndSavedBack() {
		setUpAccount(host, server);
		final OutOfOfficeActivity oof = (OutOfOfficeActivity) host.start(new Intent(host.app, OutOfOfficeActivity.class));

		// the server's state (off) is shown once it is read
		assertTrue(host.describe(oof), host.waitUntil(() -> oof.oofState == 0 && host.shownDialog() == null, 60000));
		assertFalse(((CheckBox) host.find("use_oof")).isChecked());

		host.click("use_oof");
		host.type("internal_message", "Back on Monday");
		host.click("save");

		assertTrue(host.waitUntil(oof::isFinishing, 60000));
		assertEquals("1", server.user(ALICE).oof.get("OofState"));
	}
}
