package com.dorrezo.hermes.mdm;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Test helper: writes rows into the MDM provider as an MDM agent app does, encrypting the
 * protected values the way the app's mdm.crypto classes read them.
 */
public class MdmAgent {

    public static final String AUTHORITY = "content://com.dorrezo.hermes.mdm.mdmprovider/";
    public static final String ACCOUNT_TYPE = "com.example.mdmagent";
    public static final String CLIENT_KEY = "agent-secret-1";

    private static final byte[] IV = {-30, -32, 117, -124, -69, 36, -99, -65, -63, -114, 116, -81, 7, -13, -111, -60};

    private final ContentResolver resolver;

    public MdmAgent(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public Uri insert(String table, ContentValues values) {
        values.put("account_type", ACCOUNT_TYPE);
        return resolver.insert(Uri.parse(AUTHORITY + table), values);
    }

    /** The agent's status row, holding the encryption key of the protected values. */
    public Uri insertStatus() {
        ContentValues status = new ContentValues();
        status.put("client_package_name", "com.example.mdmagent");
        status.put("client_package_version", "1.0");
        status.put("client_encryption_key", CLIENT_KEY);
        status.put("client_company_info", "Example Corp");
        status.put("mdm_api_version_name", "1.0");
        status.put("mdm_api_version_code", 1);
        status.put("pushed_sync_status", 1);
        return insert("mdm_status_infomation", status);
    }

    /**
     * Ends the app's work as the end of its process would (the engine tests'
     * EngineSetup.freshProcess, which also drops the MDM licence holder), so that nothing of a test reaches
     * the next test class.
     */
    public static void endProcess() throws Exception {
        com.dorrezo.hermes.engine.EngineSetup.freshProcess();
    }

    /** A protected value as the agent stores it. */
    public static String encrypt(String value) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBEWITHSHAAND256BITAES-CBC-BC");
        SecretKey tmp = factory.generateSecret(
                new PBEKeySpec((ACCOUNT_TYPE + CLIENT_KEY).toCharArray(), new byte[20], 1024, 256));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(tmp.getEncoded(), "AES"), new IvParameterSpec(IV));
        byte[] sealed = cipher.doFinal(("mdm.AESObfuscator-1|" + value).getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(sealed, Base64.DEFAULT);
    }
}
