/*
 * Keeps a single client certificate as client.pfx in the app's files directory, with its password
 * stored in the PREF_KEYMANAGER preferences under KEY_PASSWORD and encrypted through CipherUtil. A
 * process-wide singleton caches the KeyManagers built from that PKCS12 file; getKeyManagers loads
 * them on first use, and clearKeyManagers or deleteCertificate drop the cache so that a later call
 * reloads or returns null. importCertificate saves the password and copies the file but does not
 * clear the cache, so key managers that are already loaded stay in use until the cache is cleared.
 */
package com.dorrezo.hermes.engine.protocol.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dorrezo.hermes.engine.CipherUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

import org.apache.commons.io.IOUtils;

/**
 * 客户端证书管理类。
 */
public class ClientCertManager {

	/**
	 * Created lazily by getInstance.
	 */
	private static ClientCertManager instance = null;
	/**
	 * Null means not loaded yet, load failed, or cleared; it is only assigned after a successful
	 * loadKeyStore.
	 */
	private KeyManager[] keyManagers;

	/**
	 * 此函数唯一地返回了一个本类的instance
	 * 
	 * @return 唯一地返回了一个本类的instance
	 */
	public synchronized static ClientCertManager getInstance() {
		// The class-level lock makes concurrent first calls create a single instance.
		if (instance == null) {
			instance = new ClientCertManager();
		}
		return instance;
	}
	
