package com.dorrezo.hermes.engine.provision;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.dorrezo.hermes.engine.AccountNotFoundException;
import com.dorrezo.hermes.engine.AccountProvider;
import com.dorrezo.hermes.engine.CipherUtil;
import com.dorrezo.hermes.util.PasswordHistory;

/**
 * Lock screen preferences.
 *
 */
public class PasswordPreferences {
  
  private static final String tag = PasswordPreferences.class.getSimpleName();
  
  private SharedPreferences prefs;
  private SharedPreferences.Editor editor;
  private Context context;
  private static PasswordPreferences instance;
  private ContentResolver resolver;
  
  String policyKeys[] = {
    "provision_lock",
    "password_type",
    "policy_pass_max_failedAttempts",
    "password_complex_char",
    "policy_pass_minlength",
    "policy_lock_time",
    "policy_pass_expire_time",
    "policy_encryption_device",
    "policy_encryption_storage",
    "policy_password_recovery",
    "policy_password_history"
  };
  
  public PasswordPreferences(final Context context) {
    this.context = context.getApplicationContext();
    prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    resolver = this.context.getContentResolver();
    editor = prefs.edit();
  }

  /**
   * Gets the password preferences instance.
   * 
   * @param context the application context instance.
   * @return returns the {@link PasswordPreferences} instance.
   */
  public static synchronized PasswordPreferences getInstance(final Context context) {
    if (instance == null) {
      instance = new PasswordPreferences(context);
    }
    return instance;
  }
  
  /**
   * Determines the complexity of the password.
   * 
   * @param password
   * @return 4 password with both uppercase and lowercase letters.
   *         3 password with letters of one case and other symbols.
   *         2 password with letters of one case and digits.
   *         0 anything else.
   */
  public static int passwordComplexity(String password) {
    int length = password.length();
    boolean upper = false;
    boolean lower = false;
    boolean symbol = false;
    boolean letter = false;
    boolean number = false;
    for (int i = 0; i < length; i++) {
      char x = password.charAt(i);
      if (x >= '0' && x <= '9') {
        number = true;
      } else if (x >= 'A' && x <= 'Z') {
        letter = true;
        upper = true;
      } else if (x >= 'a' && x <= 'z') {
        letter = true;
        lower = true;
      } else {
        symbol = true;
      }
    }
    
    if (letter) {
      if (upper && lower) {
        return 4;
      }
      if (symbol) {
        return 3;
      }
      if (number) {
        return 2;
      }
    } else {
      return 0;
    }
    
    return 0;
  }
  
  /**
   * Save the current password as a global one.
   * 
   * @param password the password string.
   */
  public void savePassword(final String password) {
    int complexity = passwordComplexity(password);
    int type = 1;
    if (complexity > 0) {
      type = 3;
    }
    editor.putInt("pref_password_type", type);
    editor.putInt("pref_password_len", password.length());
    editor.putInt("pref_password_complex", complexity);
    editor.putString("pref_password", CipherUtil.encodeText(password));
    editor.putLong("pref_password_set_time", System.currentTimeMillis());
    editor.commit();
    
    if (getIntPref("pref_password_history") > 0
      || getIntPref("temp_pref_password_history") > 0) {
      ContentValues values = new ContentValues();
      values.put("set_time", System.currentTimeMillis());
      values.put("old_password", CipherUtil.encodeText(password));
      context.getContentResolver().insert(PasswordHistory.passwordHistoryUri,values);
    }
  }
  
  /**
   * Password expiration verification.
   * 
   * @param expirationDays days till password change.
   * @return returns whether the global password is expired.
   */
  public boolean isPasswordExpired(final int expirationDays) {
    long timeSet = prefs.getLong("pref_password_set_time", 0L);
    return (timeSet != 0) && (expirationDays != 0) && 
            (timeSet + (expirationDays * 86400000L) <= System.currentTimeMillis());
  }
  
  /**
   * Compares the given password to the global.
   * 
   * @param password the password string.
   * @return true if the given password is equal to the global password.
   */
  public boolean checkPassword(final String password) {
    String current = prefs.getString("pref_password", null);
    return ((current != null) && current.equals(CipherUtil.encodeText(password)));
  }

