package com.dorrezo.hermes.engine.provision;

import android.content.Context;

import com.dorrezo.hermes.engine.AccountNotFoundException;
import com.dorrezo.hermes.engine.AccountProvider;

/**
 * Updates encryption settings in the account policies.
 * 
 */
public class EncryptionPolicyUpdater {
  
  private AccountProvider policyStore;
  
  private Context context;
  
  public EncryptionPolicyUpdater(final Context context) {
    this.context = context;
    try {
      this.policyStore = AccountProvider.getInstance(context);
    } catch (AccountNotFoundException e) {
      this.policyStore = null;
    }
  }
  
  /**
   * Enables/disables the device encryption.
   * 
   * @param enable should we encrypt the device?
   */
  public void setDeviceEncryption(boolean enable) {
    if (policyStore != null) {
      policyStore.updateBoolean("policy_encryption_device", enable);
    }
  }
  
  /**
   * Enables/disables the storage encryption.
   * 
   * @param enable should we encrypt the storage?
   */
  public void setStorageEncryption(boolean enable) {
    if (policyStore != null) {
        policyStore.updateBoolean("policy_encryption_storage", enable);
        if (enable) {
          PasswordPreferences pwdPrefs = PasswordPreferences.getInstance(context);
          pwdPrefs.setBooleanPref("pref_password_encryption_storage", true);
        }
    }
  }
}
