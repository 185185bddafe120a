package com.dorrezo.hermes.ui.notes;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.ErrorMessages;
import com.dorrezo.hermes.ui.common.LockListActivity;
import com.dorrezo.hermes.util.EasNotes;

/**
 * The notes screen (START_NOTES_UI): the synced notes of the notes provider, newest first, with
 * their categories when the notes' category switch is on.
 */
public class NotesListActivity extends LockListActivity implements SimpleCursorAdapter.ViewBinder {
    private static final String[] PROJECTION = { "_id", "subject", "categories" };

    private SimpleCursorAdapter adapter;
    private boolean showCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.notes_label);
        setContentView(R.layout.list_with_empty);
        ((TextView) findViewById(android.R.id.empty)).setText(R.string.notes_no_data);
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
                new String[] { "subject", "categories" }, new int[] { android.R.id.text1, android.R.id.text2 });
        adapter.setViewBinder(this);
        setListAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showCategories = ErrorMessages.isCategoryVisible(this, 6);
        adapter.changeCursor(getContentResolver().query(EasNotes.notesUri, PROJECTION, null, null,
                "last_modified_date DESC"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.changeCursor(null);
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        String text = cursor.getString(columnIndex);
        if (view.getId() == android.R.id.text1) {
            if (TextUtils.isEmpty(text)) {
                text = getString(R.string.no_title_label);
            }
        } else {
            text = showCategories && text != null ? text.replace("\n", ", ") : "";
        }
        ((TextView) view).setText(text);
        return true;
    }
}