  /**
   * Compares the given password to the passwords in the history.
   * 
   * @param password the password string.
   * @return true if the password was found in the history.
   */
  public boolean isPasswordInHistory(final String password) {
    boolean result = false;
    final int historyCount = getIntPref("pref_password_history");
    if (historyCount > 0) {
      final String currentPassword = prefs.getString("pref_password", null);
      if (currentPassword != null) {
        Cursor cur = context.getContentResolver().query(PasswordHistory.passwordHistoryUri, null,
                Integer.toString(historyCount), null, "_id DESC");
        try {
          if (cur != null && cur.moveToFirst()) {
            do {
              String oldPass =
                cur.getString(cur.getColumnIndexOrThrow("old_password"));
              if ((oldPass != null) && oldPass.equals(CipherUtil.encodeText(password))) {
                result = true;
                break;
              }
            } while (cur.moveToNext());
          }
        } finally {
          if (cur != null) {
            cur.close();
          }
        }
      }
    }
    return result;
  }
  
  /**
   * Is the global password unset?.
   * 
   * @return true if no global password is stored.
   */
  public boolean isPasswordUnset() {
    return prefs.getString("pref_password", null) == null;
  }
  
  /**
   * Set the screen lock feature enabled attribute.
   * 
   * @param enabled
   */
  public void setScreenLockEnabled(final boolean enabled) {
    editor.putBoolean("pref_password_scr_lock", enabled);
    editor.commit();
  }
  
  /**
   * Is the screen lock feature enabled?.
   * 
   * @return true if screen lock feature is enabled.
   */
  public boolean isScreenLockEnabled() {
    return prefs.getBoolean("pref_password_scr_lock", false);
  }
  
  /**
   * Set the screen lock period.
   * 
   * @param lockTime the screen lock period.
   */
  public void setScreenLockTime(final long lockTime) {
    editor.putLong("pref_password_scr_lock_time", lockTime);
    editor.commit();
  }
  
  /**
   * Gets the screen lock period.
   * 
   * @return returns the screen lock period.
   */
  public long getScreenLockTime() {
    return prefs.getLong("pref_password_scr_lock_time", 0L);
  }
  
  /**
   * Set the current lock state of the global password.
   * 
   * @param locked
   */
  public void setPasswordLock(final boolean locked) {
    editor.putBoolean("pref_password_lock", locked);
    editor.commit();
  }
  
  /**
   * Is the global password locked?.
   * 
   * @return true if the global password is locked.
   */
  public boolean isPasswordLock() {
    return prefs.getBoolean("pref_password_lock", false);
  }
  
  /**
   * Set the flag showing the setting of the global password.
   * 
   * @param set
   */
  public void setPasswordSet(final boolean set) {
    editor.putBoolean("pref_password_set", set);
    editor.commit();
  }
  
  /**
   * Is the global password set?.
   * 
   * @return true if the global password is set.
   */
  public boolean isPasswordSet() {
    return prefs.getBoolean("pref_password_set", false);
  }
  
  /**
   * Set the string key.
   * 
   * @param key
   * @param value
   */
  public void setStringPref(final String key, final String value) {
    editor.putString(key, value);
    editor.commit();
  }
  
  /**
   * Set the integer key.
   * 
   * @param key
   * @param value
   */
  public void setIntPref(final String key, final int value) {
    editor.putInt(key, value);
    editor.commit();
  }
  
  /**
   * Returns the integer key value.
   * 
   * @param key
   * @return the integer value associated with the {@code key}.
   */
  public int getIntPref(final String key) {
    int defaultValue = 0;
    
    if ("pref_password_type".equals(key) || "temp_plicy_pass_type".equals(key)) {
      defaultValue = 0;
    } else if ("pref_password_len".equals(key) || "temp_plicy_pass_length".equals(key)) {
      defaultValue = 4;
    } else if ("pref_password_complex".equals(key) || "temp_plicy_pass_complex".equals(key)
        || "pref_password_fail_count".equals(key)) {
      defaultValue = 0;
    } else if ("policy_password_fail".equals(key) || "temp_plicy_pass_max_fail".equals(key)) {
      defaultValue = 10;
    } else if ("policy_password_lock_time".equals(key) || "temp_plicy_Lock_time".equals(key)) {
      defaultValue = 300;
    } else if ("pref_password_history".equals(key) || "temp_pref_password_history".equals(key)) {
      defaultValue = 0;
    }
    return prefs.getInt(key, defaultValue);
  }
  
  /**
   * Set the boolean key.
   * 
   * @param key
   * @param value
   */
  public void setBooleanPref(final String key, final boolean value) {
    editor.putBoolean(key, value);
    editor.commit();
  }
  
