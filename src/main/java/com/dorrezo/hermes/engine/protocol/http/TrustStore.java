/*
 * Static holder of the app's trust state: a local KeyStore.bks file in a private directory, a
 * trust manager built over it, the platform default trust manager, and a trust-all manager. init
 * must run before getTrustManager or DelegatingTrustManager use these fields, because all of them
 * start out null. A server chain recorded during a handshake can later be written into the local
 * store by restoreCertificates, when the all_ssl_certification preference is set. addCertificates
 * then rebuilds keyStoreTrustManager and rewrites the file.
 */
package com.dorrezo.hermes.engine.protocol.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustStore {
	private static final String TAG = TrustStore.class.getSimpleName();
	/**
	 * Null when the file failed to load; addCertificates then replaces it with a new empty store.
	 */
	private static KeyStore keyStore;
	private static X509TrustManager trustAllManager;
	/**
	 * Package-private so DelegatingTrustManager can read it for its leaf-only fallback check.
	 */
	static X509TrustManager keyStoreTrustManager;
	static X509TrustManager defaultTrustManager;
	/**
	 * Holds only the most recent chain seen by checkServerTrusted.
	 */
	private static X509Certificate[] serverCertificates = null;
	private static File keyStoreFile = null;
	public static void init(Context context){
		// After a failed load keyStore is null, so the next call runs init again; trustAllManager
		// is replaced on every run.
		if (keyStoreFile == null || keyStore == null) {
			try {
				TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
				keyStoreFile = new File(context.getDir("KeyStore",Context.MODE_PRIVATE)+File.separator+"KeyStore.bks");
				keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				FileInputStream stream = null;
				try {
					// A missing file leaves stream null, and KeyStore.load with a null stream
					// creates an empty store, so the first run starts empty.
					stream = new FileInputStream(keyStoreFile);
				} catch (FileNotFoundException e) {
				}
				try {
					keyStore.load(stream, "".toCharArray());
				} catch (IOException e) {
					Log.e(TAG, "KeyStore IOException while initializing TrustManagerFactory ",e);
					keyStore = null;
				} catch (CertificateException e) {
					Log.e(TAG, "KeyStore CertificateException while initializing TrustManagerFactory ",e);
					keyStore = null;
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException e) {
						}
					}
					// An unreadable or corrupt file is deleted, so the next init starts from an
					// empty store.
					if (keyStore == null && keyStoreFile != null) {
						keyStoreFile.delete();
					}
				}
				// If keyStore is null here, TrustManagerFactory falls back to the platform trust
				// store, so keyStoreTrustManager then behaves like the default.
				tmf.init(keyStore);
				TrustManager[] trustManagers = tmf.getTrustManagers();
				if (trustManagers != null) {
					for (TrustManager trustManager : trustManagers) {
						if (trustManager instanceof X509TrustManager) {
							keyStoreTrustManager = (X509TrustManager) trustManager;
							break;
						}
					}
				}
				// A second factory initialised with no key store gives the platform default trust
				// manager.
				tmf = TrustManagerFactory.getInstance("X509");
				tmf.init((KeyStore) null);
				trustManagers = tmf.getTrustManagers();
				if (trustManagers != null) {
					for (TrustManager trustManager : trustManagers) {
						if (trustManager instanceof X509TrustManager) {
							defaultTrustManager = (X509TrustManager) trustManager;
							break;
						}
					}
				}
			} catch (NoSuchAlgorithmException e) {
				Log.e(TAG, "Unable to get X509 Trust Manager ", e);
			} catch (KeyStoreException e) {
				Log.e(TAG, "Key Store exception while initializing TrustManagerFactory ",e);
			} catch (Exception e) {
				Log.e(TAG, "Key Store exception while initializing TrustManagerFactory ",e);
			}
			// This is outside the try, so the trust-all manager exists even when building the
			// other trust managers failed.
			trustAllManager = new NullIssuerTrustManager();
		}
	}
	/**
	 * Private default constructor.
	 */
	private TrustStore() {
	}

	/**
	 * Gets the trust manager for the specified host URL that is appropriate for
	 * this security settings.
	 * 
	 * @param hostname
	 *            Host used to match trust manager for.
	 * @param checkCertificates
	 *            True to check certificates against the trust stores;
	 *            otherwise, false.
	 * 
	 * @return Trust manager used when connecting to the host URL.
	 */
	public static X509TrustManager getTrustManager(Context context,
												   String hostname,
												   boolean checkCertificates) {
		// Returns null for false until init has run.
		return checkCertificates ? DelegatingTrustManager.create(context,hostname) : trustAllManager;
	}

	/**
	 * Only stores the preference that restoreCertificates reads; it does not change the trust
	 * managers in use.
	 */
	public static void setTrustAllCertificates(Context context, boolean trustAll) {
		SharedPreferences.Editor prefs = context.getSharedPreferences("shared_ssl",
				Context.MODE_PRIVATE).edit();
		prefs.putBoolean("all_ssl_certification", trustAll);
		prefs.commit();
	}

	public static void setServerCertificates(Context context,
			X509Certificate[] serverCertificates) {
		TrustStore.serverCertificates = serverCertificates;
	}

	/**
	 * Does nothing unless the preference is set and a handshake has recorded a chain; a failure to
	 * save is printed, not thrown.
	 */
	public static void restoreCertificates(Context context) {
		if (context == null) {
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences("shared_ssl",
				Context.MODE_PRIVATE);
		boolean trustAll = false;
		if (prefs != null) {
			trustAll = prefs.getBoolean("all_ssl_certification", false);
		}
		if (trustAll && (serverCertificates != null)) {
			try {
				addCertificates("alias", serverCertificates);
			} catch (CertificateException e) {
				e.printStackTrace();
			}
		}
	}

	public static X509Certificate[] getServerCertificates() {
		return serverCertificates;
	}

	/**
	 * A null array does nothing. Each non-null certificate is stored under its subject DN, so a
	 * second certificate with the same subject replaces the first. The trust manager is rebuilt
	 * before the file is written, so even when the write fails with CertificateException, new
	 * certificates are already trusted in memory. Algorithm and key store errors are only logged.
	 */
	public static void addCertificates(String host, X509Certificate[] certificates) throws CertificateException {
		if (certificates != null) {
			try {
				TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
				if (keyStore == null) {
					KeyStore emptyStore = KeyStore.getInstance(KeyStore.getDefaultType());
					try {
						emptyStore.load(null, "".toCharArray());
					} catch (IOException e) {
						throw new CertificateException("Unable to create KeyStore: " + e.getMessage());
					}
					keyStore = emptyStore;
				}
				for (X509Certificate certificate : certificates) {
					if (certificate != null && certificate.getSubjectDN() != null) {
						keyStore.setCertificateEntry(certificate.getSubjectDN().toString(), certificate);
					}
				}
				tmf.init(keyStore);
				TrustManager[] trustManagers = tmf.getTrustManagers();
				if (trustManagers != null) {
					for (TrustManager trustManager : trustManagers) {
						if (trustManager instanceof X509TrustManager) {
							keyStoreTrustManager = (X509TrustManager) trustManager;
							break;
						}
					}
				}
				FileOutputStream keyStoreOutputStream = null;
				try {
					keyStoreOutputStream = new FileOutputStream(keyStoreFile);
					keyStore.store(keyStoreOutputStream, "".toCharArray());
					keyStoreOutputStream.flush();
					keyStoreOutputStream.close();
				} catch (FileNotFoundException fnfe) {
					throw new CertificateException("Unable to write KeyStore: "+ fnfe.getMessage());
				} catch (java.security.cert.CertificateException ce) {
					throw new CertificateException("Unable to write KeyStore: "+ ce.getMessage());
				} catch (IOException ioe) {
					throw new CertificateException("Unable to write KeyStore: "+ ioe.getMessage());
				} finally {
					if (keyStoreOutputStream != null) {
						try {
							keyStoreOutputStream.close();
						} catch (IOException e) {
						}
					}
				}
			} catch (NoSuchAlgorithmException e) {
				Log.e(TAG, "Unable to get X509 Trust Manager ", e);
			} catch (KeyStoreException e) {
				Log.e(TAG, "Key Store exception while initializing TrustManagerFactory ",e);
			}
		}
	}

}
