package com.dorrezo.hermes.ui.common;

import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.widget.CheckBox;

import com.dorrezo.hermes.engine.EngineSetup;
import com.dorrezo.hermes.start.AndroidHost;
import com.dorrezo.hermes.stubs.eas.EasServer;
import com.dorrezo.hermes.util.Accounts;

import java.util.function.BooleanSupplier;

/**
 * What the shared-UI, folder tree and dashboard tests share: Alice's account set up through the
 * setup wizard (the server replacement's address typed as the server), and provider look-ups.
 */
public final class UiFixture {

	public static final String ALICE = "alice@example.com";

	private UiFixture() {
	}

	public static EasServer startServer() {
		EngineSetup.freshProcess();
		EngineSetup.mountStorage();
		EasServer server = EasServer.start();
		server.addUser(ALICE, "secret", "Alice Smith");
		return server;
	}

	/** Stops the server and ends the app's work as the end of its process would. */
	public static void stop(EasServer server) {
		server.stop();
		EngineSetup.freshProcess();
	}

	/** From the launcher icon through the wizard; it ends in the dashboard. */
	public static void setUpAccount(final AndroidHost host, EasServer server) {
		enterAccount(host, server, ALICE, "secret");
		verify(host);
		if (!Accounts.hasActiveAccount(host.app.getContentResolver())) {
			throw new IllegalStateException("account setup failed:\n" + host.describe(host.top()));
		}
	}

	/**
	 * What a new user does in the setup wizard, from the launcher icon to the "Next" of the server
	 * details (the server replacement's address typed where the user types it, SSL off).
	 */
	public static void enterAccount(AndroidHost host, EasServer server, String email, String password) {
		host.launch();
		if (host.shownDialog() != null) {
			host.dialogButton(DialogInterface.BUTTON_POSITIVE);
		}
		host.click("NextButton");
		host.type("address_edittext", email);
		host.type("userID_editview", email);
		host.type("password_edittext", password);
		host.click("manual");
		host.type("detail_server_edittext", server.host());
		if (((CheckBox) host.find("use_ssl")).isChecked()) {
			host.click("use_ssl");
		}
		host.click("next");
	}

	/** Runs the wizard until the wizard is left or shows a result dialog. */
	public static void verify(final AndroidHost host) {
		host.waitUntil(() -> host.top() == null || !host.top().getClass().getName().equals("com.dorrezo.hermes.ui.Welcome")
				|| host.shownDialog() != null && !(host.shownDialog() instanceof android.app.ProgressDialog), 120000);
	}

	/** The first column of the first row matching the selection, or -1 when there is none. */
	public static long rowId(AndroidHost host, Uri uri, String selection, String... args) {
		Cursor c = host.app.getContentResolver().query(uri, new String[] { "_id" }, selection, args, null);
		try {
			return c != null && c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public static void await(AndroidHost host, String what, BooleanSupplier condition) {
		if (!host.waitUntil(condition, 90000)) {
			throw new AssertionError(what + " did not happen:\n" + host.describe(host.top()));
		}
	}
}
