package com.dorrezo.hermes.ui.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.start.AndroidHost;
import com.dorrezo.hermes.stubs.eas.EasServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MailListTest extends AbstractMailTest {


	@Test
	public void inboxShowsItsMessagesSortsThemAndEditModeMarksThemReadOnTheServer() {
		String report = server.addMessage(ALICE, "Inbox",
				EasServer.rfc822("Bob Jones <bob@example.com>", ALICE, "Quarterly report", "numbers"));
		String lunch = server.addMessage(ALICE, "Inbox",
				EasServer.rfc822("Carol White <carol@example.com>", ALICE, "Lunch", "at noon"));
		server.changeItem(ALICE, lunch, "Email:Read", "1");
		setUpAccount(host, server);

		final MainView view = openInbox(host, 2);

		int reportRow = rowWithSubject(view, "Quarterly report");
		int lunchRow = rowWithSubject(view, "Lunch");
		assertEquals("Bob Jones", rowText(view, reportRow, R.id.mail_sender));
		assertEquals("Carol White", rowText(view, lunchRow, R.id.mail_sender));
		assertTrue(rowText(view, reportRow, R.id.mail_date).length() > 0);
		assertTrue("unread mark", rowMarkShown(view, reportRow, R.id.mail_read_icon));
		assertTrue("read on the server, read here", !rowMarkShown(view, lunchRow, R.id.mail_read_icon));

		// sort by subject (third choice of the sort dialog)
		view.handleMenuItem(new RoboMenuItem(24));
		AlertDialog sort = (AlertDialog) host.shownDialog();
		sort.getListView().performItemClick(null, 2, 2);
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.waitUntil(() -> rowWithSubject(view, "Lunch") == 0, 10000));

		// edit mode "mark read": select all, mark them read
		view.handleMenuItem(new RoboMenuItem(12));
		((AlertDialog) host.shownDialog()).getListView().performItemClick(null, 2, 2);
		host.settle();
		assertEquals(MainView.EDIT_MODE, view.viewMode);
		host.click("select_all");
		assertEquals(2, view.selection.selectedItems.size());
		host.click("read_mark");
		assertEquals(MainView.LIST_MODE, view.viewMode);

		// the read state goes to the server with the next sync
		view.handleMenuItem(new RoboMenuItem(2));
		final String reportId = report;
		assertTrue(host.waitUntil(() -> "1".equals(server.item(ALICE, reportId).get("Read")), 60000));
	}
}
