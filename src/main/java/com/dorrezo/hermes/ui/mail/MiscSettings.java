/*
 * Settings screen built from the misc_prefs resource. It fills the viewer scale list with fixed
 * percentages and selects the stored value, keeps the exclude-attachments checkbox in line with
 * whether a .nomedia file exists in the mailbox directory, and locks the password encryption
 * checkbox on when the provisioning policy demands encrypted storage.
 */
package com.dorrezo.hermes.ui.mail;

import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.AccountProvider;
import com.dorrezo.hermes.engine.provision.PasswordPreferences;
import com.dorrezo.hermes.ui.common.LockPreferenceActivity;

import java.io.File;

public class MiscSettings extends LockPreferenceActivity {

    public static final String TAG = MiscSettings.class.getSimpleName();
    
    /**
     * Used as both the entries and the values of the scale list; index 2, "100", is the fallback.
     */
    public static final String[] scaleValues = new String[]{"50", "75", "100", "125", "150", "200"};
    
    Handler handler = new SettingsHandler(this);

    private ListPreference viewerScalePref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.misc_prefs);
        viewerScalePref = (ListPreference) findPreference("viewer_scale");
        viewerScalePref.setEntryValues(scaleValues);
        viewerScalePref.setEntries(scaleValues);
        // A stored value missing from scaleValues and the default "100" both end up selecting
        // index 2.
        String currentValue = PreferenceManager.getDefaultSharedPreferences(this).getString(
                "viewer_scale", "100");
        int valueIdx = findScaleIndex(scaleValues, currentValue);
        viewerScalePref.setValueIndex(valueIdx);

        Preference smimePref = findPreference("smime_settings");
        smimePref.setOnPreferenceClickListener(new SMimeSettingsClickListener(this));

        CheckBoxPreference excludeAttachments = (CheckBoxPreference) findPreference("exclude_attachments");
        excludeAttachments.setOnPreferenceChangeListener(new SettingsCheckBoxChangeListener(this));
        
        // The checkbox follows the file, not the stored preference: checked without the file
        // becomes unchecked, unchecked with the file becomes checked.
        if (excludeAttachments.isChecked() && !hasNoMediaFile()) {
            excludeAttachments.setChecked(false);
        } else if(!excludeAttachments.isChecked() && hasNoMediaFile()) {
            excludeAttachments.setChecked(true);
        }

        // Locked on when the provisioning policy requires encrypted password storage
        CheckBoxPreference passwordStorageCeckbox = (CheckBoxPreference) findPreference("pref_password_encryption_storage");
        
        final PasswordPreferences policies = PasswordPreferences.getInstance(this);
        final boolean cipheredPasswordRequired = policies.loadPolicy().storageEncryption;
        if (cipheredPasswordRequired) {
            passwordStorageCeckbox.setChecked(true);
            passwordStorageCeckbox.setEnabled(false);
        }
    }

    /**
     * Linear search for value in list, returning its index or 2 when absent. For example "80"
     * scans all six entries, ends with i == 6 and returns 2; the fallback needs a list of at least
     * three entries.
     */
    private int findScaleIndex(String[] list, String value) {
        final int size = list.length;
        int i = 0;
        while(i < size && !list[i].equals(value)) {
            i++;
        }
        if (i == size) {
            i = 2;
        }
        return i;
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
     * Path of the .nomedia file under the account mailbox directory; hasNoMediaFile checks the
     * file system afresh on each call.
     */
    static String getNoMediaPath() {
        return AccountProvider.getMailboxDir() + "/.nomedia";
    }


    public static boolean hasNoMediaFile() {
        File file = new File(getNoMediaPath());
        return file.exists();
    }
}
