package com.dorrezo.hermes.ui.mail;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.start.AndroidHost;
import com.dorrezo.hermes.stubs.eas.EasServer;
import com.dorrezo.hermes.ui.common.UiFixture;

import org.junit.After;
import org.junit.Before;
import org.robolectric.fakes.RoboMenuItem;

/**
 * What the mail tests share: the server replacement with Alice's and Bob's mailboxes, the account
 * set up through the wizard as a user does (the server's address typed as the server), the mail
 * list opened and synced, and reading what a list row or the reader shows. (Abstract, so it is no
 * test of its own.)
 */
public abstract class AbstractMailTest {

	static final String ALICE = "alice@example.com";
	static final String BOB = "bob@example.com";

	protected EasServer server;
	protected AndroidHost host;

	@Before
	public void startServer() {
		server = UiFixture.startServer();
		server.addUser(BOB, "pw", "Bob Jones");
		host = newHost();
	}

	/** The Android host of the test; a test may print what it starts. */
	protected AndroidHost newHost() {
		return new AndroidHost(null);
	}

	/** Stops the server and ends the app's work as the end of its process would. */
	@After
	public void stopServer() {
		UiFixture.stop(server);
	}

	/** The setup wizard from the launcher icon to the dashboard. */
	static void setUpAccount(final AndroidHost host, EasServer server) {
		UiFixture.setUpAccount(host, server);
	}

	/** Opens the mail list (its default folder, the Inbox) and syncs until it shows count messages. */
	static MainView openInbox(final AndroidHost host, final int count) {
		final MainView view = (MainView) host.start(new Intent("com.dorrezo.hermes.intent.action.START_MAINMAIL_UI")
				.setPackage(host.app.getPackageName()));
		syncUntil(host, view, count);
		return view;
	}

	/** "Sync now" from the menu, until the list shows count messages. */
	static void syncUntil(final AndroidHost host, final MainView view, final int count) {
		view.handleMenuItem(new RoboMenuItem(2));
		if (!host.waitUntil(() -> view.listAdapter.getCursor() != null && view.listAdapter.getCount() == count, 60000)) {
			throw new IllegalStateException("the list does not show " + count + " messages:\n" + host.describe(view));
		}
	}

	/** The message with this subject in the user's Inbox on the server (its body decoded), or null. */
	static EasServer.Item received(EasServer server, String user, String subject) {
		for (EasServer.Item item : server.items(user, "Inbox")) {
			if (subject.equals(item.get("Subject"))) {
				return item;
			}
		}
		return null;
	}

	/** The text of a view of the row at this position, as the list binds it. */
	static String rowText(MainView view, int position, int id) {
		View row = view.listAdapter.getView(position, null, view.listView);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static boolean rowMarkShown(MainView view, int position, int id) {
		View row = view.listAdapter.getView(position, null, view.listView);
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The position of the row with this subject, or -1. */
	static int rowWithSubject(MainView view, String subject) {
		for (int i = 0; i < view.listAdapter.getCount(); i++) {
			if (subject.equals(rowText(view, i, R.id.mail_subject))) {
				return i;
			}
		}
		return -1;
	}

	/** The HTML that a reader's body web view was last given. */
	static String shownBody(WebView webView) {
		return webView == null || shadowOf(webView).getLastLoadDataWithBaseURL() == null ? ""
				: shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	/** The body web view of a reader. */
	static WebView webView(View root) {
		if (root instanceof WebView) {
			return (WebView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				WebView found = webView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
