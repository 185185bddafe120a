package com.dorrezo.hermes.ui.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrezo.hermes.start.AndroidHost;
import com.dorrezo.hermes.util.EasNotes;
import com.dorrezo.hermes.util.Folders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The notes screen (START_NOTES_UI) and the notes settings. The note is stored through the notes
 * provider's server URI as the engine's sync stores it.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    private final AndroidHost host = new AndroidHost(null);

    @Test
    public void listsTheSyncedNotes() {
        ContentValues folder = new ContentValues();
        folder.put("folder_id", "9");
        folder.put("parent_id", "0");
        folder.put("display_name", "Notes");
        folder.put("folder_kind", 6);
        folder.put("folder_type", 10);
        host.app.getContentResolver().insert(Folders.contentUri, folder);
        ContentValues note = new ContentValues();
        note.put("folder_id", "9");
        note.put("item_id", "9:1");
        note.put("subject", "Groceries");
        note.put("body", "milk, bread");
        host.app.getContentResolver().insert(EasNotes.serverNotesUri, note);

        NotesListActivity notes = (NotesListActivity) host.start(new Intent("com.dorrezo.hermes.intent.action.START_NOTES_UI")
                .setPackage(host.app.getPackageName()));
        ListView list = notes.getListView();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Groceries",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void theSettingsTurnTheNotesCategoriesOff() {
        NotesSettingsActivity settings = (NotesSettingsActivity) host.start(new Intent(host.app, NotesSettingsActivity.class));
        ((CheckBoxPreference) settings.findPreference("pref_category_enable_notes")).setChecked(false);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("pref_category_enable_notes", true));
    }
}
