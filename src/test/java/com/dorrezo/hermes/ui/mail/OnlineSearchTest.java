package com.dorrezo.hermes.ui.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.dorrezo.hermes.start.AndroidHost;
import com.dorrezo.hermes.stubs.eas.EasServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class OnlineSearchTest extends AbstractMailTest {


	@Test
	public void serverSearchFillsTheSearchFolder() {
		server.addMessage(ALICE, "Inbox", EasServer.rfc822("Bob Jones <bob@example.com>", ALICE, "Budget 2027", "the budget"));
		server.addMessage(ALICE, "Inbox", EasServer.rfc822("Bob Jones <bob@example.com>", ALICE, "Party", "cake"));
		setUpAccount(host, server);
		final MainView view = openInbox(host, 2);

		// search, "on the server"
		view.handleMenuItem(new RoboMenuItem(15));
		((AlertDialog) host.shownDialog()).getListView().performItemClick(null, 1, 1);
		host.settle();
		assertEquals(MainView.SEARCH_MODE, view.viewMode);
		host.type("search_query", "budget");
		host.click("search_go");

		assertTrue(host.describe(view), host.waitUntil(() -> view.currentFolderRowId == view.getInboxId()
				&& view.listAdapter.getCursor() != null && view.listAdapter.getCount() == 1, 60000));
		assertEquals("Budget 2027", rowText(view, 0, com.dorrezo.hermes.R.id.mail_subject));
	}
}
