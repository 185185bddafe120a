package com.dorrezo.hermes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.dashboard.MoxierDashBoard;
import com.dorrezo.hermes.start.AndroidHost;
import com.dorrezo.hermes.start.ImplicitServiceIntents;
import com.dorrezo.hermes.stubs.eas.EasServer;
import com.dorrezo.hermes.ui.common.UiFixture;
import com.dorrezo.hermes.util.Accounts;
import com.dorrezo.hermes.util.FolderUris;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImplicitServiceIntents.class)
public class AccountSetupTest {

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
    public void verifiedAccountIsStoredAndTheDashboardOpens() {
        WizardSteps.enterAccount(host, server, "alice@example.com", "secret");
        UiFixture.verify(host);

        ContentResolver cr = host.app.getContentResolver();
        assertTrue(host.describe(host.top()), Accounts.hasActiveAccount(cr));
        assertEquals(MoxierDashBoard.class, host.top().getClass());
        // provisioned (final policy key) and the folder hierarchy synced
        assertNotNull(server.user("alice@example.com").policyKey);
        Cursor c = cr.query(FolderUris.folders, new String[] { "display_name" }, "display_name=?",
                new String[] { "Inbox" }, null);
        assertTrue(c.moveToFirst());
        c.close();
        assertEquals("alice@example.com", Accounts.getActiveAccountValues(cr, new String[] { "email_address" })
                .getAsString("email_address"));
    }

    @Test
    public void wrongPasswordShowsTheErrorDialog() {
        WizardSteps.enterAccount(host, server, "alice@example.com", "wrong");
        UiFixture.verify(host);

        assertEquals(Welcome.class, host.top().getClass());
        assertNotNull(host.shownDialog());
        assertTrue("the error dialog with its report logs button",
                host.describe(host.top()).contains(host.app.getString(R.string.menu_report_logs)));
        assertTrue(host.describe(host.top()), host.describe(host.top()).contains(host.app.getString(R.string.error_auth_failed)));
        assertFalse(Accounts.hasActiveAccount(host.app.getContentResolver()));
    }

    @Test
    public void emptyEmailAddressIsRefused() {
        host.launch();
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.click("NextButton");
        host.type("userID_editview", "alice@example.com");
        host.type("password_edittext", "secret");
        host.click("manual");

        assertTrue(host.describe(host.top()).contains(host.app.getString(R.string.alert_check_email_addr)));
        assertNotNull("still the first form", host.top().findViewById(R.id.address_edittext));
    }
}
