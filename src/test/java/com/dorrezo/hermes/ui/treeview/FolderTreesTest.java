package com.dorrezo.hermes.ui.treeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.ListView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.SyncControllerService;
import com.dorrezo.hermes.start.AndroidHost;
import com.dorrezo.hermes.stubs.eas.EasServer;
import com.dorrezo.hermes.ui.common.UiFixture;
import com.dorrezo.hermes.ui.mail.MainView;
import com.dorrezo.hermes.util.EasContacts;
import com.dorrezo.hermes.util.FolderUris;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FolderTreesTest {

	private static final String MAIL_FOLDERS = "folder_kind=2 OR folder_kind=1";
	private EasServer server;
	private AndroidHost host;

	@Before
	public void setUp() {
		server = UiFixture.startServer();
		server.addFolder(UiFixture.ALICE, "Projects", 12);
		host = new AndroidHost(null);
	}

	@After
	public void tearDown() {
		UiFixture.stop(server);
	}

	@Test
	public void choosesTheSyncedFoldersAndChangesTheShownFolder() {
		UiFixture.setUpAccount(host, server);
		long projects = UiFixture.rowId(host, FolderUris.folders, "display_name=?", "Projects");
		// an online search makes the app's own search-results folder, which is no server folder
		SyncControllerService.startSearchWithIntent(host.app, new Intent().putExtra("SearchQuery", "plan").putExtra("FolderRowIds",
				new long[] { UiFixture.rowId(host, FolderUris.folders, "display_name=?", "Inbox") }));
		UiFixture.await(host, "the search folder", () -> UiFixture.rowId(host, FolderUris.folders, "folder_id=?", "moxier:search_folder") != -1);

		SyncFolderTreeView sync = (SyncFolderTreeView) host.start(new Intent(host.app, SyncFolderTreeView.class)
				.putExtra("FILTER_CLAUSE", MAIL_FOLDERS));
		assertEquals(-1, UiFixture.rowId(host, FolderUris.folders, "_id=? AND auto_sync=1", "" + projects));
		assertEquals(-1, indexOf(sync.listView, "_search_result_"));
		sync.listView.getAdapter().getView(position(sync.listView, "Projects"), null, sync.listView)
				.findViewById(R.id.widget1).performClick();
		assertEquals(projects, UiFixture.rowId(host, FolderUris.folders, "_id=? AND auto_sync=1", "" + projects));

		// Robolectric's TabActivity starts no tab content, so the tree tab is opened as the tab host opens it
		TabActivity change = (TabActivity) host.start(new Intent(host.app, ChangeTabFolderActivity.class)
				.putExtra("FILTER_CLAUSE", MAIL_FOLDERS).putExtra("FolderRowId", -1L));
		ChangeFolderTreeView tree = (ChangeFolderTreeView) host.start(new Intent(change, ChangeFolderTreeView.class)
				.putExtras(change.getIntent()));
		tree.listView.getAdapter().getView(position(tree.listView, "Projects"), null, tree.listView).performClick();
		assertEquals(projects, shadowOf(host.app).peekNextStartedActivity().getLongExtra("FolderRowId", -1));
		host.settle();
		assertEquals(MainView.class, host.top().getClass());
	}

	@Test
	public void movesAMessageToTheFolderChosenInTheTree() {
		server.addMessage(UiFixture.ALICE, "Inbox", EasServer.rfc822("Bob <bob@example.com>", UiFixture.ALICE, "Plan", "text"));
		UiFixture.setUpAccount(host, server);
		final MainView main = (MainView) host.start(new Intent("com.dorrezo.hermes.intent.action.START_MAINMAIL_UI")
				.setPackage(host.app.getPackageName()));
		main.handleMenuItem(new RoboMenuItem(2));
		final ListView list = listIn(main.getWindow().getDecorView());
		UiFixture.await(host, "the message in the list", () -> list.getCount() == 1);

		main.handleMenuItem(new RoboMenuItem(8));
		host.settle();
		// Robolectric's TabActivity starts no tab content: the tree tab is made as the tab host makes it, and the
		// tab host finishes with its child as Android's ActivityGroup does
		TabActivity move = (TabActivity) host.top();
		MoveMailFolderTreeView tree = Robolectric.buildActivity(MoveMailFolderTreeView.class,
				new Intent(move, MoveMailFolderTreeView.class).putExtras(move.getIntent())).create().start().resume().get();
		shadowOf(tree).setParent(move);
		tree.listView.getAdapter().getView(position(tree.listView, "Projects"), null, tree.listView).performClick();
		assertTrue(tree.isFinishing());
		move.finish();
		UiFixture.await(host, "the move on the server", () -> server.items(UiFixture.ALICE, "Projects").size() == 1);
		assertEquals(0, server.items(UiFixture.ALICE, "Inbox").size());
	}

	@Test
	public void picksRecipientsFromTheContactsTree() {
		server.addContact(UiFixture.ALICE, "Carol", "White", "carol@example.org", "+1 555");
		UiFixture.setUpAccount(host, server);
		UiFixture.await(host, "the contacts sync", () -> UiFixture.rowId(host, EasContacts.contentUri, null) != -1);

		ContactPickerTreeView picker = (ContactPickerTreeView) host.start(new Intent(host.app, ContactPickerTreeView.class)
				.putExtra("ContactsType", 1));
		int row = position(picker.contactListView, "White, Carol");
		picker.contactListView.getAdapter().getView(row, null, picker.contactListView).findViewById(R.id.widget1).performClick();
		host.click("ok");

		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		ArrayList<String> picked = shadowOf(picker).getResultIntent().getStringArrayListExtra("email_addr");
		assertEquals(1, picked.size());
		assertTrue(picked.get(0), picked.get(0).endsWith("White, Carol\" <carol@example.org>"));
	}

	private static ListView listIn(android.view.View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				ListView found = listIn(((android.view.ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static int position(ListView list, String name) {
		int position = indexOf(list, name);
		if (position < 0) {
			throw new AssertionError("no row " + name);
		}
		return position;
	}

	private static int indexOf(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(list.getAdapter().getItem(i).toString())) {
				return i;
			}
		}
		return -1;
	}
}
