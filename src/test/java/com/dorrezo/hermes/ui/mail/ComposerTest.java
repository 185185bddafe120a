package com.dorrezo.hermes.ui.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Spinner;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.smime.NativeSMIME;
import com.dorrezo.hermes.start.AndroidHost;
import com.dorrezo.hermes.stubs.eas.EasServer;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ComposerTest extends AbstractMailTest {


	@Before
	public void setUpAccount() {
		setUpAccount(host, server);
	}

	private boolean inInbox(String user, String subject) {
		return received(server, user, subject) != null;
	}

	// a file on the external storage that another app can share
	private static File storedFile(String name, String text) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		file.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(text.getBytes());
		fos.close();
		return file;
	}

	@Test
	public void sharedFileIsSentWithRecipientsPriorityAndSignature() throws IOException {
		File file = storedFile("notes.txt", "meeting notes");

		// another app shares a file: the composer opens with it attached and the recipients filled
		Composer composer = (Composer) host.start(new Intent(Intent.ACTION_SEND)
				.setDataAndType(null, "text/plain")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
				.putExtra(Intent.EXTRA_EMAIL, new String[] { BOB })
				.putExtra(Intent.EXTRA_CC, new String[] { ALICE })
				.putExtra(Intent.EXTRA_SUBJECT, "Notes"));
		assertTrue(composer.toView.getText().toString().contains(BOB));
		assertEquals(1, composer.attachments.size());
		host.type("composer_bcc", ALICE);
		((Spinner) host.find("composer_spinner")).setSelection(2);
		((android.widget.EditText) host.find("composer_body")).getText().insert(0, "Here they are");

		host.click("composer_send_btn");

		assertTrue(host.waitUntil(() -> inInbox(BOB, "Notes"), 60000));
		EasServer.Item mail = received(server, BOB, "Notes");
		assertTrue(mail.body, mail.body.contains("Here they are"));
		assertTrue("signature", mail.body.contains(host.app.getString(R.string.account_settings_signature)));
		assertEquals("notes.txt", mail.atts.get(0).name);
		assertTrue(server.lastSent(), server.lastSent().contains("X-Priority: 1"));
	}

	@Test
	public void attachedFileIsRemovedByItsDeleteButton() throws IOException {
		File file = storedFile("draft.txt", "draft");
		Composer composer = (Composer) host.start(new Intent(Intent.ACTION_SEND)
				.setDataAndType(null, "text/plain")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
		assertEquals(1, composer.attachments.size());

		// the row's tag is its delete button
		((android.view.View) composer.attachmentLayout.getChildAt(0).getTag()).performClick();

		assertEquals(0, composer.attachments.size());
		assertEquals(0, composer.attachmentLayout.getChildCount());
	}

	@Test
	public void encryptedForwardAttachesOnlyTheViewersCopies() throws IOException {
		File copy = new File(host.app.getCacheDir(), NativeSMIME.smimeName(7) + "/eml1/plan.txt");
		FileUtils.writeStringToFile(copy, "plan", "UTF-8");
		File kept = new File(host.app.getFilesDir(), "kept.txt");
		FileUtils.writeStringToFile(kept, "kept", "UTF-8");

		Composer composer = (Composer) host.start(new Intent(host.app, Composer.class)
				.setAction(Composer.ENCRYPTED_FORWARD_ACTION).putExtra("original_rid", 7L).putExtra("Subject", "Plan")
				.putExtra("attachment", copy.getPath() + "#attach#" + kept.getPath() + "#attach#"));

		assertEquals(1, composer.attachments.size());
	}

	@Test
	public void messageWithoutRecipientIsRefused() {
		Composer composer = (Composer) host.start(new Intent(host.app, Composer.class).setAction(Composer.ACTION_COMPOSE));
		host.type("composer_subject", "Nobody");

		host.click("composer_send_btn");

		assertNotNull(host.shownDialog());
		assertTrue(host.describe(composer).contains(host.app.getString(R.string.composer_no_recipient_alert)));
		assertFalse(composer.isFinishing());
	}

	@Test
	public void mailtoLinkOpensTheComposerFilledIn() {
		Composer composer = (Composer) host.start(new Intent(Intent.ACTION_SENDTO,
				Uri.parse("mailto:" + BOB + "?subject=Hello&cc=" + ALICE)));

		assertTrue(composer.toView.getText().toString().contains(BOB));
		assertTrue(composer.ccView.getText().toString().contains(ALICE));
		assertEquals("Hello", ((android.widget.EditText) host.find("composer_subject")).getText().toString());
	}

	@Test
	public void replyCarriesTheOriginalAndArrives() {
		String original = server.addMessage(ALICE, "Inbox", EasServer.rfc822("Bob Jones <bob@example.com>", ALICE, "Question", "Can you come?"));
		MainView list = openInbox(host, 1);
		list.listView.performItemClick(null, 0, list.listView.getItemIdAtPosition(0));
		host.settle();

		list.handleMenuItem(new org.robolectric.fakes.RoboMenuItem(5));
		host.settle();
		Composer reply = (Composer) host.top();
		assertEquals("RE: Question", ((android.widget.EditText) host.find("composer_subject")).getText().toString());
		assertTrue(reply.toView.getText().toString().contains(BOB));
		host.type("composer_body", "Yes");
		host.click("composer_send_btn");

		assertTrue(host.waitUntil(() -> inInbox(BOB, "RE: Question"), 60000));
		// the original's header is quoted, and the server is asked to reply to the original (SmartReply)
		assertTrue(received(server, BOB, "RE: Question").body.contains(host.app.getString(R.string.original_message_break)));
		assertEquals("1", server.item(ALICE, original).get("LastVerbExecuted"));
	}

	@Test
	public void directoryNamesAreOfferedWhileTypingARecipient() {
		server.addGal("carol@example.org", "Carol Directory");
		final Composer composer = (Composer) host.start(new Intent(host.app, Composer.class).setAction(Composer.ACTION_COMPOSE));

		host.type("composer_to", "Carol");

		assertTrue(host.waitUntil(() -> galHas("Carol Directory"), 30000));
	}

	private boolean galHas(String name) {
		android.database.Cursor c = host.app.getContentResolver().query(
				com.dorrezo.hermes.engine.ContactUris.SEARCH_GAL_URI, null, null, null, null);
		if (c == null) {
			return false;
		}
		try {
			while (c.moveToNext()) {
				for (int i = 0; i < c.getColumnCount(); i++) {
					if (name.equals(c.getString(i))) {
						return true;
					}
				}
			}
			return false;
		} finally {
			c.close();
		}
	}
}
