package com.dorrezo.hermes.ui.notes;

import android.os.Bundle;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.common.LockPreferenceActivity;

/**
 * Notes settings. Notes keep no preferences of their own (mdm NotesKeys); this shows the notes'
 * category switch of the general options (pref_category_enable_notes).
 */
public class NotesSettingsActivity extends LockPreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.notes_preferences);
    }
}
