package com.dorrezo.hermes.ui;

import android.provider.ContactsContract;

import com.dorrezo.hermes.start.AndroidHost;
import com.dorrezo.hermes.stubs.contacts.FakeContactsProvider;
import com.dorrezo.hermes.stubs.eas.EasServer;
import com.dorrezo.hermes.ui.common.UiFixture;

import org.robolectric.Robolectric;

/**
 * The setup wizard as UiFixture walks it, with the system contacts provider that a sync of all
 * kinds registers the account in.
 */
final class WizardSteps {

    static void enterAccount(AndroidHost host, EasServer server, String email, String password) {
        // the system contacts provider, into which a sync of all kinds registers the account
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        UiFixture.enterAccount(host, server, email, password);
    }

    /** A set-up account, its first sync started. */
    static void setUpAccount(AndroidHost host, EasServer server) {
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        UiFixture.setUpAccount(host, server);
    }
}