  /**
   * Returns whether the boolean key is true or false.
   * 
   * @param key
   * @return whether the boolean key is true or false.
   */
  public boolean getBooleanPref(final String key) {
    return prefs.getBoolean(key, false);
  }
  
  /**
   * Set the long key.
   * 
   * @param key
   * @param value
   */
  public void setLongPref(final String key, final long value) {
    editor.putLong(key, value);
    editor.commit();
  }
  
  /**
   * Loads the password policy from the account provider, falling back to the
   * temporary preferences when no account is found.
   * 
   * @return the password policy.
   */
  public PasswordPolicy loadPolicy() {
    PasswordPolicy policy = new PasswordPolicy();
    
    try {
      AccountProvider accountProvider = AccountProvider.getInstance(context);
      Cursor cur = accountProvider.queryColumns(policyKeys);
      if (cur != null) {
        try {
          if (cur.moveToFirst()) {
            policy.provisionLock =
              (cur.getInt(cur.getColumnIndexOrThrow("provision_lock")) == 1);
            policy.passwordType =
              cur.getInt(cur.getColumnIndexOrThrow("password_type"));
            policy.maxFailedAttempts =
              cur.getInt(cur.getColumnIndexOrThrow("policy_pass_max_failedAttempts"));
            policy.complexCharCount =
              cur.getInt(cur.getColumnIndexOrThrow("password_complex_char"));
            policy.minLength =
              cur.getInt(cur.getColumnIndexOrThrow("policy_pass_minlength"));
            policy.lockTime =
              cur.getInt(cur.getColumnIndexOrThrow("policy_lock_time"));
            policy.expireTime =
              cur.getInt(cur.getColumnIndexOrThrow("policy_pass_expire_time"));
            policy.passwordHistory =
              cur.getInt(cur.getColumnIndexOrThrow("policy_password_history"));
            policy.deviceEncryption =
              cur.getInt(cur.getColumnIndexOrThrow("policy_encryption_device")) == 1;
            policy.storageEncryption =
              cur.getInt(cur.getColumnIndexOrThrow("policy_encryption_storage")) == 1;
            policy.passwordRecovery =
              cur.getInt(cur.getColumnIndexOrThrow("policy_password_recovery")) == 1;
          } else {
            return defaultPolicy();
          }
        } finally {
          cur.close();
        }
      }
    } catch (AccountNotFoundException e) {
      policy.provisionLock = getBooleanPref("temp_plicy_pass_use");
      policy.passwordType = getIntPref("temp_plicy_pass_type");
      policy.maxFailedAttempts = getIntPref("temp_plicy_pass_max_fail");
      policy.complexCharCount = getIntPref("temp_plicy_pass_complex");
      policy.minLength = getIntPref("temp_plicy_pass_length");
      policy.lockTime = getIntPref("temp_plicy_Lock_time");
      policy.expireTime = getIntPref("temp_plicy_pass_expire_time");
      policy.passwordHistory = getIntPref("temp_pref_password_history");
      policy.deviceEncryption = getBooleanPref("temp_plicy_encryption_device");
      policy.storageEncryption = getBooleanPref("temp_plicy_encryption_storage");
      policy.passwordRecovery = getBooleanPref("temp_pref_password_recovery");
    } catch (Exception e) {
      e.printStackTrace();
      return defaultPolicy();
    }
    
    return policy;
  }
  
  /**
   * Default password policies.
   * 
   * @return the default password policy.
   */
  private PasswordPolicy defaultPolicy() {
    PasswordPolicy policy = new PasswordPolicy();
    policy.provisionLock = false;
    policy.passwordType = 0;
    policy.maxFailedAttempts = 10;
    policy.complexCharCount = 0;
    policy.minLength = 4;
    policy.lockTime = 300;
    policy.expireTime = 0;
    policy.deviceEncryption = false;
    policy.storageEncryption = false;
    policy.passwordRecovery = false;
    return policy;
  }
  
  /**
   * The active password policy.
   * 
   * @return the current password policy.
   */
  public PasswordPolicy getPolicyFromPrefs() {
    PasswordPolicy policy = new PasswordPolicy();
    policy.provisionLock = isPasswordSet();
    policy.passwordType = getIntPref("pref_password_type");
    policy.maxFailedAttempts = getIntPref("policy_password_fail");
    policy.complexCharCount = getIntPref("pref_password_complex");
    policy.minLength = getIntPref("pref_password_len");
    policy.lockTime = getIntPref("policy_password_lock_time");
    policy.passwordHistory = getIntPref("pref_password_history");
    policy.localDeviceWipe = prefs.getBoolean("pref_local_device_wipe", true);
    policy.deviceEncryption = getBooleanPref("temp_plicy_encryption_device");
    policy.storageEncryption = getBooleanPref("pref_password_encryption_storage");
    policy.passwordRecovery = getBooleanPref("pref_password_recovery");
    return policy;
  }
  