	/**
	 * The same password unlocks both the PKCS12 store and its private keys. On any exception,
	 * including a null password, the stack trace is printed and false is returned, leaving the
	 * previous cache untouched.
	 */
	public synchronized boolean loadKeyStore(InputStream inputStream, String password) {
		boolean success = false;
		
		try {
			// Using the PKCS12 certificate store.
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(inputStream, password.toCharArray());

			// Using the default Key Manager factory.
			KeyManagerFactory keyManagerFactory = KeyManagerFactory
					.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagerFactory.init(keyStore, password.toCharArray());
			keyManagers = keyManagerFactory.getKeyManagers();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return success;
	}

	/**
	 * 如果能得到一个合法的keyManagers就返回它，反之返回null。
	 * 
	 * @param context - Android应用程序框架提供的操作系统相关服务的接口
	 * @return 如果能得到一个合法的keyManagers就返回它，反之返回null。
	 */
	public synchronized KeyManager[] getKeyManagers(Context context) {
		// 已经加载过或没有证书时，直接返回
		if ( (keyManagers != null) || !hasCertificate( context ) ) {
			// Reached either with a cached value or with a null cache and no certificate file, and
			// in the second case it returns null.
			return keyManagers;
		}
		
		// 从证书文件加载
		SharedPreferences sharedPrefs = context
				.getSharedPreferences("PREF_KEYMANAGER", Context.MODE_PRIVATE);
		
		InputStream inputStream = null;
		try {
			inputStream = openCertificateStream(context);
			// A failed load leaves the cache null, so the next call tries to read the file again.
			if (!loadKeyStore(inputStream, readPassword(sharedPrefs))) {
				clearKeyManagers();
			}
		} catch (FileNotFoundException e) {
			clearKeyManagers();
		} finally {
			// Runs on success and failure; closeQuietly also accepts the null left when the file
			// could not be opened.
			IOUtils.closeQuietly(inputStream);
		}
		
		return keyManagers;
	}

	/**
	 * Only a non-empty stored value is decrypted, matching importCertificate, which encrypts only
	 * a non-empty password.
	 */
	private String readPassword(SharedPreferences sharedPrefs) {
		String password = sharedPrefs.getString("KEY_PASSWORD", "");
		if (!TextUtils.isEmpty(password)) {
			password = CipherUtil.decrypt(password);
		}
		return password;
	}
	
	public String getPassword(Context context) {
		SharedPreferences sharedPrefs = context
				.getSharedPreferences("PREF_KEYMANAGER", Context.MODE_PRIVATE);
		return readPassword(sharedPrefs);
	}

	private InputStream openCertificateStream(Context context)
			throws FileNotFoundException {
		return new FileInputStream(getCertificateFile(context));
	}
	
	/**
	 * Builds the same path as getCertificateFile, as a string.
	 */
	public String getCertificatePath(Context context) {
		return context.getFilesDir().getAbsolutePath() + "/client.pfx";
	}
	
	private File getCertificateFile(Context context) {
		return new File(context.getFilesDir(), "client.pfx");
	}

	/**
	 * Checks only that the file exists, not that it can be loaded with the stored password.
	 */
	public boolean hasCertificate(Context context) {
		File certFile = getCertificateFile(context);
		return certFile.exists();
	}

	/**
	 * Returns true only if the file opens as a PKCS12 store with this password; a missing file or
	 * a wrong password both give false. It changes neither the preferences nor the cache.
	 */
	public boolean validateCertificate(File certificateFile,
			String certificatePassword) {
		boolean isValidCertificate = true;
		InputStream inputStream = null;
		try {
			// Using the PKCS12 certificate store.
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			inputStream = new FileInputStream(certificateFile);
			keyStore.load(inputStream, certificatePassword.toCharArray());
		} catch (Exception e) {
			Log.w("TrustKeyManagerFactory", "no validate cert");
			isValidCertificate = false;
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
		return isValidCertificate;
	}

	public synchronized void clearKeyManagers() {
		keyManagers = null;
	}

	/**
	 * The password is committed before any copy takes place. The method returns false when the
	 * copy throws or copies no bytes; IOUtils.copy also reports a stream over 2 GB as -1, which
	 * takes the same false path. An IOException from closing the streams propagates to the caller.
	 */
	public boolean importCertificate(Context context,
			File certificateFile,
			String certificatePassword) throws IOException {
		
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		SharedPreferences sharedPrefs = context
				.getSharedPreferences("PREF_KEYMANAGER", Context.MODE_PRIVATE);
		String password = certificatePassword;
		if (!TextUtils.isEmpty(certificatePassword)) {
			password = CipherUtil.encrypt(certificatePassword);
		}
		SharedPreferences.Editor edit = sharedPrefs.edit();
		edit.putString("KEY_PASSWORD", password);
		edit.commit();
		File target = new File(context.getFilesDir(), "client.pfx");
		// When the caller passes the target file itself, nothing is copied or deleted and only the
		// password is updated.
		if (!target.equals(certificateFile)) {
			try {
				bos = new BufferedOutputStream(new FileOutputStream(target));
				bis = new BufferedInputStream(new FileInputStream(certificateFile));
				if (IOUtils.copy(bis, bos) > 0) {
					bos.flush();
				} else {
					return false;
				}
			} catch (IOException ie) {
				return false;
			} finally {
				if (bos != null) {
					bos.close();
				}
				if (bis != null) {
					bis.close();
				}
			}
			// Removes the source once its bytes are in client.pfx; the result of the delete is
			// ignored.
			certificateFile.delete();
		}
		return true;
	}

	/**
	 * Returns an empty string when there is no certificate or it cannot be read, and "Unknown"
	 * when the file loads but yields no CN.
	 */
	public String getCertificateCommonName(Context context) {

		if (!hasCertificate(context)) {
			return "";
		}
		SharedPreferences sharedPrefs = context
				.getSharedPreferences("PREF_KEYMANAGER", Context.MODE_PRIVATE);
		try {
			InputStream inputStream = openCertificateStream(context);
			String password = readPassword(sharedPrefs);
			try {
				// Using the PKCS12 certificate store.
				KeyStore keyStore = KeyStore.getInstance("PKCS12");
				keyStore.load(inputStream, password.toCharArray());
				Enumeration<String> aliases = keyStore.aliases();
				String commonNames = "";
				while (aliases.hasMoreElements()) {
					Certificate certificate = keyStore.getCertificate(aliases
							.nextElement());
					if (certificate == null
							|| !(certificate instanceof X509Certificate)) {
						continue;
					}
					String principal = ((X509Certificate) certificate)
							.getSubjectDN().getName();
					// Each X509 entry overwrites the previous value, so the last alias decides; if
					// it has no CN, the result becomes "Unknown" even when an earlier entry had
					// one.
					commonNames = extractCommonName(principal);
				}
				if (TextUtils.isEmpty(commonNames)) {
					commonNames = "Unknown";
				}
				return commonNames;
			} catch (Exception e) {
			} finally {
				IOUtils.closeQuietly(inputStream);
			}
		} catch (FileNotFoundException e) {
		}
		return "";
	}

	/**
	 * Example: "CN=srv1,OU=x,CN=srv2" gives "srv1:srv2". The contains test ignores case but the
	 * split does not, so "cn=srv1" yields a single token and is skipped. With a null principal or
	 * no CN, the method returns null.
	 */
	private String extractCommonName(String principal) {
		String result = null;
		if (principal != null) {
			String[] columns = principal.split(",");
			StringBuffer commonNames = new StringBuffer();
			for (String column : columns) {
				if (column.toUpperCase().contains("CN=")) {
					String[] tokens = column.split("CN=");
					if (tokens == null) {
						return result;
					}
					if (tokens.length >= 2) {
						commonNames.append(tokens[1]).append(":");
					}
				}
			}
			if (commonNames.length() > 0) {
				if (commonNames.charAt(commonNames.length() - 1) == ':') {
					commonNames.deleteCharAt(commonNames.length() - 1);
				}
				result = commonNames.toString();
			}
		}
		return result;
	}

	/**
	 * Removing the file makes hasCertificate false, so after the cache is cleared getKeyManagers
	 * returns null.
	 */
	public void deleteCertificate(Context context) {
		File clientCert = getCertificateFile(context);
		if (clientCert != null) {
			clientCert.delete();
		}
		SharedPreferences sharedPrefs = context
				.getSharedPreferences("PREF_KEYMANAGER", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPrefs.edit();
		edit.putString("KEY_PASSWORD", "");
		edit.commit();
		clearKeyManagers();
	}

}
