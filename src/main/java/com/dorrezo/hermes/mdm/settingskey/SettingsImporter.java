/*
 * Applies a JSON settings document to the app in two passes, both started from importSettings.
 * First, importAllSections copies the listed keys of six named sections into one preference store
 * through a single PreferenceWriter. Second, importSettingsSections reads the mail, calendar and
 * profile sections again and uses them to update account rows, folder filters, the signature
 * store, a .nomedia file in the mailbox directory, and the sync profile with its weekly schedule.
 * JSON errors are caught around each step, so a missing key skips its own step and later steps
 * still run. The profile step ends by starting a service with the sync engine restart action.
 */
package com.dorrezo.hermes.mdm.settingskey;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.dorrezo.hermes.util.Accounts;
import com.dorrezo.hermes.util.FolderKinds;
import com.dorrezo.hermes.util.SyncDays;
import com.dorrezo.hermes.util.SyncTimes;
import com.dorrezo.hermes.engine.AccountProvider;
import com.dorrezo.hermes.mdm.MdmApiVersion;
import com.dorrezo.hermes.mdm.MdmSectionNames;
import com.dorrezo.hermes.ui.ErrorMessages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides TAG; each call works only from its arguments and from the stores it
 * reaches through the Context.
 */
public class SettingsImporter {

    public static final String TAG = SettingsImporter.class.getSimpleName();

    /**
     * The result is the number of preference keys copied plus the three section results, each 0
     * when its section is present and -1 when it is absent. Null or empty input and unparseable
     * JSON both return 0 with nothing written. Example: five listed keys present in total, with
     * calendar and profile sections missing, gives 5 + 0 - 1 - 1 = 3.
     */
    public int importSettings(Context context, String settingsString) {
        int result = 0;
        if (TextUtils.isEmpty(settingsString)) {
            return result;
        }
        JSONObject settingsJson = null;
        try {
            settingsJson = new JSONObject(settingsString);
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }
        int resSection = importAllSections(context, settingsJson);
        result += resSection;
        result += importSettingsSections(context, settingsJson);
        return result;
    }

