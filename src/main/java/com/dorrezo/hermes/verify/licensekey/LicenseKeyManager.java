/*
 * Keeps license state in the default SharedPreferences, each value encrypted by PurchaseChecker
 * with the device identifier. Ids 0 to 4 hold a response code and the verify, grace, grace-retry
 * and last-check times; ids 5 to 7 hold the key, email and phone strings. The constructor loads
 * the times into fields, and saveEncryptedTime updates field and preference together. The verify
 * methods query LicenseVerifier: "OK" stores response 0 with a one-day verify time, while a
 * rejection resets to response 2. handleLicenseState reads the response to decide whether the app
 * may proceed and whether to start a background check service.
 */
package com.dorrezo.hermes.verify.licensekey;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.dorrezo.hermes.engine.AccountNotFoundException;
import com.dorrezo.hermes.engine.AccountProvider;
import com.dorrezo.hermes.engine.HermesUtils;
import com.dorrezo.hermes.mdm.MdmDataQuery;
import com.dorrezo.hermes.mdm.license.MoxierMailMdmLicensingService;
import com.dorrezo.hermes.util.EventLog;
import com.dorrezo.hermes.verify.AmountCodec;
import com.dorrezo.hermes.verify.DeviceIdentity;
import com.dorrezo.hermes.verify.PurchaseChecker;

