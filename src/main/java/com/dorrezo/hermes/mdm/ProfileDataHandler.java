/*
 * Handles MDM profile intents: a delete flag is only logged, while a change flag copies the
 * current profile row into the account settings and then starts an immediate item sync. Applying
 * settings stores the other-mode preference and writes profile id, polling interval and roaming
 * flag to the accounts provider. It also rebuilds the sync-time rows for sync profile 4 from a
 * JSON schedule: the schedule is split into per-weekday lists, each day's entries are sorted, and
 * the gaps around them are filled with sync method 2 rows before one bulk insert. The sync engine
 * is restarted last.
 */
package com.dorrezo.hermes.mdm;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.dorrezo.hermes.ui.ErrorMessages;
import com.dorrezo.hermes.util.Accounts;
import com.dorrezo.hermes.util.EventLog;
import com.dorrezo.hermes.util.SyncDays;
import com.dorrezo.hermes.util.SyncTimes;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The <tt>Profile</tt> data change handler.
 */
public class ProfileDataHandler extends MdmChangeHandler {

    final MdmIntentService service;

    public ProfileDataHandler(MdmIntentService service, Context context, Intent intent) {
		super(service, context, intent);
		this.service = service;
	}


	@Override
	public boolean processSyncDataDelete() {
		return handleProfileDelete();
	}

	@Override
	public boolean processDataChange() {
		return handleProfileChange();
	}


	private boolean handleProfileDelete() {
		boolean success = false;
		if (intent != null) {
			// Only logs; no settings or sync times are removed, and the flag value is returned.
			success = intent.getBooleanExtra("profile_data_delete", false);
			if (success) {
				EventLog.logInfo(service, MdmIntentService.TAG, "Mdm Profile delete");
			}
		}
		return success;
	}

	private boolean handleProfileChange() {
		boolean success = false;
		if (intent != null) {
			success = intent.getBooleanExtra("profile_data_change", false);
			if (success) {
				EventLog.logInfo(service, MdmIntentService.TAG, "Mdm Profile change");

				// synchronize the settings
				syncProfileSettings();

				// run the item sync immediately
				Intent syncItems = new Intent("com.dorrezo.hermes.intent.action.SYNC_ITEMS");
				// Started only after syncProfileSettings has written the settings, so the item
				// sync runs against the updated profile.
				syncItems.putExtra("RunImmediately", true);
				service.startService(syncItems);
			}
		}
		return success;
	}