    /**
     * The six section helpers differ only in section name and key list. A missing section throws
     * from getJSONObject inside importSection and counts as 0, so the other sections are still
     * copied.
     */
    private int importMailSettings(PreferenceWriter prefs, JSONObject settingsJson) {
        int count = 0;
        try {
            count = importSection(prefs, settingsJson, "mail_settings", MailKeys.mailKeys);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return count;
    }

    private int importCalendarSettings(PreferenceWriter prefs, JSONObject settingsJson) {
        int count = 0;
        try {
            count = importSection(prefs, settingsJson, "calendar_settings",
                    CalendarPreferenceKeys.calendarPreferenceKeys);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return count;
    }

    private int importContactsSettings(PreferenceWriter prefs, JSONObject settingsJson) {
        int count = 0;
        try {
            count = importSection(prefs, settingsJson, "contacts_settings", ContactPreferenceKeys.contactPreferenceKeys);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return count;
    }

    private int importTasksSettings(PreferenceWriter prefs, JSONObject settingsJson) {
        int count = 0;
        try {
            count = importSection(prefs, settingsJson, "tasks_settings", TaskPreferenceKeys.taskPreferenceKeys);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return count;
    }

    private int importNotesSettings(PreferenceWriter prefs, JSONObject settingsJson) {
        int count = 0;
        try {
            count = importSection(prefs, settingsJson, "notes_settings", NotesKeys.notesKeys);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return count;
    }

    private int importGeneralSettings(PreferenceWriter prefs, JSONObject settingsJson) {
        int count = 0;
        try {
            count = importSection(prefs, settingsJson, "general_settings", PreferenceCategoryKeys.preferenceCategoryKeys);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Copies only the keys named in the array and ignores any other keys in the section. Values
     * are passed to PreferenceWriter.put as their JSON objects. The count is the number of listed
     * keys present: keys {a,b,c} with section {a:1,c:true,d:2} give 2. Throws when the section is
     * absent or is not an object.
     */
    private int importSection(PreferenceWriter prefs, JSONObject settingsJson, String section, String[] keys)
            throws JSONException {
        int count = 0;
        JSONObject sectionSettings = settingsJson.getJSONObject(section);
        for (String key : keys) {
            // opt gives null for an absent key, which is skipped.
            Object object = sectionSettings.opt(key);
            if (object != null) {
                prefs.put(key, object);
                count++;
            }
        }
        return count;
    }

    private int importAllSections(Context context, JSONObject settingsJson) {
        int count = 0;
        // The store name and mode both come from PreferenceWriter, and all six sections share one
        // writer.
        SharedPreferences sp = context.getSharedPreferences(PreferenceWriter
                .getPreferencesName(context), PreferenceWriter.getPreferencesMode());
        PreferenceWriter prefs = new PreferenceWriter(sp);
        count += importMailSettings(prefs, settingsJson);
        count += importCalendarSettings(prefs, settingsJson);
        count += importContactsSettings(prefs, settingsJson);
        count += importTasksSettings(prefs, settingsJson);
        count += importNotesSettings(prefs, settingsJson);
        count += importGeneralSettings(prefs, settingsJson);
        // commit is called once, after all six sections have been read.
        prefs.commit();
        return count;
    }

    /**
     * Two independent reads, each in its own try, so a missing download_size does not stop the
     * date limit. Each value adds 1 to the result only when it differs from what is stored for
     * folder kind 2.
     */
    private int importSyncLimits(Context context, JSONObject mailSettings) {
        int result = 0;
        try {
            int downloadSize = mailSettings.getInt("download_size");
            if (FolderKinds.getTruncation(context, 2) != downloadSize) {
                result++;
                FolderKinds.setTruncation(context, 2, downloadSize);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            int dateLimitation = mailSettings.getInt("date_limitation");
            ContentValues folder = FolderKinds.queryActiveFolderKind(context.getContentResolver(),
                    new String[] { "filter" }, 2);
            // Without an active folder of kind 2, the date limit is ignored. On a change the
            // filter is written and is_sync_need is set to true in its own store.
            if (folder != null && dateLimitation != folder.getAsInteger("filter")) {
                result++;
                FolderKinds.setFilter(context, 2, dateLimitation);
                SharedPreferences sp = context.getSharedPreferences("is_sync_need", 0);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("is_sync_need", true);
                editor.commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Clears the whole preference_signature store before writing, so only the imported signature
     * remains in it. A missing key throws and leaves the store untouched. The result is always 0.
     */
    private int importSignature(Context context, JSONObject mailSettings) {
        int result = 0;
        try {
            String sign = mailSettings.getString("preference_signature_content");
            if (sign != null) {
                SharedPreferences signaturePrefs = context.getSharedPreferences(
                        "preference_signature",
                        0);
                SharedPreferences.Editor editor = signaturePrefs.edit();
                editor.clear();
                editor.putString("preference_signature_content", sign);
                editor.commit();
            } else {
                SharedPreferences signaturePrefs = context.getSharedPreferences(
                        "preference_signature",
                        0);
                SharedPreferences.Editor editor = signaturePrefs.edit();
                editor.remove("preference_signature_content");
                editor.commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Keeps a .nomedia file in the mailbox directory in step with exclude_attachments. True
     * creates the file with a short text when it is absent; false deletes it when it is present. A
     * missing key changes nothing, and the result is always 0.
     */
    private int updateNoMediaFile(Context context, JSONObject mailSettings) {
        int result = 0;
        try {
            boolean isExclude = mailSettings.getBoolean("exclude_attachments");
            if (isExclude) {
                if (!hasNoMediaFile()) {
                    File noMedia = new File(getNoMediaPath());
                    try {
                        // createNewFile returns false if the file appeared after the check, and
                        // then nothing is written.
                        if (noMedia.createNewFile()) {
                            FileOutputStream fos = new FileOutputStream(noMedia);
                            try {
                                String text = "No media";
                                fos.write(text.getBytes());
                                fos.flush();
                            } finally {
                                // close runs in finally, so the stream is released even when write
                                // or flush throws; that IOException is caught below.
                                fos.close();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (hasNoMediaFile()) {
                    File noMedia = new File(getNoMediaPath());
                    if (noMedia.exists()) {
                        noMedia.delete();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private String getNoMediaPath() {
        // The existence check, the create and the delete all use this one path.
        return AccountProvider.getMailboxDir() + "/" + ".nomedia";
    }

    private boolean hasNoMediaFile() {
        File noMedia = new File(getNoMediaPath());
        return (noMedia.exists());
    }

    /**
     * A missing or unreadable profile key is caught here, before applyProfile runs, so a bad
     * profile section changes nothing and sends no restart. The result is always 0.
     */
    private int importProfileSettings(Context context, JSONObject profileSettings) {
        int result = 0;
        try {
            importSyncProfile(context, profileSettings);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Profile import failed : " + e.getMessage());
        }
        return result;
    }

    /**
     * Same pattern as the mail date limit, but for folder kind 4 and the key
     * preferences_sync_limit. Returns 1 on a change and 0 otherwise, including when no active
     * folder of that kind exists.
     */
    private int importPreferencesSyncLimit(Context context, JSONObject calendarSettings) {
        int result = 0;
        try {
            int syncLimit = calendarSettings.getInt("preferences_sync_limit");
            ContentValues folder = FolderKinds.queryActiveFolderKind(context.getContentResolver(),
                    new String[] { "filter" }, 4);
            if (folder == null) {
                return result;
            }
            if (syncLimit != folder.getAsInteger("filter")) {
                result++;
                FolderKinds.setFilter(context, 4, syncLimit);
                SharedPreferences sp = context.getSharedPreferences("is_sync_need", 0);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("is_sync_need", true);
                editor.commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each of the four account keys is read on its own, so any subset of them can be applied. The
     * result counts the keys found, not the rows changed. The values go into one update on
     * Accounts.accountsUri with null selection, and no update is made when none are found.
     */
    private int importAccountSettings(Context context, JSONObject mailSettings) {
        ContentValues values = new ContentValues();
        int result = 0;
        try {
            boolean isNotify = mailSettings.getBoolean("account_notify");
            values.put("notify_new_mail", isNotify);
            result++;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            boolean accountVibrate = mailSettings.getBoolean("account_vibrate");
            values.put("vibrate_new_mail", accountVibrate);
            result++;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            boolean accountLed = mailSettings.getBoolean("account_led");
            values.put("led_new_mail", accountLed);
            result++;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            String ringtone = mailSettings.getString("account_ringtone");
            values.put("ringtone_uri", ringtone);
            result++;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (values.size() > 0) {
            context.getContentResolver().update(Accounts.accountsUri, values, null, null);
        }
        return result;
    }

    /**
     * Runs mail, calendar and profile in that order. Each returns 0 when its section exists and -1
     * when it is absent, so the sum ranges from -3 to 0.
     */
    private int importSettingsSections(Context context, JSONObject settingsJson) {
        int success = 0;
        success += importMailSection(context, settingsJson);
        success += importCalendarSection(context, settingsJson);
        success += importProfileSection(context, settingsJson);
        return success;
    }

    /**
     * The four mail steps run in this order and each catches its own JSON errors, so one failing
     * step does not stop the next. The return is 0 whatever those steps find.
     */
    private int importMailSection(Context context, JSONObject settingsJson) {
        int success = 0;
        JSONObject mailSettings = null;
        try {
            mailSettings = settingsJson.getJSONObject("mail_settings");
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
        importAccountSettings(context, mailSettings);
        importSyncLimits(context, mailSettings);
        importSignature(context, mailSettings);
        updateNoMediaFile(context, mailSettings);
        return success;
    }

    private int importCalendarSection(Context context, JSONObject settingsJson) {
        int success = 0;
        JSONObject calendarSettings = null;
        try {
            calendarSettings = settingsJson.getJSONObject("calendar_settings");
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
        importPreferencesSyncLimit(context, calendarSettings);
        return success;
    }

    private int importProfileSection(Context context, JSONObject settingsJson) {
        int success = 0;
        JSONObject profileSettings = null;
        try {
            profileSettings = settingsJson.getJSONObject("profile_settings");
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
        importProfileSettings(context, profileSettings);
        return success;
    }

    /**
     * All five keys are read before applyProfile. If any is missing or not convertible, the
     * JSONException leaves every profile setting unchanged.
     */
    private void importSyncProfile(Context context, JSONObject profileSettings) throws JSONException {
        int syncProfile = profileSettings.getInt("sync_profile_id");
        int profileInRoaming = profileSettings.getInt("enable_profile_in_roaming");
        int pollingInterval = profileSettings.getInt("polling_interval");
        String customTimeData = profileSettings.getString("custom_time_data");
        int otherMode = profileSettings.getInt("PREF_CUSTOM_OTHER_MODE");
        applyProfile(context, syncProfile, pollingInterval, profileInRoaming, customTimeData, otherMode);
    }

    private void saveCustomOtherMode(Context context, int customOtherMode) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences
                (context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("PREF_CUSTOM_OTHER_MODE", customOtherMode);
        editor.commit();
    }

    /**
     * saveCustomOtherMode runs first, so the default preferences hold the new mode even if later
     * steps fail. sync_profile_id is written, and PREF_IS_CHANGED_PROFILE raised, only when the
     * profile differs from the id that getActiveSyncProfileId returns for 2. The polling interval
     * and roaming flag are written every time.
     */
    private void applyProfile(Context context, int dailyProfile, int interval, int inRoaming,
            String customTimeData, int customOtherMode) {
        saveCustomOtherMode(context, customOtherMode);
        ContentResolver cr = context.getContentResolver();
        int oldProfile = ErrorMessages.getActiveSyncProfileId(cr, 2);
        ContentValues values = new ContentValues();
        if (dailyProfile != oldProfile) {
            values.put("sync_profile_id", dailyProfile);
            sendProfileChanged(context);
        }
        values.put("polling_interval", interval);
        values.put("enable_profile_in_roaming", inRoaming);
        // Empty custom time data leaves the stored schedule as it is. A JSON error in the rebuild
        // is caught here, so the account update and the service start below still run.
        if (!TextUtils.isEmpty(customTimeData)) {
            try {
                rebuildSyncDays(context, customTimeData, customOtherMode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cr.update(Accounts.accountsUri, values, null, null);
        Intent restartIntent = new Intent("com.dorrezo.hermes.intent.action.RESTART_SYNC_ENGINE");
        context.startService(restartIntent);
    }

    private void sendProfileChanged(Context context) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("PREF_IS_CHANGED_PROFILE", true);
        editor.commit();
    }
    
    /**
     * The gap filling in rebuildSyncDays compares each end with the next begin, so the list must
     * be in BeginComparator order before that loop runs.
     */
    private void sortByBegin(ArrayList<ContentValues> syncTimes) {
        Collections.sort(syncTimes, new BeginComparator(this));

    }

    /**
     * Rewrites the schedule of sync profile 4 for seven days, with list index 0..6 mapped to
     * weekday_index 1..7. Parsing comes before the delete, so malformed custom time data throws
     * out with the old rows still in place. A day with no intervals becomes one row 0..1440 when
     * its day row exists. Other days get their intervals plus sync_method 2 gap rows: before the
     * first interval, between neighbours, and after the last. All rows are written in one
     * bulkInsert.
     */
    private void rebuildSyncDays(Context context, String customTimeData, int customOtherMode)
            throws JSONException {
        ArrayList<ArrayList<ContentValues>> syncDays = parseSyncDays(context, customTimeData);
        ArrayList<ContentValues> valuesToAdd = new ArrayList<ContentValues>();
        String where = "_id in (SELECT _id FROM sync_view WHERE sync_profile_id=4)";
        context.getContentResolver().delete(SyncTimes.syncTimesUri, where, null);
        // Reads seven entries from syncDays, so parseSyncDays must have produced at least seven
        // lists.
        for (int i = 0; i < 7; i++) {
            ArrayList<ContentValues> valsList = syncDays.get(i);
            int sz = syncDays.get(i).size();
            if (sz == 0) {
                if (getSyncDayId(context, i + 1) >= 0) {
                    ContentValues vals = new ContentValues();
                    vals.put("begin", 0);
                    vals.put("end", 1440);
                    // Mode 0 maps to sync_method 0 and mode 1 maps to 2; any other mode leaves
                    // sync_method out of the row.
                    if (0 == customOtherMode) {
                        vals.put("sync_method", 0);
                    } else if (1 == customOtherMode) {
                        vals.put("sync_method", 2);
                    }
                    vals.put("sync_day_id", getSyncDayId(context, i + 1));
                    valuesToAdd.add(vals);
                }
            } else {
                // Worked example for one interval 60..120 with method m. At j=0 a copy {60,120,m}
                // is added and the entry becomes {0,60,2}. Because it is also the last entry, that
                // is copied and the entry becomes {120,1440,2}. addAll then adds it, so the rows
                // are 60..120, 0..60 and 120..1440.
                sortByBegin(valsList);
                for (int j = 0; j < sz; j++) {
                    ContentValues vls = valsList.get(j);
                    // begin and end are read before any split, so they keep the entry's own range
                    // even after splitValues rewrites it.
                    int begin = getBegin(valsList, j);
                    int end = getEnd(valsList, j);
                    if (j == 0) {
                        if (begin != 0) {
                            valuesToAdd.add(splitValues(vls, 0, begin));
                        }
                    }
                    if (j == sz - 1) {
                        if (end < 1440) {
                            valuesToAdd.add(splitValues(vls, end, 1440));
                        }
                    } else {
                        // A gap is added only when the next entry starts after this one ends;
                        // touching or overlapping entries add nothing.
                        if (end < getNextBegin(valsList, j)) {
                            valuesToAdd.add(splitValues(vls, end, getNextBegin(valsList, j)));
                        }
                    }
                }
                // Adds each entry as the splits left it. An unsplit entry is still its original
                // range; a split one now holds the last gap it was turned into, and its original
                // range went in earlier as a copy.
                valuesToAdd.addAll(valsList);
            }
        }
        context.getContentResolver().bulkInsert(SyncTimes.syncTimesUri,
                valuesToAdd.toArray(new ContentValues[] {}));

    }

    /**
     * Returns the _id of the first sync day row for the given weekday_index in profile 4, or -1
     * when the cursor is null or empty. rebuildSyncDays skips the full-day row when the id is
     * negative.
     */
    private int getSyncDayId(Context context, int day) {
        Cursor c = null;
        int result = -1;
        String where = "weekday_index=" + day + " and sync_profile_id=4";
        c = context.getContentResolver().query(SyncDays.syncDaysUri,
                new String[] { "_id" },
                where, null, null);
        try {
            if (c != null && c.moveToFirst()) {
                result = c.getInt(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }
    
    /**
     * Needs j + 1 < size; rebuildSyncDays calls it only when j is not the last index.
     */
    private int getNextBegin(ArrayList<ContentValues> valsList, int j) {
        return valsList.get(j + 1).getAsInteger("begin");        
    }

    private int getBegin(ArrayList<ContentValues> valsList, int j) {
        return valsList.get(j).getAsInteger("begin");        
    }

    private int getEnd(ArrayList<ContentValues> valsList, int j) {
        return valsList.get(j).getAsInteger("end");        
    }
   
    // Returns a copy of the given values; the given values themselves become the gap newBegin..newEnd.
    private ContentValues splitValues(ContentValues initialValues, int newBegin, int newEnd) {
        // The copy is taken before the put calls, so it keeps the old begin, end and sync_method.
        ContentValues result = new ContentValues(initialValues);
        initialValues.put("begin", newBegin);
        initialValues.put("end", newEnd);
        initialValues.put("sync_method", 2);
        return result;
    }

    /**
     * Builds one list per section name up to MdmApiVersion.getApiVersion(); the list index is the
     * weekday index minus 1. Each array entry needs begin, end and sync_method, and a missing one
     * throws out of this method. Every value carries the profile 4 sync day id for its day, which
     * is -1 when no day row exists.
     */
    private ArrayList<ArrayList<ContentValues>> parseSyncDays(Context context,
            String customTimeData) throws JSONException {
        ArrayList<ArrayList<ContentValues>> syncDays = new ArrayList<ArrayList<ContentValues>>();
        JSONObject rootJSON = new JSONObject(customTimeData);
        JSONArray jsonArray = null;
        for (int i = 0; i < MdmApiVersion.getApiVersion(); i++) {
            try {
                jsonArray = rootJSON.getJSONArray(MdmSectionNames.sectionNames[i]);
            } catch (JSONException e) {
                e.printStackTrace();
                // A day whose array is missing gets an empty list, so no later day moves down one
                // index.
                jsonArray = null;
            }
            ArrayList<ContentValues> arrayList = new ArrayList<ContentValues>();
            if (jsonArray != null) {
                for (int j = 0; j < jsonArray.length(); j++) {
                    ContentValues val = new ContentValues();
                    val.put("begin", jsonArray.getJSONObject(j).getInt("begin"));
                    val.put("end", jsonArray.getJSONObject(j).getInt("end"));
                    val.put("sync_method", jsonArray.getJSONObject(j).getInt("sync_method"));
                    val.put("sync_day_id", getSyncDayId(context, i + 1));
                    arrayList.add(val);
                }
            }
            syncDays.add(arrayList);
        }
        return syncDays;
    }


}
