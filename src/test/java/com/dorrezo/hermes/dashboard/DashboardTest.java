package com.dorrezo.hermes.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.dorrezo.hermes.dashboard.listview.DashBoardList;
import com.dorrezo.hermes.start.AndroidHost;
import com.dorrezo.hermes.stubs.eas.EasServer;
import com.dorrezo.hermes.ui.common.UiFixture;
import com.dorrezo.hermes.util.Accounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	private EasServer server;
	private AndroidHost host;

	@Before
	public void setUp() {
		server = UiFixture.startServer();
		host = new AndroidHost(null);
	}

	@After
	public void tearDown() {
		UiFixture.stop(server);
	}

	@Test
	public void tabsListTheSyncedItemsButtonsOpenTheAppsAndTheToggleSwitchesSync() {
		long start = System.currentTimeMillis() + 2 * 3600000L;
		server.addMessage(UiFixture.ALICE, "Inbox", EasServer.rfc822("Bob <bob@example.com>", UiFixture.ALICE, "Status", "text"));
		server.addEvent(UiFixture.ALICE, "Review", new Date(start), new Date(start + 3600000L), "Room 1");
		server.addTask(UiFixture.ALICE, "File taxes", null);
		UiFixture.setUpAccount(host, server);
		final MoxierDashBoard board = host.top() instanceof MoxierDashBoard ? (MoxierDashBoard) host.top()
				: (MoxierDashBoard) host.start(new Intent(host.app, MoxierDashBoard.class));

		opens(board, board.mailTab, board.mailList, "com.dorrezo.hermes.ui.mail.MailDetailViewActivity");
		opens(board, board.calendarTab, board.calendarList, "com.dorrezo.hermes.ui.calendar.EventInfoActivity");
		opens(board, board.tasksTab, board.tasksList, "com.dorrezo.hermes.ui.tasks.TasksViewActivity");

		String[] actions = { "START_MAINMAIL_UI", "START_CONTACTS_UI", "START_CALENDAR_UI", "START_TASKS_UI", "START_NOTES_UI" };
		View[] buttons = { board.mailButton, board.contactsButton, board.calendarButton, board.tasksButton, board.notesButton };
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].performClick();
			Intent started = shadowOf(host.app).getNextStartedActivity();
			assertEquals("com.dorrezo.hermes.intent.action." + actions[i], started.getAction());
			assertNotNull(actions[i], host.app.getPackageManager().resolveActivity(started, PackageManager.MATCH_DEFAULT_ONLY));
		}

		final int profile = profile();
		final int restarts = restarts();
		assertTrue(profile != 1);
		board.settingsToggle.performClick();
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);
		UiFixture.await(host, "sync off", () -> profile() == 1);
		board.settingsToggle.performClick();
		UiFixture.await(host, "sync back on", () -> profile() == profile);
		UiFixture.await(host, "the sync engine restarted twice", () -> restarts() == restarts + 2);
	}

	@Test
	public void backOnTheSyncOffQuestionKeepsTheToggleOn() {
		UiFixture.setUpAccount(host, server);
		final MoxierDashBoard board = host.top() instanceof MoxierDashBoard ? (MoxierDashBoard) host.top()
				: (MoxierDashBoard) host.start(new Intent(host.app, MoxierDashBoard.class));
		final int profile = profile();
		assertTrue(board.settingsToggle.isChecked());
		board.settingsToggle.performClick();
		host.shownDialog().onBackPressed();
		host.settle();
		assertTrue("the toggle shows sync on", board.settingsToggle.isChecked());
		assertEquals(profile, profile());
	}

	@Test
	public void aListReloadAnsweredAfterTheDashboardIsRecreatedDoesNotCrash() {
		server.addMessage(UiFixture.ALICE, "Inbox", EasServer.rfc822("Bob <bob@example.com>", UiFixture.ALICE, "Status", "text"));
		UiFixture.setUpAccount(host, server);
		ActivityController<MoxierDashBoard> controller = Robolectric.buildActivity(MoxierDashBoard.class).setup();
		final MoxierDashBoard board = controller.get();
		UiFixture.await(host, "the mail list", () -> board.mailList.cursor != null);
		// the list reloads while the system recreates the screen (for example, the language changes)
		board.mailList.initialize();
		controller.recreate();
		UiFixture.await(host, "the reload's answer", () -> board.mailList.cursor != null && !board.mailList.cursor.isClosed());
	}

	/** Taps the tab until its list shows the synced item, then taps the item. */
	private void opens(MoxierDashBoard board, final View tab, final DashBoardList list, String screen) {
		UiFixture.await(host, screen + "'s item on the dashboard", () -> {
			tab.performClick();
			return host.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 3000);
		});
		list.performItemClick(null, 0, 0);
		host.settle();
		assertEquals(screen, host.top().getClass().getName());
		host.back();
		// the reader goes back through its background handler
		UiFixture.await(host, "back on the dashboard", () -> host.top() == board);
	}

	private int profile() {
		return Accounts.getActiveAccountValues(host.app.getContentResolver(), new String[] { "sync_profile_id" })
				.getAsInteger("sync_profile_id");
	}

	private int restarts() {
		int n = 0;
		for (Intent i : host.serviceStarts()) {
			n += "com.dorrezo.hermes.intent.action.RESTART_SYNC_ENGINE".equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}
}
