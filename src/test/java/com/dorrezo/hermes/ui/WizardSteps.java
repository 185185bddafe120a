package com.dorrezo.hermes.ui;

import android.content.DialogInterface;
import android.provider.ContactsContract;
import android.widget.CheckBox;

import com.dorrezo.hermes.start.AndroidHost;
import com.dorrezo.hermes.stubs.contacts.FakeContactsProvider;
import com.dorrezo.hermes.stubs.eas.EasServer;
import com.dorrezo.hermes.util.Accounts;

import org.robolectric.Robolectric;

/**
 * What a new user does in the setup wizard, from the launcher icon to the "Next" of the server
 * details (the server replacement's address typed where the user types it, SSL off).
 */
final class WizardSteps {

    static final String WELCOME = "com.dorrezo.hermes.ui.Welcome";

    static void enterAccount(AndroidHost host, EasServer server, String email, String password) {
        // the device has free storage (Robolectric has none, and the engine then skips "Sync now"
        // and the kind switches as storage low): 1 GiB on data and external storage
        com.dorrezo.hermes.engine.EngineSetup.mountStorage();
        // and the system contacts provider, into which a sync of all kinds registers the account
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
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
    static void verify(final AndroidHost host) {
        host.waitUntil(() -> host.top() == null || !host.top().getClass().getName().equals(WELCOME)
                || host.shownDialog() != null && !(host.shownDialog() instanceof android.app.ProgressDialog),
                120000);
    }

    /**
     * Stops the server and ends the app's work as the end of its process would (the engine tests'
     * EngineSetup.freshProcess), so nothing of this test reaches the next test class.
     */
    static void stop(EasServer server) {
        com.dorrezo.hermes.ui.common.UiFixture.stop(server);
    }

    /** A set-up account, its first sync started. */
    static void setUpAccount(AndroidHost host, EasServer server, String email, String password) {
        enterAccount(host, server, email, password);
        verify(host);
        if (!Accounts.hasActiveAccount(host.app.getContentResolver())) {
            throw new IllegalStateException("account setup failed:\n" + host.describe(host.top()));
        }
    }
}