import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LicenseKeyManager {

	private static final String LOG_TAG = LicenseKeyManager.class.getSimpleName();

	private static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");

	/**
	 * Response code: 0 is stored after a successful check, 1 after a network failure, and 2 on
	 * reset, on rejection, and when nothing is saved. handleLicenseState returns false for 2.
	 */
	private long response;
	private long verifyTime;
	private long graceTime;
	private long graceRetryTime;
	private long lastCheckTime;
	Context context;
	private boolean phoneNumberSaved;
	/**
	 * Identifier used as the encryption key for every saved value. It is the phone number when the
	 * saved flag is set (the default), otherwise the device id.
	 */
	String phoneNumber;

	public LicenseKeyManager(Context context) {
		this.context = context;
		response = loadTimeValue(0);
		verifyTime = loadTimeValue(1);
		graceTime = loadTimeValue(2);
		graceRetryTime = loadTimeValue(3);
		lastCheckTime = loadTimeValue(4);

		phoneNumberSaved = isPhoneNumberSaved();
		if (phoneNumberSaved) {

			phoneNumber = DeviceIdentity.getPhoneNumber(this.context.getApplicationContext());

		} else {
			phoneNumber = DeviceIdentity.getDeviceId(this.context.getApplicationContext());
		}

	}

	/**
	 * bInit true resets to response 2 with zero times. False marks the key as verified: response
	 * 0, verify time one day ahead and grace time one week ahead. For example, curTime 1,000,000
	 * gives verify time 87,400,000 and grace time 605,800,000.
	 */
	public void setCheckKeyInfos(boolean bInit) {
		long curTime = System.currentTimeMillis();
		long verifyTime = curTime + 86400000L; // one day
		long graceTime = curTime + 604800000L; // one week

		Log.d(LOG_TAG, "setCheckKeyInfos init:" + bInit);
		if (bInit) {
			saveEncryptedTime(2, 0);
			saveEncryptedTime(0, 1);
			saveEncryptedTime(0, 2);
			saveEncryptedTime(0, 3);

		} else {
			saveEncryptedTime(0, 0);
			saveEncryptedTime(verifyTime, 1);
			saveEncryptedTime(graceTime, 2);
			saveEncryptedTime(0, 3);
		}
	}

	/**
	 * Records the phone-number-or-device-id choice with setPhoneNumberSaved so later checks
	 * rebuild the same identifier. An exception leaves retCheck as "", which, like
	 * "NETWORK_ERROR", falls to the reset branch.
	 */
	public String verifyLicenseKey(String licenseKey, String accountEmail, String existPhonenumber) {
		LicenseVerifier verifier = new LicenseVerifier();

		String retCheck = "";

		String phoneNumber = "";
		if (existPhonenumber == null) {
			setPhoneNumberSaved(false);
			phoneNumber = DeviceIdentity.getDeviceId(context.getApplicationContext());
		} else {
			setPhoneNumberSaved(true);
			phoneNumber = DeviceIdentity.getPhoneNumber(context.getApplicationContext());
		}

		String emailAddress = "";
		try {
			// With no account, emailAddress stays empty, and LicenseVerifier then builds the URL
			// from the license email's domain instead.
			emailAddress = AccountProvider.getInstance(context).getStringValue("email_address");
		} catch (AccountNotFoundException e) {
		}

		try {
			retCheck = verifier.requestLicenseVerification(licenseKey, accountEmail, phoneNumber, emailAddress);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (retCheck.equals("OK")) {
			saveEncryptedString(licenseKey, 5);
			saveEncryptedString(accountEmail, 6);
			saveEncryptedString(phoneNumber, 7);

			setKeyType(1);
			setCheckKeyInfos(false);

		} else {
			setCheckKeyInfos(true);
		}

		return retCheck;
	}

	/**
	 * Re-verifies the stored key against the server, using the identifier chosen by the saved
	 * flag. A mismatch with the stored phone value is only logged and does not stop the check.
	 */
	public String checkLicenseKeyBySaved() {

		String licenseKey = loadKeyInfo(5);
		String accountEmail = loadKeyInfo(6);
		String savedPhoneNumber = loadKeyInfo(7);
		String retCheck = "";

		phoneNumberSaved = isPhoneNumberSaved();
		String phoneNumber;
		if (phoneNumberSaved) {
			phoneNumber = DeviceIdentity.getPhoneNumber(context.getApplicationContext());
		} else {
			phoneNumber = DeviceIdentity.getDeviceId(context.getApplicationContext());
		}

		if (!savedPhoneNumber.equals(phoneNumber)) {
			Log.e(LOG_TAG, "Not match phone_number - saved phone:" + savedPhoneNumber + ", current device phone:"
					+ phoneNumber);
		}

		// With the phone flag set, a stored key and airplane mode on, the server is skipped and
		// "NETWORK_ERROR" is returned without touching saved state.
		if (isPhoneNumberSaved()
				&& loadKeyInfo(5) != null
				&& HermesUtils.isAirplaneModeOn(context)) {
			Log.e(LOG_TAG, "AirplaneModeOn 3");
			retCheck = "NETWORK_ERROR";
		} else {
			LicenseVerifier verifier = new LicenseVerifier();
			String emailAddress = "";

			try {
				emailAddress = AccountProvider.getInstance(context).getStringValue("email_address");
			} catch (AccountNotFoundException e) {
			}

			try {
				retCheck = verifier.requestLicenseVerification(licenseKey, accountEmail, phoneNumber, emailAddress);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.e(LOG_TAG, "checkLicenseKeyBySaved - retCheck:" + retCheck);

			if (retCheck.equals("OK")) {
				setKeyType(1);
				setCheckKeyInfos(false);
			} else if (retCheck.equals("NETWORK_ERROR")) {
				// A network error moves the response only from 0 to 1, so a stored 2 is never
				// raised by a failed connection.
				if (response == 0) {
					saveEncryptedTime(1, 0);
				}
			} else {
				setCheckKeyInfos(true);
			}
		}
		return retCheck;
	}

	/**
	 * Returns whether the app may proceed. Response 0 before the verify time gives true at once.
	 * Past that time with no network, the response becomes 1 and the check time is stamped. With a
	 * network, a check service starts: the MDM licensing service when MdmDataQuery reports a
	 * folder record, otherwise CheckLicenseKeyService. Response 1 starts a service only if the
	 * last check is over a minute old and a network exists; it returns true in every case. Any
	 * other response gives false.
	 */
	public boolean handleLicenseState(boolean networkExist) {

		boolean result = false;
		// This is the value loaded by the constructor or last saved through this instance; changes
		// written by another instance are not seen.
		long savedResponse = response;
		long currentTime = System.currentTimeMillis();

		Log.i(LOG_TAG, "response:" + savedResponse + ", isNetwork:" + networkExist);

		if (savedResponse == 2) {
			result = false;
		} else if (savedResponse == 0) {
			if (isBeforeVerifyTime(currentTime)) {
				result = true;
			} else if (networkExist == false) {
				saveEncryptedTime(1, 0);
				saveEncryptedTime(currentTime, 4);
				result = true;

			}
			else {
				if (MdmDataQuery.hasFolderRecord(context)) {
					Intent startServiceIntent = new Intent(context, MoxierMailMdmLicensingService.class);
					context.startService(startServiceIntent);
					result = true;
				} else {
					Intent startServiceIntent = new Intent(context, CheckLicenseKeyService.class);
					context.startService(startServiceIntent);
					result = true;
				}
			}
		} else if (savedResponse == 1) {
			if (isRecentlyChecked(currentTime)) {
				result = true;
			} else if (networkExist) {

				if (MdmDataQuery.hasFolderRecord(context)) {
					Intent startServiceIntent =
							new Intent(context, MoxierMailMdmLicensingService.class);
					context.startService(startServiceIntent);
				} else {
					Intent startServiceIntent =
							new Intent(context, CheckLicenseKeyService.class);
					context.startService(startServiceIntent);
				}
				result = true;
			} else {
				result = true;
			}
		}
		return result;
	}

	public boolean isBeforeVerifyTime(long currentTime) {
		return currentTime < verifyTime;
	}

	public boolean isRecentlyChecked(long currentTime) {
		// For example, lastCheckTime 100,000 counts as recent until 159,999.
		return currentTime < (lastCheckTime + 60000L);
	}

	/**
	 * Ids 5, 6 and 7 map to pref_sn, pref_mail and pref_phonenumber. Any other id commits nothing
	 * new, and nothing is written when encryption yields null.
	 */
	public void saveEncryptedString(String value, int id) {
		SharedPreferences.Editor edit;

		String str = null;

		try {
			str = PurchaseChecker.encrypt(context, value, phoneNumber);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		if (str != null) {

			SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
			edit = preference.edit();

			switch (id) {
				case 5:
					edit.putString("pref_sn", str);
					break;
				case 6: {
					edit.putString("pref_mail", str);
					break;
				}
				case 7: {
					edit.putString("pref_phonenumber", str);
					break;
				}
				default:
					break;
			}
			edit.commit();
		}
	}

	public void saveEncryptedTime(long value, int id) {
		SharedPreferences.Editor edit;
		String str = null;

		try {
			str = PurchaseChecker.encrypt(context, Long.toString(value), phoneNumber);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		if (str != null) {

			SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
			edit = preference.edit();
			switch (id) {
				case 0:
					// The in-memory field is updated along with the preference, so later decisions
					// on this instance see the new value without a reload.
					response = value;
					edit.putString("pref_response", str);
					break;
				case 1:
					verifyTime = value;
					edit.putString("pref_vt", str);
					break;
				case 2:
					graceTime = value;
					edit.putString("pref_gt", str);
					break;
				case 3:
					graceRetryTime = value;
					edit.putString("pref_gr", str);
					break;
				case 4:
					lastCheckTime = value;
					edit.putString("pref_lasttime", str);
					break;
				default:
					break;
			}
			edit.commit();
		}
	}

	/**
	 * Returns null for an unknown id or a missing preference; otherwise returns the decrypted
	 * text.
	 */
	public String loadKeyInfo(int id) {
		String value = null;

		switch (id) {
			case 5:
				value = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_sn", null);
				break;
			case 6: {
				value = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_mail", null);
				break;
			}
			case 7: {
				value = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_phonenumber", null);
				break;
			}
			default:
				break;
		}

		if (value != null) {
			value = PurchaseChecker.decrypt(value);
		}

		return value;
	}

	public long loadTimeValue(int id) {
		String value = null;
		long ret = 0;

		switch (id) {
			case 0:
				value = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_response", null);
				break;
			case 1:
				value = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_vt", null);
				break;
			case 2:
				value = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_gt", null);
				break;
			case 3:
				value = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_gr", null);
				break;
			case 4:
				value = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_lasttime", null);
				break;
			default:
				break;
		}

		String decrypted;
		if (value != null) {
			decrypted = PurchaseChecker.decrypt(value);

		} else {
			// A missing response defaults to 2, so a fresh install is treated as unlicensed, while
			// missing times default to 0.
			if (id == 0) {
				decrypted = "2";
			} else {
				decrypted = "0";
			}
		}

		if (decrypted != null) {
			// A null decryption leaves 0, but non-numeric decrypted text makes parseLong throw
			// NumberFormatException.
			ret = Long.parseLong(decrypted);
		}

		return ret;
	}

	/**
	 * Key type 1 is set after server verification, 2 by the saver callbacks, and 0 on reset;
	 * getKeyType reads 0 when never set.
	 */
	public void setKeyType(int id) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = preference.edit();
		edit.putInt("PREF_KEY_TYPE", id);
		edit.commit();
	}

	public int getKeyType() {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);

		return preference.getInt("PREF_KEY_TYPE", 0);
	}

	public boolean isPhoneNumberSaved() {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true when never written, so the phone number is the identifier until a
		// verify call records otherwise.
		return preference.getBoolean("pref_saved_phonenumber", true);
	}

	public void setPhoneNumberSaved(boolean exist) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = preference.edit();
		edit.putBoolean("pref_saved_phonenumber", exist);
		edit.commit();
	}

	/**
	 * Computes a code from the key and identifier, then hands it to PurchaseChecker.requestKey.
	 * PhoneKeyInfoSaver stores the outcome when its callback fires. The computed code is returned
	 * right away, or "none" if the digest algorithm is missing.
	 */
	public String verifyKeyAsync(String licenseKey, String existPhonenumber) {
		String retCheck = "none";
		String phoneNumber = "";
		if (existPhonenumber == null) {
			setPhoneNumberSaved(false);
			phoneNumber = DeviceIdentity.getDeviceId(context.getApplicationContext());
		} else {
			setPhoneNumberSaved(true);
			phoneNumber = DeviceIdentity.getPhoneNumber(context.getApplicationContext());
		}

		try {
			retCheck = PurchaseChecker.computeCode(context, licenseKey, phoneNumber);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		PurchaseChecker.requestKey(retCheck, new PhoneKeyInfoSaver(this, licenseKey, phoneNumber));
		return retCheck;
	}

	/**
	 * Offline check against saved values. The context parameter is used only for the airplane-mode
	 * query. With all three stored values present, validity comes from PurchaseChecker.isValidKey
	 * on the decoded key, using the current identifier rather than the stored one.
	 */
	public boolean isKeyStillValid(Context context) {
		String licenseKey = loadKeyInfo(5);
		String email = loadKeyInfo(6);
		String savedPhonenumber = loadKeyInfo(7);
		boolean result = false;

		phoneNumberSaved = isPhoneNumberSaved();
		String phoneNumber;
		if (phoneNumberSaved) {
			phoneNumber = DeviceIdentity.getPhoneNumber(this.context.getApplicationContext());
		} else {
			phoneNumber = DeviceIdentity.getDeviceId(this.context.getApplicationContext());
		}

		if (!savedPhonenumber.equals(phoneNumber)) {
			EventLog.logInfo(this.context, LOG_TAG, "[KEY]Not match phone_number - saved phone:" + savedPhonenumber
					+ ", current device phone:" + phoneNumber);
			Log.e(LOG_TAG, "Not match phone_number - saved phone:" + savedPhonenumber + ", current device phone:"
					+ phoneNumber);

			// An identifier mismatch is accepted outright when the phone flag is set, a key is
			// stored and airplane mode is on.
			if (phoneNumberSaved && licenseKey != null && HermesUtils.isAirplaneModeOn(context)) {
				result = true;
				Log.e(LOG_TAG, "AirplaneModeOn 1");
				return result;
			}
		}

		if (licenseKey != null && email != null && phoneNumber != null) {
			try {
				result = PurchaseChecker.isValidKey(this.context, AmountCodec.decode(licenseKey), email, phoneNumber);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				result = false;
			}
		} else if (phoneNumberSaved && licenseKey != null && HermesUtils.isAirplaneModeOn(context)) {
			result = true;
			Log.e(LOG_TAG, "AirplaneModeOn 2");
		}

		return result;
	}

	/**
	 * A null email selects the device id as identifier and records that choice. KeyInfoSaver
	 * stores the request's outcome later, while the boolean returned comes only from the local
	 * isValidKey check.
	 */
	public boolean verifyKeyOnline(String licenseKey, String email, String key) {
		boolean result = false;
		String phoneNumber;
		if (email == null) {
			setPhoneNumberSaved(false);
			phoneNumber = DeviceIdentity.getDeviceId(context.getApplicationContext());
		} else {
			setPhoneNumberSaved(true);
			phoneNumber = DeviceIdentity.getPhoneNumber(context.getApplicationContext());
		}

		try {
			result = PurchaseChecker.isValidKey(context, key, licenseKey, phoneNumber);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		PurchaseChecker.requestKey(key, new KeyInfoSaver(this, licenseKey, phoneNumber));
		return result;
	}

	public void logSavedKeyInfo(Context context) {
		String licenseKey = loadKeyInfo(5);
		String accountEmail = loadKeyInfo(6);
		String savedPhoneNumber = loadKeyInfo(7);
		String phoneNumber;

		phoneNumberSaved = isPhoneNumberSaved();
		if (phoneNumberSaved) {
			phoneNumber = DeviceIdentity.getPhoneNumber(this.context.getApplicationContext());
		} else {
			phoneNumber = DeviceIdentity.getDeviceId(this.context.getApplicationContext());
		}

		// The license key itself is not written to the log.
		EventLog.logError(context, LOG_TAG, "[KEY]saved key Info - license_key:" + (licenseKey != null ? "****" : null)
				+ ", email:" + accountEmail + ", saved phone:" + savedPhoneNumber);

		EventLog.logError(context, LOG_TAG, "[KEY]saved key Info - mExistPhonenumber:" + phoneNumberSaved + ", device phone_number:" + phoneNumber);
	}

	/**
	 * An empty key or email, or an email rejected by isValidEmail, resets state and returns
	 * "Invalid license key" without contacting the server. Unlike verifyLicenseKey, it uses the
	 * caller's phoneNumber and leaves the saved flag as it is.
	 */
	public String checkAndSaveKey(String licenseKey, String accountEmail, String phoneNumber) {
		String retCheck;

		if (TextUtils.isEmpty(licenseKey) || TextUtils.isEmpty(accountEmail)) {
			setCheckKeyInfos(true);
			retCheck = "Invalid license key";
		} else if(!isValidEmail(accountEmail)){
			setCheckKeyInfos(true);
			retCheck = "Invalid license key";
		} else {
			LicenseVerifier verifier = new LicenseVerifier();
			String emailAddress = "";

			try {
				emailAddress = AccountProvider.getInstance(context).getStringValue("email_address");
			} catch (AccountNotFoundException e) {
			}

			try {
				retCheck = verifier.requestLicenseVerification(licenseKey, accountEmail, phoneNumber, emailAddress);
			} catch (Exception e) {
				e.printStackTrace();
				retCheck = "";
			}

			if (retCheck.equals("OK")) {
				saveEncryptedString(licenseKey, 5);
				saveEncryptedString(accountEmail, 6);
				saveEncryptedString(phoneNumber, 7);

				setKeyType(1);
				setCheckKeyInfos(false);
			} else {
				setCheckKeyInfos(true);
			}
		}

		return retCheck;
	}

	/**
	 * Returns to the unlicensed state: response 2, zero times, type 0, with key, email and phone
	 * saved through saveEncryptedString as null.
	 */
	public void resetKeyInfo() {
		setCheckKeyInfos(true);
		saveEncryptedString(null, 5);
		saveEncryptedString(null, 6);
		saveEncryptedString(null, 7);
		setKeyType(0);
	}

	boolean isValidEmail(String email) {
		if(TextUtils.isEmpty(email))
			return false;

		Pattern p = Pattern.compile("^\\D.+@.+\\.[a-z]+");
		Matcher m = p.matcher(email);
		return m.matches();
	}
}
