package com.dorrezo.hermes.ui;

import static com.dorrezo.hermes.ui.common.UiFixture.ALICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorrezo.hermes.engine.AccountProvider;
import com.dorrezo.hermes.start.AndroidHost;
import com.dorrezo.hermes.start.ImplicitServiceIntents;
import com.dorrezo.hermes.stubs.eas.EasServer;
import com.dorrezo.hermes.ui.common.UiFixture;
import com.dorrezo.hermes.stubs.eas.EasStore;
import com.dorrezo.hermes.util.Messages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImplicitServiceIntents.class)
public class EditAccountTest {

    private EasServer server;
    private AndroidHost host;

    @Before
    public void setUp() {
        server = UiFixture.startServer();
        host = new AndroidHost(null);
        WizardSteps.setUpAccount(host, server);
        host.start(new Intent(host.app, SyncActivity.class));
    }

    @After
    public void tearDown() {
        UiFixture.stop(server);
    }

    private boolean hasMessage(String subject) {
        return UiFixture.rowId(host, Messages.messagesUri, "subject=?", subject) != -1;
    }

    private void changePassword(String password) {
        host.click("account_setting");
        assertEquals(EditAccountActivity.class, host.top().getClass());
        host.type("detail_password_edittext", password);
        host.click("save");
        host.waitUntil(() -> host.top() instanceof SyncActivity, 30000);
    }

    /** The engine reported a request the server refused (HTTP 401) since the mark. */
    private boolean refusedSince(int mark) {
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        for (int i = mark; i < sent.size(); i++) {
            if (sent.get(i).getIntExtra("StatusCode", 0) == 401 || sent.get(i).getIntExtra("HttpResponseCode", 0) == 401) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void changedPasswordIsStoredAndUsedOnTheNextSync() throws Exception {
        final int mark = shadowOf(host.app).getBroadcastIntents().size();
        changePassword("changed");
        assertEquals("changed", AccountProvider.getInstance(host.app).getStringValue("password"));

        server.addMessage(ALICE, "Inbox", EasStore.rfc822("bob@example.com", ALICE, "Second", "two"));
        shadowOf(host.top()).clickMenuItem(1);
        assertTrue("the server refuses the changed password", host.waitUntil(() -> refusedSince(mark), 30000));
        assertFalse(hasMessage("Second"));

        // with the right password again, the next sync brings the mail
        changePassword("secret");
        shadowOf(host.top()).clickMenuItem(1);
        assertTrue(host.waitUntil(() -> hasMessage("Second"), 30000));
    }
}
