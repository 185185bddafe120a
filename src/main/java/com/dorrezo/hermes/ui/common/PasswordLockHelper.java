/*
 * Decides on entry whether to show the lock screen or enforce the password policy. Nothing happens
 * when provisioning is enabled and the device is compliant. Otherwise the stored lock flag decides
 * whether to launch the lock screen. When provisioning is off and a password is set, the policy is
 * enforced after an explicit screen lock or once the configured period has passed. An expired
 * password instead forces the lock screen with an expiration flag. Launching the lock screen takes
 * precedence over enforcing.
 */
package com.dorrezo.hermes.ui.common;

import android.content.Context;
import android.content.Intent;

import com.dorrezo.hermes.engine.UpdateScreenOnOffService;
import com.dorrezo.hermes.engine.provision.PasswordPreferences;
import com.dorrezo.hermes.engine.provision.ProvisionLockActivity;
import com.dorrezo.hermes.engine.provision.ProvisionManager;
import com.dorrezo.hermes.engine.provision.SecureStorage;

public class PasswordLockHelper {

	public static void checkPasswordLock(Context context) {
		SecureStorage.initKey(context);
		
		if (ProvisionManager.isEnabled() && new ProvisionManager(context, false).isCompliant()) {
			return;
		}
		
		PasswordPreferences prefs = PasswordPreferences.getInstance(context);
		
		boolean launch = prefs.isPasswordLock();
		boolean enforce = false;
		boolean expired = false;		

		if (!ProvisionManager.isEnabled() && prefs.isPasswordSet()) {
			// the screen-off receiver re-arms the lock while the password is set
			context.startService(new Intent(context, UpdateScreenOnOffService.class));
			// check if the time for doing explicit password lock has passed
			long lastTime = prefs.getScreenLockTime();
			long currentTime = System.currentTimeMillis();
			// The preference is in seconds and is converted to milliseconds. Example: 300 gives
			// 300000, so a last lock time six minutes ago leads to enforcement.
			long lockPeriod = prefs.getIntPref("policy_password_lock_time") * 1000L;

			// enforce the lock if it was requested explicitly or too much time has elapsed
			enforce = prefs.isScreenLockEnabled() || (currentTime - lastTime) > lockPeriod;

			if (prefs.isPasswordExpired(prefs.loadPolicy().expireTime)) {
				launch = true;
				expired = true;
				enforce = false;
				prefs.setPasswordLock(true);	
			}
		}
		
		if (launch) {
			Intent intent = new Intent(context, ProvisionLockActivity.class);
			if (expired) {
				intent.putExtra("Expiration", true);
			}
			context.startActivity(intent);
		}
		else if (enforce) {
			ProvisionManager manager = new ProvisionManager(context, false);
			manager.enforce();			
		}
	}
	
	public static void updatePasswordTimestamp(Context context) {
		// Records the time that checkPasswordLock compares against the lock period. It is skipped
		// while provisioning is enabled.
		if (!ProvisionManager.isEnabled()) {
			PasswordPreferences.getInstance(context).setScreenLockTime(System.currentTimeMillis());
		}
	}
}
