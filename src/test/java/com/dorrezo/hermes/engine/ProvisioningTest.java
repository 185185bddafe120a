package com.dorrezo.hermes.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Message;

import com.dorrezo.hermes.engine.provision.PasswordPolicy;
import com.dorrezo.hermes.engine.provision.PasswordPreferences;
import com.dorrezo.hermes.start.AndroidHost;
import com.dorrezo.hermes.stubs.eas.EasServer;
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
 * removes the account and its data.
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