  /**
   * Copies the account policies into the temporary preferences.
   * 
   * @param accountProvider
   */
  public void syncTempPolicy(AccountProvider accountProvider) {
    Cursor cur = null;
    try {
      cur = accountProvider.queryColumns(policyKeys);
      if (cur.moveToFirst()) {
        setBooleanPref("temp_plicy_pass_use",
          (cur.getInt(cur.getColumnIndexOrThrow("provision_lock")) == 1));
        setIntPref("temp_plicy_pass_type",
          cur.getInt(cur.getColumnIndexOrThrow("password_type")));
        setIntPref("temp_plicy_pass_max_fail",
          cur.getInt(cur.getColumnIndexOrThrow("policy_pass_max_failedAttempts")));
        setIntPref("temp_plicy_pass_complex",
          cur.getInt(cur.getColumnIndexOrThrow("password_complex_char")));
        setIntPref("temp_plicy_pass_length",
          cur.getInt(cur.getColumnIndexOrThrow("policy_pass_minlength")));
        setIntPref("temp_plicy_Lock_time",
          cur.getInt(cur.getColumnIndexOrThrow("policy_lock_time")));
        setIntPref("temp_plicy_pass_expire_time",
          cur.getInt(cur.getColumnIndexOrThrow("policy_pass_expire_time")));
        setIntPref("temp_pref_password_history",
          cur.getInt(cur.getColumnIndexOrThrow("policy_password_history")));
        setBooleanPref("temp_plicy_encryption_device",
          (cur.getInt(cur.getColumnIndexOrThrow("policy_encryption_device")) == 1));
        setBooleanPref("temp_plicy_encryption_storage",
          (cur.getInt(cur.getColumnIndexOrThrow("policy_encryption_storage")) == 1));
        setBooleanPref("temp_pref_password_recovery",
          (cur.getInt(cur.getColumnIndexOrThrow("policy_password_recovery")) == 1));
      } else {
        resetTempPolicy();
      }
    } catch (Exception e) {
      e.printStackTrace();
      resetTempPolicy();
    } finally {
      if (cur != null) {
        cur.close();
      }
    }
  }
  
  /**
   * Set the temporary policies to default values.
   */
  public void resetTempPolicy() {
    setBooleanPref("temp_plicy_pass_use", false);
    setIntPref("temp_plicy_pass_type", 0);
    setIntPref("temp_plicy_pass_max_fail", 10);
    setIntPref("temp_plicy_pass_complex", 0);
    setIntPref("temp_plicy_pass_length", 4);
    setIntPref("temp_plicy_Lock_time", 300);
    setIntPref("temp_plicy_pass_expire_time", 0);
    setIntPref("temp_pref_password_history", 0);
    setBooleanPref("temp_plicy_encryption_device", false);
    setBooleanPref("temp_plicy_encryption_storage", false);
    setBooleanPref("temp_pref_password_recovery", false);
  }
  
  /**
   * Reset the password preferences to default values.
   */
  public void resetPreferences() {
    // Global settings
    setStringPref("pref_password", null);
    setBooleanPref("pref_password_set",false);
    setBooleanPref("pref_password_lock",false);
    setIntPref("pref_password_type",0);
    setIntPref("pref_password_len",4);
    setIntPref("pref_password_complex",0);
    setIntPref("pref_password_fail_count",0);
    
    // Policy values
    setIntPref("policy_password_fail",10);
    setIntPref("policy_password_lock_time",300);
    setIntPref("pref_password_history", 0);
    
    // Global settings
    setLongPref("pref_password_set_time", 0L);
    setScreenLockEnabled(false);
    setScreenLockTime(0L);
    setBooleanPref("pref_local_device_wipe", true);
    setBooleanPref("pref_password_recovery", false);
    setBooleanPref("temp_plicy_encryption_device", false);
    setBooleanPref("temp_plicy_encryption_storage", false);
    setBooleanPref("temp_pref_password_recovery", false);
  }
}
