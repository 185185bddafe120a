/*
 * Shows and edits the active account's receiving options: new-mail notification, vibration, LED,
 * ringtone, date limitation, download size and an always-HTML checkbox. onCreate sends the user to
 * the setup wizard and finishes when no account is active. Otherwise it reads the account columns
 * through the content resolver, inflates receiving_prefs, and fills each preference from them.
 * Date limitation and download size are stored against folder kind 2 through FolderKinds, by
 * onDateLimitationChanged and onDownloadSizeChanged, which setup also calls for the first
 * selection. The checkbox and ringtone values go back to the accounts table in a single update
 * from onPause, and onResume decides from the protocol version whether the always-HTML checkbox
 * appears at all.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.view.KeyEvent;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.AccountNotFoundException;
import com.dorrezo.hermes.engine.AccountProvider;
import com.dorrezo.hermes.engine.HermesUtils;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.util.Accounts;
import com.dorrezo.hermes.util.FolderKinds;
import com.dorrezo.hermes.util.ProviderUtils;
import com.dorrezo.hermes.ui.ErrorMessages;
import com.dorrezo.hermes.ui.common.LockPreferenceActivity;

import java.util.ArrayList;

import junit.framework.Assert;

public class ReceivingSettings extends LockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    public static final String TAG = ReceivingSettings.class.getSimpleName();
    /**
     * Candidate filter codes in display order, paired by index with the
     * R.array.date_limitation_with_all labels; setupDateLimitation offers 0 only when the sync
     * interval limit is 0.
     */
    private static final String[] dateLimitationValues = {String.valueOf(1),
                                                          String.valueOf(2),
                                                          String.valueOf(3),
                                                          String.valueOf(4),
                                                          String.valueOf(5),
                                                          String.valueOf(0)};
    /**
     * Full label array, not the filtered entries, so summaries are looked up by the index of a
     * value in dateLimitationValues.
     */
    private String[] dateLimitationLabels;
    private CheckBoxPreference notifyPreference;
    private CheckBoxPreference vibratePreference;
    private CheckBoxPreference ledPreference;
    private RingtonePreference ringtonePreference;
    private ListPreference dateLimitationPreference;
    private ListPreference downloadSizePreference;
    /**
     * Array of labels of download size.
     */
    private String[] downloadSizeLabels;
    /**
     * Null before onResume runs and whenever onResume removes the checkbox; saveSettings uses null
     * to leave the always_get_email_with_html column untouched.
     */
    private CheckBoxPreference alwaysHtmlPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ContentResolver resolver = getContentResolver();
        //if we don't have any accounts ...
        if (!Accounts.hasActiveAccount(resolver)) {
            ProviderUtils.startWizardUi(this);
            finish();
        } else {
            // One query fetches all five account columns at once, and the later update* calls read
            // from this snapshot.
            final ContentValues accountContentValues = Accounts.getActiveAccountValues(resolver,
                    new String[] { "notify_new_mail",
                            "vibrate_new_mail",
                            "led_new_mail",
                            "ringtone_uri",
                            "always_get_email_with_html"});
            Assert.assertNotNull(accountContentValues);

            // Must run before the update* and setup* calls, since each of them locates its
            // preference in this inflated hierarchy with findPreference.
            addPreferencesFromResource(R.xml.receiving_prefs);

            //notification
            updateNotify(accountContentValues.getAsInteger("notify_new_mail") == 1);
            // Columns are stored as integers, and only 1 counts as enabled; any other value leaves
            // the box unchecked.
            updateVibrate(accountContentValues.getAsInteger("vibrate_new_mail") == 1);
            updateLed(accountContentValues.getAsInteger("led_new_mail") == 1);
            //ringtone
            updateRingtone(accountContentValues.getAsString("ringtone_uri"));
            //date limitation
            setupDateLimitation();
            //download size
            setupDownloadSize();

            // The folder filter entry comes from the XML; only its click handler is attached here.
            final Preference folderFilterPreference = findPreference("sync_folders");
            folderFilterPreference.setOnPreferenceClickListener(new FolderFilterClickListener(this));
        }
    }

    /**
     * Returns index in array when value is equal to some array item.
     * 
     * @param array
     *            an array
     * @param value
     *            a value
     * @return index if value is equal to some array item, default index otherwise
     */
    private int indexOfValue(String[] array, int value) {
        // Matching is by string equality, so the int is turned into its decimal text first; for
        // example, value 2 against {"1","2"} returns 1, and a value with no match returns index 4.
        String toSearch = String.valueOf(value);

        for(int i = 0; i < array.length; i++)
            if(array[i].equals(toSearch))
                return i;

        return 4;
    }

    /**
     * Same search as indexOfValue but falls back to index 1; with dateLimitationValues, value 0
     * gives 5 and value 7 gives 1.
     */
    private int indexOfValueOrOne(String[] array, int value) {
        String toSearch = String.valueOf(value);

        for(int i = 0; i < array.length; i++)
            if(array[i].equals(toSearch))
                return i;

        return 1;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Defaults are set before the try so the finally block still has values when the account
        // lookup throws; a failed lookup leaves protocolVersion null.
        ProtocolVersion protocolVersion = null;
        boolean alwaysHtmlFetch = false;
        try {
            final AccountProvider accountProvider = AccountProvider.getInstance(this);

            protocolVersion = accountProvider.getProtocolVersion();
            alwaysHtmlFetch = accountProvider.getIntValue("always_get_email_with_html") == 1;
        } catch (AccountNotFoundException aenfe) {
            aenfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after success or any caught exception, so the checkbox is always either shown
            // or removed on each resume.
            final PreferenceScreen preferenceScreen = getPreferenceScreen();
            // The checkbox is kept only when the version is known and older than
            // MIN_OUT_OF_OFFICE_VERSION; a null or newer version takes the removal branch.
            if(protocolVersion != null && protocolVersion.compareTo(ProtocolVersion.MIN_OUT_OF_OFFICE_VERSION) < 0) {
                updateAlwaysHtmlFetch(preferenceScreen, alwaysHtmlFetch);
            }
            else {
                final Preference alwaysHtmlFetchPreference = findPreference("account_always_html_fetch");
                if(alwaysHtmlFetchPreference != null && preferenceScreen != null)
                    preferenceScreen.removePreference(alwaysHtmlFetchPreference);

                // Clearing the field makes saveSettings skip the always-HTML column for accounts
                // where the checkbox is hidden.
                alwaysHtmlPreference = null;
            }
        }
    }

    /**
     * Sets up download size value from settings.
     */
    private void setupDownloadSize() {
        // Size limits are numeric strings paired by index with the email_download_size labels;
        // size is the stored truncation for folder kind 2.
        String[] simpleSizeLimits = HermesUtils.getSizeLimitValues();
        int size = FolderKinds.getTruncation(this, 2);
        downloadSizePreference = (ListPreference)findPreference("download_size");
        // Save original labels of preferences
        downloadSizeLabels = getResources().getStringArray(R.array.email_download_size);
        final String[] initLabels = getResources().getStringArray(R.array.email_download_size);
        final ArrayList<String> values = new ArrayList<String>();
        final ArrayList<String> labels = new ArrayList<String>();
        // Values below -1 are clamped to 0, while -1 itself passes through unchanged to
        // isWithinSizeLimit.
        int maxBodySize = ErrorMessages.getMaxBodySize(this);
        if (maxBodySize < -1) {
            maxBodySize = 0;
        }
        // Only limits that isWithinSizeLimit accepts against maxBodySize become list entries, with
        // each label taken at the same index.
        for (int i = 0; i < simpleSizeLimits.length; i++) {
            int limit = Integer.valueOf(simpleSizeLimits[i]).intValue();
            if (HermesUtils.isWithinSizeLimit(limit, maxBodySize)) {
                labels.add(initLabels[i]);
                values.add(simpleSizeLimits[i]);
            }
        }
        downloadSizePreference.setEntries((String[])labels.toArray(new String[0]));
        downloadSizePreference.setEntryValues((String[])values.toArray(new String[0]));
        // If the preferences setting value is not within the range
        if (!HermesUtils.isWithinSizeLimit(size, maxBodySize)) {
            // Set a wrong setting value to the maximum that available
            for (int i = simpleSizeLimits.length - 1; i >= 0; i--) {
                if (HermesUtils.isWithinSizeLimit(Integer.valueOf(simpleSizeLimits[i]).intValue(), maxBodySize)) {
                    size = Integer.valueOf(simpleSizeLimits[i]).intValue();
                    FolderKinds.setTruncation(this, 2, size);
                    break;
                }
            }
        }
        // The index is taken in the full limit array and then clamped to the last filtered entry;
        // for example, full index 5 with 4 entries becomes 3.
        int index = indexOfValue(simpleSizeLimits, size);
        if (index > downloadSizePreference.getEntries().length - 1) {
            index = downloadSizePreference.getEntries().length - 1;
        }

        // With no entries, length - 1 is -1, so the selection falls back to 0.
        final int selectedIndex = downloadSizePreference.getEntries().length - 1 >= 0
                ? index : 0;
        downloadSizePreference.setValueIndex(selectedIndex);
        // Routes the chosen value through the same path as a user change, which stores it when it
        // differs and refreshes the summary.
        onDownloadSizeChanged(simpleSizeLimits[selectedIndex]);
        if (downloadSizeLabels != null) {
            downloadSizePreference.setSummary(downloadSizeLabels[selectedIndex]);
        }
        downloadSizePreference.setOnPreferenceChangeListener(new ReceivingPreferenceChangeListener(this));
    }

    @Override
    protected void onPause() {
        // Settings are written before super.onPause so they are stored while the activity is still
        // leaving the foreground.
        saveSettings();
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {}

    private void saveSettings() {
        final ContentValues accountVals = new ContentValues();

        // The checkbox states go in as Boolean values for the integer columns that onCreate
        // compares with 1.
        accountVals.put("notify_new_mail", notifyPreference.isChecked());
        accountVals.put("vibrate_new_mail", vibratePreference.isChecked());
        accountVals.put("led_new_mail", ledPreference.isChecked());

        final SharedPreferences scheduledSyncPrefs = ringtonePreference.getPreferenceManager().getSharedPreferences();

        // RingtonePreference keeps its chosen URI in these shared preferences under its key;
        // updateRingtone seeds it from the account, so this reads back either that value or the
        // user's new choice, or null.
        final String ringtoneUri = scheduledSyncPrefs.getString("account_ringtone", null);

        accountVals.put("ringtone_uri", ringtoneUri);    
        if (alwaysHtmlPreference != null) {
            accountVals.put("always_get_email_with_html", alwaysHtmlPreference.isChecked() ? 1 : 0);
        }
        // No selection is passed; which account rows change is decided by the provider behind
        // accountsUri.
        getContentResolver().update(Accounts.accountsUri, accountVals, null, null);
    }

    /**
     * Sync setup notification.
     * 
     * @param val
     *            a notification value
     */
    private void updateNotify(boolean val) {
        notifyPreference = (CheckBoxPreference)findPreference("account_notify");

        try {
            // If setting the state throws, notification falls back to checked, unlike vibrate and
            // LED, which fall back to unchecked.
            notifyPreference.setChecked(val);
        } catch (Exception e) {
            notifyPreference.setChecked(true);
            e.printStackTrace();
        }
    }

    private void updateAlwaysHtmlFetch(final PreferenceScreen receivePrefs, boolean val) {
        // onResume calls this on every resume, so an existing checkbox is reused and a new one is
        // created and added only when it is missing, which avoids duplicates.
        alwaysHtmlPreference = (CheckBoxPreference)findPreference("account_always_html_fetch");

        if (alwaysHtmlPreference == null) {
            alwaysHtmlPreference = new CheckBoxPreference(this);
            alwaysHtmlPreference.setTitle(R.string.always_html_fetch);
            alwaysHtmlPreference.setSummary(R.string.always_html_fetch_summary);
            alwaysHtmlPreference.setKey("account_always_html_fetch");
            alwaysHtmlPreference.setDefaultValue(true);
            // Order 4 fixes where the added checkbox sits among the XML-defined preferences on the
            // screen.
            alwaysHtmlPreference.setOrder(4);
            receivePrefs.addPreference(alwaysHtmlPreference);

        }

        try {
            alwaysHtmlPreference.setChecked(val);
        } catch (final Exception e) {
            alwaysHtmlPreference.setChecked(false);
            e.printStackTrace();
        }
    }

    /**
     * Sync Notification ringtone.
     * 
     * @param ringtoneUri
     *            a ringtone for notification (null is accepted)
     */
    private void updateRingtone(String ringtoneUri) {
        // Copies the account's ringtone URI into the preference's shared preferences so
        // RingtonePreference shows it and saveSettings can read it back; a null URI removes the
        // key.
        ringtonePreference = (RingtonePreference) findPreference("account_ringtone");
        final SharedPreferences accountPrefs = ringtonePreference.getPreferenceManager().getSharedPreferences();
        final String systemDefaultNotificationUri =
            "content://settings/system/notification_sound";

        final String oldRingToneuri = accountPrefs.getString("account_ringtone",
            systemDefaultNotificationUri);
        try {
            accountPrefs.edit().putString("account_ringtone", ringtoneUri).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Vibrates if new mail arrives.
     * 
     * @param val
     *            a value of vibrations
     */
    private void updateVibrate(boolean val) {
        // Falls back to unchecked if setting the state throws.
        vibratePreference = (CheckBoxPreference)findPreference("account_vibrate");

        try {
            vibratePreference.setChecked(val);
        } catch (Exception e) {
            vibratePreference.setChecked(false);
            e.printStackTrace();
        }
    }
    /**
     * Indicator (led) flashes if new mail arrives.
     * 
     * @param flashLed
     *            a value of blink
     */
    private void updateLed(boolean flashLed) {
        // Falls back to unchecked if setting the state throws.
        ledPreference = (CheckBoxPreference)findPreference("account_led");

        try {
            ledPreference.setChecked(flashLed);
        } catch (Exception e) {
            ledPreference.setChecked(false);
            e.printStackTrace();
        }
    }

    /**
     * Sets up date limitation value from settings.
     */
    private void setupDateLimitation() {
        // Reads the stored filter for folder kind 2; when no row comes back, the preference is
        // left without entries or a listener.
        ContentValues values = FolderKinds.queryActiveFolderKind(getContentResolver(),
                new String[] {"filter"}, 2);

        if(values != null) {
            int filter = values.getAsInteger("filter");

            dateLimitationPreference = (ListPreference)findPreference("date_limitation");
            // Save original labels of preferences
            dateLimitationLabels = getResources().getStringArray(R.array.date_limitation_with_all);
            final String[] initLabels = getResources().getStringArray(R.array.date_limitation_with_all);
            final ArrayList<String> values2 = new ArrayList<String>();
            final ArrayList<String> labels = new ArrayList<String>();

            // Only offer filters within the available sync interval
            int syncInterval = ErrorMessages.getSyncIntervalLimit(this);
            for (int i = 0; i < dateLimitationValues.length; i++) {
                int filterValue = Integer.valueOf(dateLimitationValues[i]);               
                // A limit of 0 offers every code including 0; otherwise only nonzero codes up to
                // the limit are shown, so a limit of 3 offers 1, 2 and 3.
                if (syncInterval == 0 || (filterValue <= syncInterval && filterValue != 0)) {
                    labels.add(initLabels[i]);
                    values2.add(dateLimitationValues[i]);
                }
            }
            // If the preferences setting value is not within the range
            if (!HermesUtils.isWithinSyncInterval(filter, syncInterval)) {
                // Scans from the end, so the last code accepted by isWithinSyncInterval replaces
                // the stored filter; unlike download size, it is persisted below through
                // onDateLimitationChanged rather than here.
                for (int i = dateLimitationValues.length - 1; i >= 0; i--) {
                    if (HermesUtils.isWithinSyncInterval(Integer.valueOf(dateLimitationValues[i]), syncInterval)) {
                        filter = Integer.valueOf(dateLimitationValues[i]);
                        break;
                    }
                }
            }
            dateLimitationPreference.setEntries((String[])labels.toArray(new String[0]));
            dateLimitationPreference.setEntryValues((String[])values2.toArray(new String[0]));
            // The index comes from the full code array and is applied to the filtered entries;
            // with a limit of 0, all six are shown and filter 0 selects index 5.
            int index = indexOfValueOrOne(dateLimitationValues, filter);
            dateLimitationPreference.setValueIndex(index);
            // Persists a corrected filter and raises the is_sync_need flag if it differs from the
            // stored value.
            onDateLimitationChanged(dateLimitationValues[index]);
            if (dateLimitationLabels != null) {
                dateLimitationPreference.setSummary(dateLimitationLabels[index]);
            }
            dateLimitationPreference.setOnPreferenceChangeListener(new DateLimitationChangeListener(
                    this));
        }
    }

    @Override
    public boolean onSearchRequested() {
        return super.onSearchRequested();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Download size was changed.
     */
    void onDownloadSizeChanged(String stringValue) {
        // Compares with the stored truncation so an unchanged selection does not write again.
        final int beforeChangeValue = FolderKinds.getTruncation(this, 2);
        final int selectedValue = Integer.valueOf(stringValue);

        if(selectedValue != beforeChangeValue) {
            FolderKinds.setTruncation(this, 2, selectedValue);
        }
        // The summary uses the full label array at the value's position in the size limits,
        // falling back to index 4 if the value is absent.
        final int index = indexOfValue(HermesUtils.getSizeLimitValues(), selectedValue);
        downloadSizePreference.setSummary(downloadSizeLabels[index]);
    }

    /**
     * Date limitation was changed.
     */
    void onDateLimitationChanged(String stringValue) {
        ContentValues values = FolderKinds.queryActiveFolderKind(getContentResolver(),
                new String[] {"filter"}, 2);

        if(values != null) {
            // Re-reads the stored filter, so the comparison is always against the persisted value
            // rather than the list state.
            final int beforeChangeValue = values.getAsInteger("filter");

            // The Integer is unboxed, so this is a numeric comparison; on a change the new filter
            // is stored and the private is_sync_need flag is set, which SettingsActivity.onPause
            // reads to start a sync for folder kind 2.
            if(Integer.valueOf(stringValue) != beforeChangeValue) {
                FolderKinds.setFilter(this, 2, Integer.valueOf(stringValue));
                SharedPreferences prefs = getSharedPreferences("is_sync_need",
                        MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("is_sync_need", true);
                edit.commit();
            }
            // Codes not in dateLimitationValues fall back to the label at index 1.
            final int index = indexOfValueOrOne(dateLimitationValues, Integer.valueOf(stringValue));
            dateLimitationPreference.setSummary(dateLimitationLabels[index]);
        }
    }
}
