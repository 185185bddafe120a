package com.dorrezo.hermes.smime;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorrezo.hermes.smime.installer.CertFileUtils;
import com.dorrezo.hermes.util.EventLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The Class CertStore.
 */
public class CertStore {
    
    /** The Constant CREDENTIALS_TYPE_PRIVATE_KEY. */
    /*
     * CredentialsType
     */
    private static final int CREDENTIALS_TYPE_PRIVATE_KEY = 1;
    
    /** The Constant CREDENTIALS_TYPE_CERTIFICATE. */
    private static final int CREDENTIALS_TYPE_CERTIFICATE = 2;
    
    /** The Constant CREDENTIALS_TYPE_CA_CERTIFICATE. */
    private static final int CREDENTIALS_TYPE_CA_CERTIFICATE = 3;
    
    /** The Constant CREDENTIALS_TYPE_KEYSTORE. */
    private static final int CREDENTIALS_TYPE_KEYSTORE = 4;
    
    /** The cert keystore path. */
    private static final String CERT_PATH = "/data/data/com.dorrezo.hermes/cert_keystore/";
    
    /** The cert names. */
    private List <String> certNames = new ArrayList <String>();
    
    /** The prefs key of the stored cert names. */
    private static final String KEY_NAME_ = "KEY_NAME_";
    
    /** The instance. */
    private static CertStore instance;
    
    /** The private key. */
    private PrivateKey privateKey = null;
    
    /** The certificate. */
    private X509Certificate certificate = null;
    
    /** The Constant TAG. */
    static String TAG = CertStore.class.getSimpleName();
    
    /**
     * Instantiates a new cert store.
     */
    private CertStore() {
    }
    
    /**
     * Gets an instance of CertStore.
     * 
     * @return an instance of CertStore
     */
    public synchronized static CertStore getInstance() {
        if (instance == null) {
            instance = new CertStore();
        }
        
        return instance;
    }

    /**
     * Checks if is smime encrypt enabled.
     * 
     * @param context the context
     * @return true, if is smime encrypt enabled
     */
    public static boolean isSmimeEncryptEnabled(final Context context) {
        // An unset preference reads as false, so S/MIME encryption stays off until explicitly
        // enabled.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preference_smime_encrypt", false);
    }
    
