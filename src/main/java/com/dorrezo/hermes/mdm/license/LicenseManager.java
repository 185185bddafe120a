/*
 * Loads one license record from a content provider, checks its key through LicenseKeyManager and
 * writes the valid flag back. loadLicenseFromProvider must run first, since checkLicenseKey and
 * revokeLicense read the account id, key and mail address fields it fills. The single shared
 * instance keeps these fields between calls.
 */
package com.dorrezo.hermes.mdm.license;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dorrezo.hermes.mdm.LicenseDataColumns;
import com.dorrezo.hermes.mdm.MdmDataQuery;
import com.dorrezo.hermes.mdm.crypto.ObfuscationException;
import com.dorrezo.hermes.mdm.crypto.StringObfuscator;
import com.dorrezo.hermes.verify.DeviceIdentity;
import com.dorrezo.hermes.verify.licensekey.LicenseKeyManager;

public class LicenseManager {
    public static final String logTag = LicenseManager.class.getSimpleName();
    /**
     * Shared instance; the context from the first getInstance call is kept for every later call.
     */
    private static LicenseManager instance;
    private Context appContext;
    private boolean valid = false;
    private long accountId;    
    private String accountType;
    
    private String licenseKey;
    private String licenseMailAddress; 
    
    private String deviceId;

    
    public LicenseManager(Context context) {
        appContext = context;
    }

    public static synchronized LicenseManager getInstance(Context context) {
        if (instance == null) {
            instance = new LicenseManager(context);
        }

        return instance;
    }
    
    public String checkLicenseKey(Context context) {
        return verifyLicense(context, licenseKey, licenseMailAddress, accountId);
    }

    public boolean revokeLicense(Context context) {
        return deactivateLicense(context, accountId);
    }
    
    public boolean loadLicenseFromProvider(Context context){
        Cursor cursor = null;
        try{
            cursor = context.getContentResolver().query(LicenseDataColumns.LICENSE_CONTENT_URI, null, null, null, null);
            if(cursor != null){
                // Only the first row is read; with no row, every field keeps its earlier value.
                if(cursor.moveToFirst()){
                    accountId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    accountType = cursor.getString(cursor.getColumnIndexOrThrow("account_type"));
                    licenseKey = cursor.getString(cursor.getColumnIndexOrThrow("license_key"));
                    licenseMailAddress = cursor.getString(cursor.getColumnIndexOrThrow("license_mail_address"));
                    valid = cursor.getInt(cursor.getColumnIndexOrThrow("license_valid_value")) == 1? true : false;
                }
            }
        }
        catch(Exception e){
            // A failed query or missing column is logged, and loading continues with the current
            // field values.
            Log.e(logTag,e.getMessage());
        }
        finally{
            if(cursor !=null)
                cursor.close();
        }
        String mDeviceSecretKey = MdmDataQuery.getClientEncryptionKey(context);
        // The stored key and address are decrypted with the account type joined to the client
        // encryption key, e.g. type "A" and key "k1" give "Ak1".
        String deviceKey = accountType  + mDeviceSecretKey;
        try{
            licenseKey = StringObfuscator.decrypt(licenseKey,deviceKey);
            licenseKey = licenseKey.trim();
            
            licenseMailAddress = StringObfuscator.decrypt(licenseMailAddress,deviceKey);
            licenseMailAddress = licenseMailAddress.trim();
        }catch(ObfuscationException e){
            // If decryption throws, fields already decrypted keep the new value and the rest keep
            // the stored text.
            e.printStackTrace();
        }
        Log.i(logTag, "IsValidLicense : " + valid);
        // Returns the stored flag, not the result of a fresh key check.
        return valid;
    }
    
    public static String digitsOnly(String input) {
        StringBuffer output = new StringBuffer(input.length());
        output.setLength(input.length());
        int i, j=0;
        for (i=0; i < input.length(); i++) {
            char p = input.charAt(i);
            if (TextUtils.isDigitsOnly(String.valueOf(p))) {
                output.setCharAt(j, p);
                j++;
            }
        }
        return output.toString().trim();
    }
    
    /**
     * Strips non-digits from a non-empty key, lets LicenseKeyManager check and save it with the
     * mail address and device id, and marks the record valid only on "OK"; other answers are
     * returned unchanged and leave the flag alone.
     */
    private String verifyLicense(Context context, String inputLicenseKey, String mdmLicenseMailAddress, long accountId) {
        // Uses the context captured at construction, not the argument, which only serves the
        // provider update.
        deviceId = DeviceIdentity.getDeviceId(appContext.getApplicationContext());
        if(!TextUtils.isEmpty(inputLicenseKey))
            inputLicenseKey = digitsOnly(inputLicenseKey);
        LicenseKeyManager keyManager = new LicenseKeyManager(appContext);
        String ret = keyManager.checkAndSaveKey(inputLicenseKey,mdmLicenseMailAddress,deviceId);
        if(ret.equals("OK")){
            Log.i(logTag, "check license sucess");
            setLicenseValid(context, accountId, true);
        }
        return ret;
    }
    
    /**
     * Returns true only when the update changed at least one row; an exception is logged and
     * counts as zero rows.
     */
    private boolean setLicenseValid(Context context, long accountId, boolean valid){
        boolean result = true;
        Uri setValueUri = ContentUris.withAppendedId(LicenseDataColumns.VALID_VALUE_URI, accountId);
        ContentValues values = new ContentValues();
        values.put("license_valid_value", valid ? 1 : 0);
        
        int updatedRows = 0;
        try{
            updatedRows = context.getContentResolver().update(setValueUri, values, null, null);
        }catch(Exception e){
            Log.e(logTag, e.getMessage());
        }
        if(updatedRows >0 ){
            result = true;
        }else{
            result = false;
        }
        return result;
    }
    
    /**
     * Clears the valid flag and resets the saved key info; returns true whatever the update did.
     */
    private boolean deactivateLicense(Context context, long accountId){
        setLicenseValid(context, accountId, false);
        new LicenseKeyManager(context).resetKeyInfo();
        return true;
    }
}
