package com.dorrezo.hermes.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Message;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.provision.ChooseLockPasswordActivity;
import com.dorrezo.hermes.engine.provision.ConfirmLockPasswordActivity;

import com.dorrezo.hermes.engine.provision.PasswordPolicy;
import com.dorrezo.hermes.engine.provision.PasswordPreferences;
import com.dorrezo.hermes.start.AndroidHost;
import com.dorrezo.hermes.stubs.eas.EasServer;
import com.dorrezo.hermes.ui.common.PasswordLockHelper;
import com.dorrezo.hermes.util.Accounts;

import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Provisioning: a server policy that requires a password stops the account creation until the
 * device has a password meeting it (-17, the policy kept for the password screen); a remote wipe
 * removes the account and its data; the app's own lock then follows the policy's lock time and
 * failed-attempt limit, and the screen going off arms it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvisioningTest {

    private EasServer server;
    private AndroidHost host;

    @Before
    public void setUp() {
        server = EngineSetup.startServer();
        host = new AndroidHost(null);
    }

    @After
    public void tearDown() {
        EngineSetup.stop(server);
    }

    @Test
    public void passwordPolicyNeedsTheLocalPassword() {
        server.setPolicy("DevicePasswordEnabled", "1").setPolicy("MinDevicePasswordLength", "6");
        Properties props = EngineSetup.wizardProperties(server);
        assertEquals(0, EngineSetup.run(host, false, props).what);

        Message created = EngineSetup.run(host, true, props);
        assertEquals(-1, created.what);
        assertEquals(-17, created.arg1);
        assertFalse(Accounts.hasActiveAccount(host.app.getContentResolver()));
        PasswordPolicy policy = PasswordPreferences.getInstance(host.app).loadPolicy();
        assertTrue(policy.provisionLock);
        assertEquals(6, policy.minLength);
    }

    @Test
    public void appLockFollowsThePolicyAndTheScreenOffArmsIt() {
        server.setPolicy("DevicePasswordEnabled", "1").setPolicy("MinDevicePasswordLength", "7")
                .setPolicy("MaxInactivityTimeDeviceLock", "120").setPolicy("MaxDevicePasswordFailedAttempts", "5");
        Properties props = EngineSetup.wizardProperties(server);
        EngineSetup.run(host, false, props);
        assertEquals(-17, EngineSetup.run(host, true, props).arg1);
        host.start(new Intent(host.app, ChooseLockPasswordActivity.class).putExtra("Settings", true));
        for (int i = 0; i < 2; i++) {
            host.type("password_entry", "4027181");
            host.click("next_button");
        }
        assertEquals(2, EngineSetup.run(host, true, props).what);

        PasswordPreferences prefs = PasswordPreferences.getInstance(host.app);
        prefs.setScreenLockTime(System.currentTimeMillis() - 110000L);
        PasswordLockHelper.checkPasswordLock(host.app);
        host.settle();
        assertFalse("not locked before the policy's 120 s", host.top() instanceof ConfirmLockPasswordActivity);
        prefs.setScreenLockTime(System.currentTimeMillis() - 130000L);
        PasswordLockHelper.checkPasswordLock(host.app);
        host.settle();
        assertTrue(host.describe(host.top()), host.top() instanceof ConfirmLockPasswordActivity);
        host.type("password_entry", "1111111");
        host.click("next_button");
        assertEquals(host.app.getString(R.string.lockpassword_need_to_unlock_wrong_for_attempt, 4),
                ((TextView) host.find("headerText")).getText().toString());
        host.type("password_entry", "4027181");
        host.click("next_button");
        assertFalse(prefs.isScreenLockEnabled());

        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.settle();
        assertTrue("the screen-off lock is armed", prefs.isScreenLockEnabled());
    }

    @Test
    public void remoteWipeRemovesTheAccount() {
        EngineSetup.createAccount(host, server);
        assertTrue(Accounts.hasActiveAccount(host.app.getContentResolver()));

        server.remoteWipe(EngineSetup.ALICE);
        host.app.startService(new Intent("com.dorrezo.hermes.intent.action.SYNC_ITEMS")
                .setPackage(host.app.getPackageName())
                .putExtra("FolderKind", 2).putExtra("RunImmediately", true));
        assertTrue("the account is removed", host.waitUntil(
                () -> !Accounts.hasActiveAccount(host.app.getContentResolver()), 60000));
        assertTrue("the wipe is acknowledged", server.user(EngineSetup.ALICE).wiped);
    }
}
