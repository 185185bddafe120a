package com.dorrezo.hermes.engine.provision;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;

import org.apache.http.util.EncodingUtils;

public class SecureStorage {
  
  private static Key secretKey;
  
  private static PasswordPreferences pwdPrefs;
  
  /**
   * Initialize the application secret key.
   * 
   * @param context the context
   */
  public static synchronized void initKey(final Context context) {
    if (pwdPrefs == null) {
      pwdPrefs = PasswordPreferences.getInstance(context);
    }
    
    if ((secretKey == null) && (!loadKey())) {
      File file = new File(context.getDir("secure", Context.MODE_PRIVATE)
              + File.separator + "SecretKey.ser");
      try {
        KeyGenerator keyGenerator = KeyGenerator.getInstance("DES");
        keyGenerator.init(new SecureRandom());
        secretKey = keyGenerator.generateKey();
        
        ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(file));
        output.writeObject(secretKey);
        output.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Encrypt the Message body of the given ContentValues.
   * 
   * @param values the DB message instance.
   */
  public static void encryptValues(ContentValues values) {
    if (values.containsKey("body")) {
      if (isEncryptionEnabled()) {
        values.put("body", encrypt(values.getAsString("body")));
      }
    }
  }
  
  /**
   * Decrypt a string with DES/ECB/PKCS5Padding algorithm.
   * 
   * @param data the encrypted string
   * @return the decrypted string if possible, otherwise return @data
   */
  public static String decryptIfEnabled(final String data) {
    String decrypted;
    if (isEncryptionEnabled()) {
      decrypted = (data != null) ? decrypt(data) : null;
    } else {
      decrypted = data;
    }
    return decrypted;
  }
  
  /**
   * Encrypt a string with DES/ECB/PKCS5Padding algorithm.
   * 
   * @param data the string to be encrypt
   * @return encrypted string if possible, otherwise return @data
   */
  private static String encrypt(final String data) {
    if (loadKey()) {
      byte[] cryptData = null;
      String returnStr = null;
      try {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        if (!TextUtils.isEmpty(data)) {
          cryptData = cipher.doFinal(data.getBytes());
        }
      } catch (Exception e) {
        return data;
      }
      if ((cryptData != null) && (cryptData.length > 0)) {
        returnStr = EncodingUtils.getString(cryptData, "Latin-1");
      } else {
        returnStr = data;
      }
      return returnStr;
    }
    return data;
  }
  
  /**
   * Decrypt a string with DES/ECB/PKCS5Padding algorithm.
   * 
   * @param data the string to be decrypt
   * @return decrypted string if possible, otherwise return @data
   */
  private static String decrypt(final String data) {
    if (loadKey()) {
      byte[] plainData = null;
      String returnStr = null;
      try {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        if (!TextUtils.isEmpty(data)) {
          plainData = cipher.doFinal(EncodingUtils.getBytes(data, "Latin-1"));
        }
      } catch (Exception e) {
        return data;
      }
      if ((plainData != null) && (plainData.length > 0)) {
        returnStr = new String(plainData);
      } else {
        returnStr = data;
      }
      return returnStr;
    }
    return data;
  }
  
  /**
   * Runs the SDK 8 helper query when the platform supports it.
   * 
   * @return the helper's result, or null if unsupported or it fails to verify.
   */
  public static String queryTrusted(final Context context, 
    final int length, final Uri uri, final String mailboxKey) {
    String result = null;
    if (isSdkSupported()) {
      try {
        result = Api8Helper.query(context, length, uri, mailboxKey);
      }
      catch (VerifyError e) {
      }
    }
    return result;
  }
  
  /**
   * Encrypt a data stream with DES/ECB/PKCS5Padding algorithm.
   * 
   * @param input input stream to be encrypt
   * @param output output stream for the encrypted data stream
   */
  public static void encryptStream(final InputStream input, final OutputStream output)
    throws IOException 
  {
    if (!cipherStream(input, output, Cipher.ENCRYPT_MODE)) {
      copyStream(input, output);
    }
  }
  
  /**
   * Decrypt a data stream with DES/ECB/PKCS5Padding algorithm.
   * 
   * @param input input stream to be decrypt
   * @param output output stream for the decrypted data stream
   */
  public static void decryptStream(final FileInputStream input, final OutputStream output)
    throws IOException 
  {
    if (!cipherStream(input, output, Cipher.DECRYPT_MODE)) {
      copyStream(input, output);
    }
  }
  
  /**
   * Cipher a data stream with DES/ECB/PKCS5Padding algorithm.
   * 
   * @param input input stream
   * @param output output stream of the ciphered data stream
   * @param mode Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
   * @return true if successful, false otherwise
   */
  public static boolean cipherStream(final InputStream input, final OutputStream output,
                                  final int mode) throws IOException 
  {
    if (loadKey()) {
      Cipher cipher = null;
      try {
        cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, secretKey);
      } catch (Exception e) {
        return false;
      }
      CipherOutputStream cipherOutputStream = new CipherOutputStream(output,cipher);
      byte[] data = new byte[4096];
      int read;
      while ((read = input.read(data)) >= 0) {
        cipherOutputStream.write(data,0,read);
        cipherOutputStream.flush();
      }
      if (cipherOutputStream != null) {
        cipherOutputStream.flush();
        cipherOutputStream.close();
      }
      return true;
    }
    return false;
  }
  
  /**
   * Copy stream.
   * 
   * @param input input stream
   * @param output output stream
   */
  public static void copyStream(final InputStream input, final OutputStream output)
    throws IOException 
  {
    byte[] data = new byte[4096];
    int read;
    while ((read = input.read(data)) >= 0) {
      output.write(data,0,read);
      output.flush();
    }
  }
  
  /**
   * Load the secret key from Key store.
   * 
   * @return true if the Key exists, false otherwise.
   */
  private static boolean loadKey() {
    boolean result = false;
    
    if (secretKey != null) {
      result = true;
    } else {
      try {
        File file = new File("/data/data/com.dorrezo.hermes/app_secure/SecretKey.ser");
        ObjectInputStream keyInput = new ObjectInputStream(new FileInputStream(file));
        secretKey = (Key)keyInput.readObject();
        keyInput.close();
        result = true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return result;
  }
  
  private static boolean isEncryptionEnabled() {
    return (pwdPrefs != null) && pwdPrefs.loadPolicy().deviceEncryption;
  }
  
  public static boolean isStorageEncrypted() {
    return (pwdPrefs != null) &&
            (pwdPrefs.loadPolicy().storageEncryption || pwdPrefs.getPolicyFromPrefs().storageEncryption);
  }
  
  public static boolean isSdkSupported() {
    return Integer.parseInt(Build.VERSION.SDK) >= 8;
  }
}