    /**
     * Sets the smime encrypt enabled.
     * 
     * @param context the context
     * @param smimeEncryptEnabled the smime encrypt enabled
     */
    public static void setSmimeEncryptEnabled(final Context context, final boolean smimeEncryptEnabled) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("preference_smime_encrypt", smimeEncryptEnabled);
        // commit() writes synchronously; its success result is ignored.
        editor.commit();
    }

    /**
     * Checks if is smime key enabled.
     * 
     * @param context the context
     * @return true, if is smime key enabled
     */
    public static boolean isSmimeKeyEnabled(final Context context) {
        // An unset preference reads as false, so the S/MIME key stays off until explicitly
        // enabled.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preference_smime_key", false);
    }
    
    /**
     * Sets the smime key enabled.
     * 
     * @param context the context
     * @param smimeKeyEnabled the smime key enabled
     */
    public static void setSmimeKeyEnabled(final Context context, final boolean smimeKeyEnabled) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("preference_smime_key", smimeKeyEnabled);
        editor.commit();
    }
    
    /**
     * Moves the cert name to the front of the stored list.
     * 
     * @param context the context
     * @param certName the cert name
     * @return true, if successful
     */
    public boolean removeCertName(Context context, String certName) {
        
        // Unknown names leave the stored list untouched and return false.
        if (!containsCertName(context, certName)) {
            Log.e(TAG, "Not exitst certName:" + certName);
            return false;
        }
        
        // Only the stored order changes; certificate files on disk are left in place.
        removeCertEntry(context, certName);
        
        return true;
    }
    
    /**
     * Checks the name first, so unknown names return false without touching files or preferences.
     */
    public boolean deleteCertificate(Context context, String certName) {
        
        if (!containsCertName(context, certName)) {
            Log.e(TAG, "Not exitst certName:" + certName);
            return false;
        }
        
        // Files are deleted before the name is dropped. If any file fails to delete, the name
        // stays listed and the call can be repeated.
        if (!deleteCertFiles(certName)) {
            return false;
        }
        removeCertFromPrefs(context, certName);

        return true;
    }
    
    /**
     * Delete all certificates.
     * 
     * @param context the android system context of the current installation
     * @return true on success
     */
    @SuppressWarnings("unused")
    public boolean deleteAllCertificates(Context context) {
        
        String certList = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_NAME_, null);
        
        if (certList != null) {
            String [] certInfo = certList.split("/");
            
            // A failed file delete is only logged; the name list below is cleared regardless.
            for (int i = certInfo.length - 1; i >= 0; i--) {
                if (deleteCertFiles(certInfo[i])) {
                    Log.e(TAG, "delete certNames:" + certInfo[i]);
                }
            }
            
            clearCertNames(context);
        }
        
        // Reflects only the preference, so files that failed to delete do not make this false.
        return !hasCertNames(context);
    }
    
    /**
     * Checks for certificate entries.
     * 
     * @param context the android system context of the current installation
     * @return true if the store contains certificates
     */
    public boolean hasCertificate(Context context) {
    	// True only when the first stored entry is non-empty.
    	return (getFirstCertName(context) == null ? false : true);
    }
    
    /**
     * Adds a Certificate Entry.
     * 
     * @param certName the certificate name
     * @return true, if successful
     */
    @SuppressWarnings("unused")
    public boolean addCertName(Context context, String certName) {
        // Names are kept in one preference string, separated by "/", newest first. A name
        // containing "/" would read back as two entries.
        String certList = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_NAME_, null);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        
        if (certList == null) {
            editor.putString(KEY_NAME_, certName);
        } else {
            // Prepending makes the new name the first entry, which getKeystorePath uses. Names are
            // not de-duplicated, so adding one twice stores it twice. Example: adding "b" to "a"
            // stores "b/a".
            editor.putString(KEY_NAME_, certName + "/" +certList);
        }
        editor.commit();
        
        return true;
    }
    
    /**
     * Moves a Cert Entry to the front of the stored list.
     * 
     * @param context the android system context of the current installation
     * @param certName the cert name to move
     * @return true, if successful
     */
    @SuppressWarnings("unused")
    public boolean removeCertEntry(Context context, String certName) {
        // getCertNames returns null when nothing is stored, so a list must exist before this runs;
        // removeCertName checks containsCertName first.
        List certNames = getCertNames(context);
        // remove(Object) drops only the first matching entry.
        certNames.remove(certName);
        
        // The name is prepended even if it was not in the list. Example: moving "c" in "a/b/c"
        // stores "c/a/b".
        String newList = certName;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Iterator it = certNames.iterator();
        while (it.hasNext()) {
            newList = newList + "/" +it.next();
        }
        
        if (newList != null) {
            editor.putString(KEY_NAME_, newList);
        }
        editor.commit();
        
        return true;
    }
    
    public boolean clearCertNames(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // A null value removes the key, so later reads fall back to their null default.
        editor.putString(KEY_NAME_, null);
        editor.commit();
        return true;
    }
    
    public boolean removeCertFromPrefs (Context context, String certName) {
        // Same precondition as removeCertEntry: a stored list must exist.
        List certNames = getCertNames(context);
        certNames.remove(certName);
        
        // Starting from null means an emptied list writes null and removes the key, instead of
        // storing "". Example: removing "b" from "a/b/c" stores "a/c" with order kept.
        String newList = null;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Iterator it = certNames.iterator();
        while (it.hasNext()) {
            String item = (String) it.next();
            if (newList != null) {
                item = newList + "/" +item;
            }
            newList = item;
        }
        
        editor.putString(KEY_NAME_, newList);
        editor.commit();
        return true;
    }
    
    /**
     * Gets the cert names.
     * 
     * @return the cert names
     */
    @SuppressWarnings("unused")
    public List getCertNames(Context context) {
        List retCertNames = null;
        List certNames = new ArrayList();
        // Returns null rather than an empty list when no key is stored.
        String certList = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_NAME_, null);
        /*
         * 등록된 인증서 이름이 있으면
         */
        if (certList != null) {
            // split drops trailing empty strings, so "a/b/" yields two entries.
            String [] certInfo = certList.split("/");
            for (int i = 0; i < certInfo.length; i++) {
                certNames.add(certInfo[i]);
            }
            retCertNames = certNames;
        }
        
        return retCertNames;
    }
    
    public String getFirstCertName(Context context) {
        String retCertName = null;
        String certList = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_NAME_, null);
        
        if (certList != null) {
            String [] certInfo = certList.split("/");
            // An empty first segment, as from a stored "" or "/a", yields null.
            if (certInfo[0].length() != 0) {
                retCertName = certInfo[0];
            }
        }
        
        return retCertName;
    }
    
    /**
     * Checks for cert names.
     * 
     * @param context the android system context for the current installation
     * @return true if there are stored certificates
     */
    @SuppressWarnings("unused")
    public boolean hasCertNames(Context context) {
        String certList = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_NAME_, null);
        int len = 0;
        if (certList != null) {
            String [] certInfo = certList.split("/");
            // Any stored value gives at least one element unless it holds only separators, so a
            // stored "" still counts as present.
            len = certInfo.length;
        }
        
        return (len > 0 ? true : false);
    }
    
    /**
     * Contains cert name.
     * 
     * @param context the context
     * @param certName the cert name
     * @return true, if successful
     */
    @SuppressWarnings("unused")
    public boolean containsCertName(Context context, String certName) {
        boolean isContainCertName = false;
        String certList = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_NAME_, null);
        
        if (certList != null) {
            String [] certInfo = certList.split("/");
            for (int i = 0; i < certInfo.length; i++) {
                // Exact, case-sensitive match on whole entries.
                if (certInfo[i].equals( certName)) {
                    isContainCertName = true;
                    break;
                }
            }
        }
        
        return isContainCertName;
    }
    
    /**
     * Delete cert files.
     * 
     * @param certName the cert name
     * @return true, if successful
     */
    public boolean deleteCertFiles(String certName) {
        boolean deleted = true;
        
        File pathFile = new File(CertStore.CERT_PATH);
        if (pathFile.isDirectory()) {
            File certFile = null;
            
            // Covers all four credential types, so the type constants must stay contiguous from
            // PRIVATE_KEY to KEYSTORE.
            for (int i = CREDENTIALS_TYPE_PRIVATE_KEY; i <= CREDENTIALS_TYPE_KEYSTORE; i++) {
                certFile = new File(pathFile, buildCertFileName(certName, i));
                if (!certFile.exists()) {
                    Log.e(TAG, "file exist - file" + certFile.getAbsolutePath());
                }
                // Missing files count as deleted. The first failed delete stops the loop and
                // leaves the later files in place.
                if (certFile.exists() && !CertFileUtils.deleteFile(certFile)) {
                    deleted = false;
                    Log.e(TAG, "fail delete cert - " + certFile.getAbsolutePath());
                    break;
                }
            }
        } else {
            Log.e(TAG, "not exist - dir" + pathFile.getAbsolutePath());
            // A missing store directory is reported as failure.
            deleted = false;
        }
        
        return deleted;
    }

    /**
     * Import pkcs12.
     * 
     * @param pkcs12Path the pkcs12 path
     * @param pass the pass
     * @param certName the cert name
     * @return true, if successful
     */
    public boolean importPkcs12(String pkcs12Path, String pass, String certName) {
        NativeSMIME smime = new NativeSMIME();
        File pathFile = new File(CertStore.CERT_PATH);
        
        if (!pathFile.isDirectory()) {
            if (pathFile.mkdirs()) {
                Log.e(TAG, "success create dir - path:" + pathFile.getAbsolutePath());
            }
        }
        
        // The .pem file is created empty before the native call. A creation failure is only
        // printed, and the import still runs.
        File pemFile = new File(pathFile, buildCertFileName(certName, CREDENTIALS_TYPE_KEYSTORE));
        if (!pemFile.exists()) {
            try {
                pemFile.createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        
        File privatePath = new File(pathFile, buildCertFileName(certName, CREDENTIALS_TYPE_PRIVATE_KEY));
        File CardPath = new File(pathFile, buildCertFileName(certName, CREDENTIALS_TYPE_CERTIFICATE));
        File rootPath = new File(pathFile, buildCertFileName(certName, CREDENTIALS_TYPE_CA_CERTIFICATE));
                
        // The native call writes the key, certificate and CA files at these paths; 0 means
        // success.
        int inst_result = smime.installPKCS12(pkcs12Path, pass, privatePath.getAbsolutePath(),
                CardPath.getAbsolutePath(), rootPath.getAbsolutePath(), pemFile.getAbsolutePath());
        
        return (inst_result == 0);
    }

    /**
     * Gets the cache dir path.
     * 
     * @param context the context
     * @return the cache dir path
     */
    public String getCacheDirPath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }
    
    /**
     * Gets the recipient cert path.
     * 
     * @param context the context
     * @return the recipient cert path
     */
    public String getRecipientCertPath(Context context) {
        // Example: <cacheDir>/recipientCert. Encryption and deleteCacheFiles use this path with an
        // index appended.
        return this.getCacheDirPath(context) + "/" + this.getRecipientCertFileName();
    }
    
    /**
     * Gets the recipient cert file name.
     * 
     * @return the recipient cert file name
     */
    public String getRecipientCertFileName() {
        return "recipientCert";
    }
    
    /**
     * Gets the keystore path.
     * 
     * @param context the context
     * @return the keystore path
     */
    public String getKeystorePath(Context context) {
        // Uses the first stored name. With none stored, the null name concatenates as "null.pem".
        return CERT_PATH + this.buildCertFileName(this.getFirstCertName(context), CREDENTIALS_TYPE_KEYSTORE);
    }

    /**
     * Read cert file.
     * 
     * @param certName the cert name
     * @param credentials_type the credentials_type
     * @return the byte[]
     */
    public byte [] readCertFile(String certName, int credentials_type) {
        byte [] sm = null;
        File mFile =  new File(CERT_PATH, this.buildCertFileName(certName, credentials_type));
        
        // Returns null when the file is absent or reading throws; errors are only logged.
        if (mFile.exists() || mFile.isDirectory()) {
            try {
                byte [] data = new byte[(int) mFile.length()];
                FileInputStream fis = new FileInputStream(mFile);

                fis.read(data);
                fis.close();
                sm = data;
            } catch (Exception e) {
                Log.e(TAG, "cert file read error: " + e);
            }
        } else {
            Log.e(TAG, "Not Exist key:" + certName + ", credentials_type:" + credentials_type);
        }
        
        return sm;
    }
    
    private String buildCertFileName(String certName, int credentials_type) {
        String fileName = null;

        // Example for "name": name.key, name.crt, name for the CA certificate (no extension), and
        // name.pem. Unknown types also map to the bare name.
        switch (credentials_type) {
        case CertStore.CREDENTIALS_TYPE_PRIVATE_KEY:
            fileName = certName + ".key";
            break;
        case CertStore.CREDENTIALS_TYPE_CERTIFICATE:
            fileName = certName + ".crt";
            break;
        case CertStore.CREDENTIALS_TYPE_CA_CERTIFICATE:
            fileName = certName;
            break;
        case CertStore.CREDENTIALS_TYPE_KEYSTORE:
            fileName = certName + ".pem";
            break;
        default:
            fileName = certName;
            break;
        }
        
        return fileName;
    }
    
    /**
     * Gets the cert.
     * 
     * @return the cert
     * @throws CertException the certificate exception
     */
    public X509Certificate getCertificate(Context context, String certName) throws CertException {

        byte[] credentials = readCertFile(certName, CREDENTIALS_TYPE_CERTIFICATE);
        // A missing file throws CertException, while unparseable bytes come back as null from
        // parseCertificate.
        if (credentials == null) {
            Log.w(TAG, "fail - getCurUserCertficate()");
            throw new CertException();
        }

        return parseCertificate(credentials);
    }
    
    /**
     * Gets the certificate by name.
     * 
     * @param context the context
     * @param certNameLIst the certificate name
     * @return the certificate by name
     * @throws CertException the certificate exception
     */
    public List getCertificates(Context context, String certNameLIst) throws CertException {
        Log.d(TAG, "getCertficateByName name:" + certNameLIst);
        List listCerts = new ArrayList();
        
        // curUser 인증서를 먼저 리스트에 담는다.
        X509Certificate curUserCert = getCertificate(context, certNameLIst);
        // Catches the parse-failure case, which getCertificate returns as null rather than
        // throwing.
        if (curUserCert == null) {
            Log.w(TAG, "fail - getCurUserCertficate()");
            throw new CertException();
        }
        listCerts.add(curUserCert);
        Log.d(TAG, "got a cert");
        
        // The list always holds exactly one certificate.
        return listCerts;
    }

    /**
     * Parses the cert.
     * 
     * @param certByte the certificate bytes
     * @return the x509 certificate
     */
    private X509Certificate parseCertificate(byte[] certByte) {
        X509Certificate cert = null;
       
        try {
            if (certByte != null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(certByte);
                // The X.509 factory accepts DER or PEM-encoded input. This method returns null on
                // null input or on a parse error.
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                
                cert = (X509Certificate) factory.generateCertificate(bais);
            }
        } catch (CertificateException e) {
            Log.w(TAG, "parseCert(): " + e);
        }
        
        return cert;
    }
    
    /**
     * Save cert file.
     * 
     * @param certNameBytes the cert name bytes
     * @param dataBytes the data bytes
     * @return true, if successful
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public boolean saveCertFile(byte[] certNameBytes, byte[] dataBytes) throws IOException {
        boolean success = false;
        
        // Both arrays must be non-null and at most 65535 bytes; otherwise this returns false
        // without touching disk.
        if (certNameBytes != null && certNameBytes.length <= 65535) {
            if (dataBytes != null && dataBytes.length <= 65535) {
                File pathFile = new File(CERT_PATH);
                if (!pathFile.isDirectory()) {
                    if (pathFile.mkdirs()) {
                        Log.e(TAG, "success create dir - path:" + pathFile.getAbsolutePath());
                    }
                }
                
                // The name bytes are decoded as UTF-8 to form the file name.
                File keyPath = new File(pathFile, toFileName(certNameBytes));
                if (!keyPath.exists()) {
                    try {
                        keyPath.createNewFile();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                
                InputStream bis = new BufferedInputStream(new ByteArrayInputStream((dataBytes)));
                // FileOutputStream truncates, so an existing file is overwritten. Stream
                // IOExceptions propagate to the caller.
                OutputStream bos = new BufferedOutputStream(new FileOutputStream(keyPath));
                
                byte[] buffer = new byte[1024];
                int length = 0;
                while((length = bis.read(buffer, 0, 1024)) != -1) {
                    bos.write(buffer, 0, length);
                }
                
                bos.flush();
                bos.close();
                bis.close();
                success = true;
            }
        }
        
        return success;
    }

    public byte [] readCertFileByName(byte [] certNameBytes) {
        byte [] sm = null;
        // Returns null when the file is missing or cannot be read.
        File mFile =  new File(CERT_PATH, toFileName(certNameBytes));
        
        if (mFile.exists() || mFile.isDirectory()) {
            try {
                byte [] data = new byte[(int) mFile.length()];
                FileInputStream fis = new FileInputStream(mFile);

                fis.read(data);
                fis.close();
                Log.e(TAG, "data length:" + data.length);
                sm = data;
            } catch (Exception e) {
                Log.w(TAG, "cert file read error: " + e);
            }
        }
        
        return sm;
    }
    
    /**
     * To file name.
     * 
     * @param nameBytes the name bytes
     * @return the string
     */
    private static String toFileName(byte[] nameBytes) {

        try {
            return new String(nameBytes, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * Sign and/or encrypt mail.
     * 
     * @param context the context
     * @param flags 1 to sign, 2 to encrypt, 3 to sign and encrypt
     * @param certKeystorePath the cert keystore path
     * @param rfc822File the rfc822 file
     * @param smimeEmlPath the smime eml path
     * @param certCountHere the cert count here
     * @return true, if successful
     */
    
    public boolean signAndEncryptMail(Context context, int flags,
			File certKeystorePath, File rfc822File, File smimeEmlPath,
			int certCountHere) {
		NativeSMIME smime = new NativeSMIME();

		// returnVal starts at 0, so a flags value other than 1, 2 or 3 produces no output yet
		// returns true.
		int returnVal = 0;
		String smimeEmlPathStr = smimeEmlPath.getAbsolutePath();
		File signedFile = null;

		// The whole message is loaded into memory and trimmed of surrounding whitespace.
		String rfc822FileString = this.readFileAsString(rfc822File).trim();

		if (flags == 1) { // Only sign
			returnVal = smime.signingMailbyCMSaddHead(
					this.getKeystorePath(context),
					certKeystorePath.getAbsolutePath(), smimeEmlPathStr,
					rfc822FileString);
			if (returnVal == 0) {
				Log.e(TAG, "Sucess create smime mail");
			}
		} else if (flags == 2) { // Only encrypt
			// Recipient certificates are read from the cache as recipientCert0 to
			// recipientCert(N-1), where N is certCountHere.
			String recipientCertPath = this.getRecipientCertPath(context);
			returnVal = smime.encryptSMIMEbyCMSaddHead(
					certKeystorePath.getAbsolutePath(), smimeEmlPathStr,
					rfc822FileString, recipientCertPath, certCountHere);
			if (returnVal == 0) {
				Log.e(TAG, "Sucess create smime mail");
			}
		} else if (flags == 3) { // sign and encrypt
			// 1. Make file for signFile
			try {
				signedFile = File.createTempFile("rfc822SignedText", null,
						context.getCacheDir());
			} catch (IOException e) {
				EventLog.logError(context, TAG, e.toString());
				e.printStackTrace();
			}
			// Signing writes to the temporary file first; that signed file is then encrypted.
			// Encryption runs only if signing returned 0.
			returnVal = signedFile == null ? -1 : smime.signingMailbyCMS(this.getKeystorePath(context),
					certKeystorePath.getAbsolutePath(),
					signedFile.getAbsolutePath());
			if (returnVal == 0) {
				Log.d(TAG, "Sucess signing mail");
				// Sign file path to encrypted part
				String recipientCertPath = this.getRecipientCertPath(context);
				returnVal = smime.encryptSMIMEbyCMSaddHead(
						signedFile.getAbsolutePath(), smimeEmlPathStr,
						rfc822FileString, recipientCertPath, certCountHere);
				if (returnVal == 0) {
					Log.d(TAG, "Sucess encrypt mail");
				}
			}
		}

		if (signedFile != null && !CertFileUtils.deleteFile(signedFile)) {
			Log.e(TAG, "delete Fail:" + signedFile.getAbsolutePath());
		}

		// Recipient files are removed whatever the outcome, but only when a count was given.
		if (certCountHere > 0) {
			/*
			 * recipient cert file will be removed after the encryption.
			 */
			this.deleteCacheFiles(context, certCountHere);
		}

		return returnVal == 0;
	}
    
    private String readFileAsString(File inputFile) {
        
        byte [] buf = CertFileUtils.readFile(inputFile);
        
        // Decoded with the platform default charset.
        return new String(buf);
    }
    
    public String toPemCertificate(String X509CertificateString) {
        StringBuffer sb = new StringBuffer();
        sb.append("-----BEGIN CERTIFICATE-----");
        sb.append("\n");
        
        // Expects Base64 without line breaks. Example: a 130-character input gives lines of 64, 64
        // and 2 characters. An empty input yields only the header and footer.
        for (int i = 0; i < X509CertificateString.length(); i = i + 64) {
            int len = i + 64 > (X509CertificateString.length() - 1) ? X509CertificateString.length() : i + 64 ;
            CharSequence tmp = X509CertificateString.subSequence(i, len);
            sb.append(tmp);
            sb.append("\n");
        }
        
        sb.append("-----END CERTIFICATE-----");
        sb.append("\n");
        
        return sb.toString();
    }
    
    public void writeCacheFile(Context context, String recipientCertName, byte [] recipientCertData) {
        
        String CacheDirPath = this.getCacheDirPath(context);
        // Overwrites any file of the same name. Names should follow recipientCert plus an index so
        // deleteCacheFiles removes them. I/O errors are printed, not thrown.
        File mCertFile = new File(CacheDirPath, recipientCertName);
        Log.w(TAG, "mCertFile:" + mCertFile.getAbsolutePath());

        InputStream bis = new BufferedInputStream(new ByteArrayInputStream((recipientCertData)));
        OutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(mCertFile));
            
            byte[] buffer = new byte[1024];
            int length = 0;
            while((length = bis.read(buffer, 0, 1024)) != -1) {
                bos.write(buffer, 0, length);
            }
            
            bos.flush();
            bos.close();
            bis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException ignored) {
            }
        }
        
    }
    
    public void deleteCacheFiles(Context context, int certCountHere) {
        for (int i = 0; i < certCountHere; i++) {
            
            // Example: a count of 2 deletes recipientCert0 and recipientCert1. A failed delete is
            // only logged.
            String recipientCertFilePath = this.getRecipientCertPath(context) + Integer.toString(i);
            File file = new File(recipientCertFilePath);
            if (!CertFileUtils.deleteFile(file)) {
                Log.e(TAG, "delete Fail:" + file.getAbsolutePath());
            }
        }
    }

}
