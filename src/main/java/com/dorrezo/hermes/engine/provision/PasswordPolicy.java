package com.dorrezo.hermes.engine.provision;

/**
 * Password policy.
 * 
 */
public class PasswordPolicy {
  
  /** Enables password usage. */
  public boolean provisionLock = false;
  
  /** Password type. */
  public int passwordType = 0;
  
  /** Maximum failed password attempts. */
  public int maxFailedAttempts = 10;
  
  /** Complex characters in the password. */
  public int complexCharCount = 0;
  
  /** Minimum length of the password. */
  public int minLength = 4;
  
  /** Password lock period if failed attempts exceeded. */
  public int lockTime= 300;
  
  /** Days to password expiration. */
  public int expireTime = 0;
  
  /** Stored passwords count. */
  public int passwordHistory = 0;
  
  /** Local device wipe. */
  public boolean localDeviceWipe = true;
  
  /** Encrypt the device. */
  public boolean deviceEncryption = false;
  
  /** Encrypt the storage. */
  public boolean storageEncryption = false;
  
  /** Enable password recovery support. */
  public boolean passwordRecovery = false;
  
}
