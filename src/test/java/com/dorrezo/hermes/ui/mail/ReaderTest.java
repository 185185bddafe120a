package com.dorrezo.hermes.ui.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;

import com.dorrezo.hermes.start.AndroidHost;
import com.dorrezo.hermes.ui.mail.sync.MailSyncHelper;
import com.dorrezo.hermes.stubs.eas.EasServer;
import com.dorrezo.hermes.ui.common.UiFixture;
import com.dorrezo.hermes.util.FolderUris;
import com.dorrezo.hermes.util.Messages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest extends AbstractMailTest {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@Override
	protected AndroidHost newHost() {
		return new AndroidHost(new PrintStream(out, true));
	}

	private boolean inInbox(String id) {
		for (EasServer.Item item : server.items(ALICE, "Inbox")) {
			if (item.id.equals(id)) {
				return true;
			}
		}
		return false;
	}

	private int readState(long rowId) {
		Cursor c = host.app.getContentResolver().query(ContentUris.withAppendedId(Messages.messagesUri, rowId),
				new String[] { "read" }, null, null, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : -1;
		} finally {
			c.close();
		}
	}

	@Test
	public void messageOpensInTheReaderAndItsAttachmentOpensThroughTheLocalFileProvider() {
		final String id = server.addMessage(ALICE, "Inbox", EasServer.rfc822("Bob Jones <bob@example.com>", ALICE,
				"Plans", "See the attached plan", "plan.txt", "text/plain", "step 1".getBytes()));
		setUpAccount(host, server);
		final MainView view = openInbox(host, 1);

		view.listView.performItemClick(null, 0, view.listView.getItemIdAtPosition(0));
		host.settle();
		assertEquals(MainView.DETAIL_MODE, view.viewMode);
		assertTrue(host.waitUntil(() -> shownBody(webView(view.detailView)).contains("See the attached plan"), 60000));

		// the attachment is downloaded and handed to a viewer through the local-file provider
		assertEquals(1, view.detailView.attachmentList.getAdapter().getCount());
		view.detailView.attachmentList.performItemClick(null, 0, 0);
		assertTrue(host.describe(view), host.waitUntil(
				() -> out.toString().contains("content://com.dorrezo.hermes.providers.localfile"), 60000));

		// flag it from the reader
		view.handleMenuItem(new RoboMenuItem(17));
		((android.app.AlertDialog) host.shownDialog()).getListView().performItemClick(null, 0, 0);
		final long rowId = view.detailView.messageList.getSelectedItemId();
		assertEquals(2, MailSyncHelper.getFlagStatus(host.app, rowId));

		// delete it from the reader: it leaves the server's Inbox with the next sync
		view.handleMenuItem(new RoboMenuItem(7));
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(MainView.LIST_MODE, view.viewMode);
		view.handleMenuItem(new RoboMenuItem(2));
		assertTrue(host.waitUntil(() -> !inInbox(id), 60000));
	}

	@Test
	public void messageNeverOpenedStaysUnreadAfterAnotherIsMovedFromTheReader() {
		server.addFolder(ALICE, "Projects", 12);
		server.addMessage(ALICE, "Inbox", EasServer.rfc822("Bob Jones <bob@example.com>", ALICE, "First", "one"));
		server.addMessage(ALICE, "Inbox", EasServer.rfc822("Bob Jones <bob@example.com>", ALICE, "Second", "two"));
		setUpAccount(host, server);
		final MainView view = openInbox(host, 2);
		view.listView.performItemClick(null, 0, view.listView.getItemIdAtPosition(0));
		assertTrue(host.waitUntil(() -> !shownBody(webView(view.detailView)).isEmpty(), 60000));

		// moved from the reader: the folder picker answers with Projects, and the list is shown
		view.handleMenuItem(new RoboMenuItem(8));
		host.settle();
		Activity picker = host.top();
		picker.setResult(Activity.RESULT_OK, new Intent().putExtras(picker.getIntent())
				.putExtra("FolderRowId", UiFixture.rowId(host, FolderUris.folders, "display_name=?", "Projects")));
		picker.finish();
		host.settle();
		assertEquals(MainView.LIST_MODE, view.viewMode);
		// the list's next message is loaded into the hidden reader pane, but stays unread until opened
		final long next = view.listView.getItemIdAtPosition(0);
		assertTrue(host.waitUntil(() -> view.detailView.bodyView.getLoadedId() == next, 60000));
		host.settle();
		assertEquals(0, readState(next));
		view.listView.performItemClick(null, 0, next);
		assertTrue(host.waitUntil(() -> readState(next) != 0, 60000));
	}

	@Test
	public void standaloneReaderShowsTheMessageOfTheDashboardList() {
		server.addMessage(ALICE, "Inbox", EasServer.rfc822("Bob Jones <bob@example.com>", ALICE, "Hello", "Body text"));
		setUpAccount(host, server);
		MainView list = openInbox(host, 1);
		long rowId = list.listView.getItemIdAtPosition(0);

		final MailDetailViewActivity reader = (MailDetailViewActivity) host.start(
				new Intent(host.app, MailDetailViewActivity.class).putExtra("mail_row_id", rowId));

		assertNotNull(reader.detailView);
		assertTrue(host.waitUntil(() -> shownBody(webView(reader.detailView)).contains("Body text"), 60000));
		assertEquals(rowId, reader.detailView.messageList.getSelectedItemId());
	}
}
