package com.dorrezo.hermes.ui.contacts;

import android.os.Bundle;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.common.LockPreferenceActivity;

/**
 * Contacts settings: file_as_key, the name order of the contact list ("0" last, first; "1" first
 * last).
 */
public class ContactsSettingActivity extends LockPreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.contacts_preferences);
    }
}
