package com.dorrezo.hermes.engine.provision;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.AccountNotFoundException;
import com.dorrezo.hermes.engine.AccountProvider;

/**
 * The server's device policy on the platform's device administration (DevicePolicyManager),
 * through PolicyAdminReceiver. While the app is not an active device administrator, the policy
 * is kept in the account and the app's own password lock (PasswordPreferences) stands in for it.
 */
public class ProvisionManager {

  private static final String PREFS_NAME = "provision_policy";

  /** The app is an active device administrator: the platform enforces the policy. */
  private static boolean enabled = false;

  /** A policy only the platform can enforce waits for the device administrator. */
  private static boolean provisionRequired = false;

  private final Context context;

  private boolean forceRefresh;

  private final DevicePolicyManager policyManager;

  private final ComponentName adminComponent;

  private final SharedPreferences prefs;

  public ProvisionManager(Context context, boolean forceRefresh) {
    this.context = context;
    this.forceRefresh = forceRefresh;
    policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    adminComponent = new ComponentName(context, PolicyAdminReceiver.class);
    prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    setEnabled(policyManager != null && policyManager.isAdminActive(adminComponent));
  }

  static void setEnabled(boolean active) {
    enabled = active;
    if (active) {
      provisionRequired = false;
    }
  }

  public static boolean isEnabled() {
    return enabled;
  }

  public static boolean isProvisionRequired() {
    return provisionRequired && !enabled;
  }

  /** The app's own lock settings are hidden while the platform enforces the policy. */
  public static boolean hidesLockSettings() {
    return enabled;
  }

  /**
   * Asks the user to make the app a device administrator; once it is one, applies the stored
   * policy and asks for a new device password when the current one does not meet it.
   */
  public void start() {
    if (enabled) {
      enforcePolicy();
      if (!policyManager.isActivePasswordSufficient()) {
        context.startActivity(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
      }
    } else {
      context.startActivity(new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
          .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent)
          .putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
              context.getString(R.string.provision_notification_message))
          .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
  }

  public void startWithPolicy(boolean refresh) {
    forceRefresh = refresh;
    provisionRequired = true;
    start();
  }

  public boolean isCompliant() {
    return enabled && policyManager.isActivePasswordSufficient();
  }

  /**
   * Locks the device now: the platform's lock screen when the app is its administrator,
   * otherwise the app's own lock screen, which asks for the app password.
   */
  public void enforce() {
    if (enabled) {
      policyManager.lockNow();
    } else {
      PasswordPreferences.getInstance(context).setScreenLockEnabled(true);
      context.startActivity(new Intent(context, ConfirmLockPasswordActivity.class)
          .putExtra("mode_check", true)
          .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
  }

  /**
   * A remote wipe: the platform wipes the device when the app is its administrator and the
   * policy allows it. Returns false when the app has to remove its own data instead.
   */
  public boolean removeAccount() {
    if (enabled && prefs.getBoolean("remote_wipe", false)) {
      policyManager.wipeData(0);
      return true;
    }
    return false;
  }

  public void setStorageEncrypted(boolean encrypted) {
    prefs.edit().putBoolean("storage_encrypted", encrypted).commit();
    if (enabled) {
      policyManager.setStorageEncryption(adminComponent, encrypted);
    }
  }

  public void setSyncInterval(int seconds) {
    prefs.edit().putInt("sync_interval", seconds).commit();
  }

  /**
   * Stores the policy (also into the account and the password prefs, for the app's own lock) and applies it to the
   * platform when the app is its administrator.
   */
  public void applyPolicy(boolean cameraAllowed, boolean passwordRequired, int inactivityTimeout,
      int wipeThreshold, int maxAttachmentSize, int minPasswordLength, boolean remoteWipe,
      boolean clientCertificate, boolean passwordRecovery, int maxEmailAgeFilter) {
    prefs.edit()
        .putBoolean("camera_allowed", cameraAllowed)
        .putBoolean("password_required", passwordRequired)
        .putInt("inactivity_timeout", inactivityTimeout)
        .putInt("wipe_threshold", wipeThreshold)
        .putInt("max_attachment_size", maxAttachmentSize)
        .putInt("min_password_length", minPasswordLength)
        .putBoolean("remote_wipe", remoteWipe)
        .putBoolean("client_certificate", clientCertificate)
        .putBoolean("password_recovery", passwordRecovery)
        .putInt("max_email_age_filter", maxEmailAgeFilter)
        .commit();
    // the app's own lock reads the lock time and the allowed failures from the password prefs;
    // a value the policy does not give (0 or -1) leaves the default
    if (passwordRequired) {
      PasswordPreferences passwords = PasswordPreferences.getInstance(context);
      if (inactivityTimeout > 0) {
        passwords.setIntPref("policy_password_lock_time", inactivityTimeout);
      }
      if (wipeThreshold > 0) {
        passwords.setIntPref("policy_password_fail", wipeThreshold);
      }
    }

    try {
      AccountProvider account = AccountProvider.getInstance(context);
      account.updateBoolean("provision_lock", passwordRequired);
      if (passwordRequired) {
        account.updateInt("policy_pass_minlength", minPasswordLength);
        account.updateInt("policy_lock_time", inactivityTimeout);
        account.updateInt("policy_pass_max_failedAttempts", wipeThreshold);
      }
      account.updateBoolean("policy_password_recovery", passwordRecovery);
    } catch (AccountNotFoundException e) {
      // no account yet: the platform side still gets the policy
    }

    if (!cameraAllowed && !enabled) {
      provisionRequired = true;
    }
    if (enabled) {
      enforcePolicy();
    }
  }

  private void enforcePolicy() {
    if (prefs.getBoolean("password_required", false)) {
      policyManager.setPasswordQuality(adminComponent,
          DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
      policyManager.setPasswordMinimumLength(adminComponent,
          prefs.getInt("min_password_length", 0));
      policyManager.setMaximumFailedPasswordsForWipe(adminComponent,
          prefs.getInt("wipe_threshold", 0));
      policyManager.setMaximumTimeToLock(adminComponent,
          prefs.getInt("inactivity_timeout", 0) * 1000L);
    } else {
      policyManager.setPasswordQuality(adminComponent,
          DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
    }
    policyManager.setCameraDisabled(adminComponent, !prefs.getBoolean("camera_allowed", true));
    policyManager.setStorageEncryption(adminComponent, prefs.getBoolean("storage_encrypted", false));
  }

  /**
   * Whether the device meets the policy: the platform's password when the app is its
   * administrator, otherwise the app's own password.
   */
  public boolean isPolicySet() {
    if (!prefs.getBoolean("password_required", false)) {
      return !provisionRequired || enabled;
    }
    if (enabled) {
      return policyManager.isActivePasswordSufficient();
    }
    PasswordPreferences passwords = PasswordPreferences.getInstance(context);
    return passwords.isPasswordSet()
        && passwords.getIntPref("pref_password_len") >= prefs.getInt("min_password_length", 0);
  }
}
