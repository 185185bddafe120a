/*
 * Static helpers that read single-row tables of the MDM content provider and values from the
 * engine's account. Each query method opens a cursor on one URI, reads only the first row, and
 * closes the cursor in finally. Any exception is logged and becomes a default result instead of
 * being thrown. The has*Record methods only test for a row, and the getters fall back to a default
 * when there is none. hasFlag and clearFlag work on bitmasks such as the delete status built by
 * DeleteDataHandler.
 */
package com.dorrezo.hermes.mdm;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dorrezo.hermes.engine.AccountNotFoundException;
import com.dorrezo.hermes.engine.AccountProvider;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;

public class MdmDataQuery {
	public static String TAG = MdmDataQuery.class.getSimpleName();

	/**
	 * Returns true only when the account's protocol version compares at or above
	 * ProtocolVersion.version. A RuntimeException or a missing account gives false.
	 */
	public static boolean isEngineVersionSupported(Context context) {
		boolean supported = false;
		try {
			supported = AccountProvider.getInstance(context).getProtocolVersion()
					.compareTo(ProtocolVersion.version) >= 0;
		} catch (RuntimeException re) {
			
		} catch (AccountNotFoundException e) {		
		}
		return supported;
	}
	
	/**
	 * Only AccountNotFoundException is caught here, and it gives false. Any nonzero stored value
	 * counts as enabled.
	 */
	public static boolean isProfileRoamingEnabled(Context context) {
		boolean enabled = false;
		try {
			enabled = AccountProvider.getInstance(context).getIntValue("enable_profile_in_roaming") != 0;
		} catch (AccountNotFoundException e) {
			
		}
		
		return enabled;
	}

	/**
	 * True only when every bit of mask is set in flag. For example, hasFlag(0x5, 4) gives 0x5&4 =
	 * 4, so true, while hasFlag(0x5, 6) gives 4 ≠ 6, so false. A mask of 0 always gives true.
	 */
	public static boolean hasFlag(int flag, int mask) {
		return mask == (flag & mask);
	}

	/**
	 * Clears the mask bits and keeps the rest, so clearFlag(0x7, 2) = 0x5.
	 */
	public static int clearFlag(int flag, int mask) {
		return flag & ~mask;
	}

	/**
	 * Reports whether the profile table has at least one row. A null cursor or an exception gives
	 * false.
	 */
	public static boolean hasDeviceRecord(Context context) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ProfileDataColumns.PROFILE_CONTENT_URI, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getCount() > 0) {
					// Returning from inside try still runs finally, so the cursor is closed.
					return true;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

	/**
	 * Reports whether the license table has at least one row. Failures give false, as in
	 * hasDeviceRecord.
	 */
	public static boolean hasFolderRecord(Context context) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(LicenseDataColumns.LICENSE_CONTENT_URI, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getCount() > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

	/**
	 * Reports whether the sync table has at least one row. Failures give false.
	 */
	public static boolean hasSyncRecord(Context context) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(SyncDataColumns.SYNC_CONTENT_URI, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getCount() > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

	/**
	 * Reports whether the settings table has at least one row. Failures give false.
	 */
	public static boolean hasSettingsRecord(Context context) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(SettingsContract.CONTENT_URI, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getCount() > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

	/**
	 * Reports whether the delete table that DeleteDataHandler reads has at least one row. Failures
	 * give false.
	 */
	public static boolean hasMdmRecord(Context context) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(DeleteDataColumns.DELETE_CONTENT_URI, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getCount() > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

	/**
	 * Returns "" when there is no row, no cursor or an exception. It can return null if the column
	 * itself holds SQL NULL.
	 */
	public static String getSettingsDataJson(Context context) {
		String jsonData = "";
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(SettingsContract.CONTENT_URI, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					jsonData = cursor.getString(cursor
							.getColumnIndexOrThrow("settings_data_json_string"));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return jsonData;
	}

	public static int getEmailSyncStatus(Context context) {
		// 2 is returned when no row is read or the query fails. A caller cannot tell that default
		// from a stored 2.
		int syncStatus = 2;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(SyncDataColumns.SYNC_CONTENT_URI, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					syncStatus = cursor.getInt(cursor
							.getColumnIndexOrThrow("email_sync"));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return syncStatus;
	}
	
	/**
	 * The projection asks for the single column it reads. The result is "" when there is no row or
	 * the query fails.
	 */
	public static String getClientEncryptionKey(Context context) {
		String encryptionKey = "";
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(MdmStatusColumns.CONTENT_URI, new String[]{"client_encryption_key"}, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					encryptionKey = cursor.getString(cursor
							.getColumnIndexOrThrow("client_encryption_key"));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return encryptionKey;
	}

	/**
	 * Builds a readable summary of the first status row, for example "PushedAccount : 1 /
	 * PushedSync: 0 / ...". An exception, including a missing column, gives "mdm Not Pushed". A
	 * null cursor or an empty table gives an empty string.
	 */
	public static String describePushStatus(Context context) {

		StringBuilder statusMsg = new StringBuilder();

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(MdmStatusColumns.CONTENT_URI, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int pushedAccountStatus = cursor.getInt(cursor
							.getColumnIndexOrThrow("pushed_account_status"));
					int pushedSyncStatus = cursor.getInt(cursor
							.getColumnIndexOrThrow("pushed_sync_status"));
					int pushedDeleteStatus = cursor.getInt(cursor
							.getColumnIndexOrThrow("pushed_delete_status"));
					int pushedProfileStatus = cursor.getInt(cursor
							.getColumnIndexOrThrow("pushed_profile_status"));
					int pushedLicenseStatus = cursor.getInt(cursor
							.getColumnIndexOrThrow("pushed_license_status"));
					int pushedSettignsStatus = cursor.getInt(cursor
							.getColumnIndexOrThrow("pushed_settings_status"));

					String mdmApiVersionName = cursor
							.getString(cursor.getColumnIndexOrThrow("mdm_api_version_name"));
					String mdmApiVersionCode = cursor
							.getString(cursor.getColumnIndexOrThrow("mdm_api_version_code"));

					String clientAppPackageName = cursor.getString(cursor
							.getColumnIndexOrThrow("client_package_name"));
					String clientAppVersionCode = cursor.getString(cursor
							.getColumnIndexOrThrow("client_package_version"));
					String clientCompanyInfo = cursor.getString(cursor
							.getColumnIndexOrThrow("client_company_info"));

					// Returning here still closes the cursor through finally.
					return statusMsg.append(String.format("PushedAccount : %d / ", pushedAccountStatus))
							.append(String.format("PushedSync: %d / ", pushedSyncStatus))
							.append(String.format("PushedDelete : %d / ", pushedDeleteStatus))
							.append(String.format("PushedProfile : %d / ", pushedProfileStatus))
							.append(String.format("PushedLicense : %d / ", pushedLicenseStatus))
							.append(String.format("PushedSettings : %d \n ", pushedSettignsStatus))
							.append(String.format("PushedMdmVersion : %s / %s\n ", mdmApiVersionName, mdmApiVersionCode))
							.append(String.format("PushedClientInfo : %s / %s / %s\n ", clientAppPackageName, clientAppVersionCode, clientCompanyInfo)).toString();

				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return "mdm Not Pushed";
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return statusMsg.toString();
	}
}
