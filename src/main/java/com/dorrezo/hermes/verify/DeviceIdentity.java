package com.dorrezo.hermes.verify;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * The phone number and the device id a licence key is bound to.
 */
public class DeviceIdentity {

	/** The line 1 number of the SIM, or null when there is none (or it may not be read). */
	public static String getPhoneNumber(Context context) {
		String number = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				number = tm.getLine1Number();
			}
		} catch (SecurityException e) {
			number = null;
		}
		return TextUtils.isEmpty(number) ? null : number;
	}

	/** The IMEI/MEID, or else the Android id; null when neither is known. */
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			id = null;
		}
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return TextUtils.isEmpty(id) ? null : id;
	}
}
