package com.dorrezo.hermes.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.provision.ChooseLockPasswordActivity;
import com.dorrezo.hermes.engine.provision.ConfirmLockPasswordActivity;
import com.dorrezo.hermes.engine.provision.PasswordPreferences;
import com.dorrezo.hermes.engine.provision.PolicySettingsActivity;
import com.dorrezo.hermes.engine.provision.ProvisionLockActivity;
import com.dorrezo.hermes.engine.provision.ProvisionSettingsViewActivity;
import com.dorrezo.hermes.start.AndroidHost;
import com.dorrezo.hermes.stubs.eas.EasServer;
import com.dorrezo.hermes.ui.common.PasswordLockHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's own password lock under a password policy: a too-short password is refused, one
 * meeting the policy is taken, the policy screen lists the policy, and once the lock time has
 * passed the app asks for it again.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordLockTest {

    private EasServer server;
    private AndroidHost host;

    @Before
    public void setUp() throws Exception {
        server = EngineSetup.startServer();
        host = new AndroidHost(null);
        EngineSetup.createAccount(host, server);
        AccountProvider account = AccountProvider.getInstance(host.app);
        account.updateBoolean("provision_lock", true);
        account.updateInt("password_type", 0);
        account.updateInt("policy_pass_minlength", 6);
    }

    @After
    public void tearDown() {
        EngineSetup.stop(server);
    }

    @Test
    public void passwordMeetingThePolicyIsTakenAndAskedForAfterTheLockTime() {
        host.start(new Intent(host.app, ChooseLockPasswordActivity.class).putExtra("Settings", true));
        host.type("password_entry", "40271");
        Button next = (Button) host.find("next_button");
        assertFalse("too short", next.isEnabled());
        assertEquals(host.app.getString(R.string.lockpassword_pin_too_short, 6),
                ((TextView) host.find("headerText")).getText().toString());

        host.type("password_entry", "402718");
        host.click("next_button");
        host.type("password_entry", "402718");
        host.click("next_button");
        PasswordPreferences prefs = PasswordPreferences.getInstance(host.app);
        assertTrue(prefs.isPasswordSet());
        assertTrue(prefs.checkPassword("402718"));

        host.start(new Intent(host.app, PolicySettingsActivity.class));
        assertEquals("Password status : Enable",
                ((TextView) host.find("Password_Use")).getText().toString());
        String policies = host.describe(host.start(new Intent(host.app, ProvisionSettingsViewActivity.class)));
        assertTrue(policies, policies.contains("Minimum password length: 6"));

        prefs.setScreenLockTime(0L);
        PasswordLockHelper.checkPasswordLock(host.app);
        host.settle();
        assertTrue(host.describe(host.top()), host.top() instanceof ConfirmLockPasswordActivity);
    }

    @Test
    public void backLeavesThePasswordRequiredScreenOpenWhileThePasswordIsRequired() {
        PasswordPreferences.getInstance(host.app).setPasswordLock(true);
        Activity required = host.start(new Intent(host.app, ProvisionLockActivity.class));
        host.back();
        assertFalse("dismissed by Back", required.isFinishing());
    }
}