    /**
     * Falls back to profile 2, interval 1800, roaming 0, other mode 0 and an empty schedule when
     * the cursor is null or has no rows.
     */
    private void syncProfileSettings() {
        int  profileId 		= 2;
        int  profileRoaming = 0;
        int  profileInterval = 1800;
        int  profileOtherMode = 0;
        String profileSchedule = "";

        ContentResolver cr = service.getContentResolver();

        // read current profile settings
        Cursor cursor = cr.query(ProfileDataColumns.PROFILE_CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    profileId 		= cursor.getInt(cursor.getColumnIndexOrThrow("sync_profile_id"));
                    profileInterval = cursor.getInt(cursor.getColumnIndexOrThrow("polling_interval"));
                    profileRoaming  = cursor.getInt(cursor.getColumnIndexOrThrow("enable_profile_in_roaming"));
                    profileSchedule = cursor.getString(cursor.getColumnIndexOrThrow("custom_time_data"));
                    profileOtherMode = cursor.getInt(cursor.getColumnIndexOrThrow("custom_other_mode"));
                }
            } catch (Exception e) {
                Log.e(MdmIntentService.TAG, e.getMessage());
            }
            finally {
                cursor.close();
            }
        }

        applyProfileSettings(profileId, profileInterval, profileRoaming, profileSchedule, profileOtherMode);
    }

    private void saveCustomOtherMode(Context context, int customOtherMode) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PREF_CUSTOM_OTHER_MODE", customOtherMode);
        editor.commit();
    }

    private void applyProfileSettings(int profileId, int profileInterval, int profileRoaming, String profileSchedule, int profileOtherMode) {

        saveCustomOtherMode(service, profileOtherMode);

        ContentResolver 	cr  = service.getContentResolver();
        // Compared with the incoming id below; only a differing id is written and flagged as a
        // profile change.
        int 				currentProfile = ErrorMessages.getSyncProfileId(cr, 2);

        ContentValues 		cv = new ContentValues();

        if (profileId != currentProfile) {
            cv.put("sync_profile_id", profileId);
            markProfileChanged();
        }

        cv.put("polling_interval", profileInterval);

        cv.put("enable_profile_in_roaming", profileRoaming);

        // A null or empty schedule leaves the existing sync times in place; a JSON error while
        // saving is only printed, and the account update below still runs.
        if (!TextUtils.isEmpty(profileSchedule)) {
            try {
                saveSchedule(profileSchedule, profileOtherMode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // No selection is given, so every row behind the accounts URI receives these values.
        cr.update(Accounts.accountsUri, cv, null, null);

        // restart sync engine
        Intent restart = new Intent("com.dorrezo.hermes.intent.action.RESTART_SYNC_ENGINE");
        // Started after the account and sync-time writes have finished.
        service.startService(restart);

    }

	private void markProfileChanged() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean("PREF_IS_CHANGED_PROFILE", true);
		editor.commit();
	}

    private void sortByBegin (ArrayList syncTimesList) {
        Collections.sort(syncTimesList, new ProfileTimeComparator(this));
    }

    /**
     * Rebuilds every sync-time row for profile 4. The JSON is parsed before anything is deleted,
     * so a malformed entry leaves the old rows intact. Example: a day whose only entry is begin
     * 480, end 1020, method 1 yields {480,1020,1}, {0,480,2} and {1020,1440,2}.
     */
    private void saveSchedule(String json, int nonSchedule) throws JSONException {

        ArrayList<ArrayList<ContentValues>> syncTimesPerDayList = parseSchedule(json);

        ArrayList<ContentValues> longDayArraList = new ArrayList<ContentValues>();

        ContentResolver cr = service.getContentResolver();

        // Clears the existing rows for profile 4 so the rebuilt list below replaces them.
        cr.delete(SyncTimes.syncTimesUri, "_id in (SELECT _id FROM sync_view WHERE sync_profile_id=4)", null );

        // Days are indexed 0 to 6 here and looked up as weekday_index 1 to 7.
        for (int i = 0; i < 7; i++) {

            ArrayList<ContentValues> syncTimesList = syncTimesPerDayList.get(i);
            int count = syncTimesPerDayList.get(i).size();

            // An empty day becomes one 0 to 1440 row with sync method 0 when nonSchedule is 0, 2
            // when it is 1, and no sync_method otherwise; if no day id is found, the day gets no
            // rows.
            if (count == 0) {
                int synId = findSyncDayId(i + 1);
                if (synId >= 0) {
                    ContentValues cv = new ContentValues();

                    cv.put("begin", 0);
                    cv.put("end", 1440);
                    if (nonSchedule == 0) {
                        cv.put("sync_method", 0);
                    } else if (nonSchedule == 1) {
                        cv.put("sync_method", 2);
                    }

                    cv.put("sync_day_id", findSyncDayId(i+1));

                    longDayArraList.add(cv);
                }
                continue;
            }

            // The gap checks below compare each end with the following entry's begin, so the
            // entries are ordered first with ProfileTimeComparator.
            sortByBegin(syncTimesList);

            for (int j = 0; j < count; j++) {

                ContentValues cv = syncTimesList.get(j);

                // Both values are read before any splitRange call rewrites cv, so the checks below
                // use the entry's original range.
                int begin = getBegin(syncTimesList, j);
                int end = getEnd(syncTimesList, j);

                // Only the first entry can leave a gap at the start of the day.
                if (j == 0) {
                    if (begin != 0 ) {
                        // The copy holding cv's current values is added here, while cv is
                        // rewritten to the gap and is added later by addAll. A second split on the
                        // same cv repeats this, so each original range and each gap ends up in the
                        // list exactly once.
                        ContentValues sc = splitRange (cv, 0, begin);
                        longDayArraList.add(sc);
                    }
                }

                // if last element of the schedule
                if (j == count - 1) {
                    if (end < 1440) {
                        ContentValues sc = splitRange (cv, end, 1440);
                        longDayArraList.add(sc);
                    }
                }
                else {
                    // Touching or overlapping entries, where end is not below the next begin,
                    // produce no gap row.
                    if (end < getNextBegin(syncTimesList, j)){
                        ContentValues sc = splitRange (cv, end, getNextBegin(syncTimesList, j));
                        longDayArraList.add(sc);
                    }
                }
            }

            // Adds each cv in its final state: its original range if it was never split, otherwise
            // the last gap written into it.
            longDayArraList.addAll(syncTimesList);
        }

        // A single bulkInsert writes the rows for all seven days after the earlier delete.
        cr.bulkInsert(SyncTimes.syncTimesUri, longDayArraList.toArray(new ContentValues[0]));

    }

    /**
     * Returns the _id of the first sync-day row for this weekday index in profile 4, or -1 when
     * the cursor is null or empty.
     */
    private int findSyncDayId (int weekday) {
        ContentResolver cr = service.getContentResolver();

        String where = "weekday_index=" + weekday + " and sync_profile_id=4";

        Cursor cursor = cr.query(SyncDays.syncDaysUri, new String[] {"_id"}, where, null, null);

        int id = -1;

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    id = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }

        return id;
    }

    private int getNextBegin (ArrayList<ContentValues> array, int pos) {
        // Callers pass a pos below the last index; a missing begin value unboxes a null Integer
        // and throws.
        return array.get(pos + 1).getAsInteger("begin");
    }

    private int getBegin (ArrayList<ContentValues> array, int pos) {
        return array.get(pos).getAsInteger("begin");
    }

    private int getEnd (ArrayList<ContentValues> array, int pos) {
        return array.get(pos).getAsInteger("end");
    }

    // Returns a copy of the given values; the given values themselves get the new range and sync method 2.
    private ContentValues splitRange (ContentValues cv, int begin, int end) {

        ContentValues sv = new ContentValues(cv);

        cv.put("begin", begin);
        cv.put("end", end);
        cv.put("sync_method", 2);

        return sv;
    }

    /**
     * Builds one list per weekday index, from 0 up to MdmApiVersion.getApiVersion(). A weekday key
     * that is missing or not an array yields an empty list, while an entry lacking begin, end or
     * sync_method throws out of the method.
     */
    private ArrayList<ArrayList<ContentValues>> parseSchedule(String json) throws JSONException {
        JSONObject jObj;

        ArrayList<ArrayList<ContentValues>> syncTimesPerDayList = new ArrayList<>();

        jObj = new JSONObject(json);

        for (int i = 0; i < MdmApiVersion.getApiVersion(); i++) {

            JSONArray array;

            try {
                array = jObj.getJSONArray(MdmSectionNames.WEEKDAYS[i]);
            } catch (JSONException e) {
                e.printStackTrace();
                array = null;
            }

            ArrayList<ContentValues> syncTimesList = new ArrayList<ContentValues>();

            if (array != null) {

                for (int j = 0; j < array.length(); j++) {
                    ContentValues cv = new ContentValues();

                    cv.put("begin", array.getJSONObject(j).getInt("begin"));
                    cv.put("end", array.getJSONObject(j).getInt("end"));
                    cv.put("sync_method", array.getJSONObject(j).getInt("sync_method"));

                    // Stores -1 when no matching sync-day row exists for this weekday.
                    cv.put("sync_day_id", findSyncDayId(i+1));

                    syncTimesList.add(cv);

                }
            }
            syncTimesPerDayList.add(syncTimesList);
        }

        return syncTimesPerDayList;
    }

}
