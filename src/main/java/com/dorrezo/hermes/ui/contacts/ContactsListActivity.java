package com.dorrezo.hermes.ui.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.ErrorMessages;
import com.dorrezo.hermes.ui.common.LockListActivity;
import com.dorrezo.hermes.util.EasContactFolders;
import com.dorrezo.hermes.util.EasContacts;

import java.io.File;
import java.util.ArrayList;

/**
 * The synced Exchange contacts of the current folder (preference_contacts_current_folder, -1 all),
 * named as the file_as_key setting orders them. A tap opens the contact's vCard.
 */
public class ContactsListActivity extends LockListActivity implements SimpleCursorAdapter.ViewBinder,
        DialogInterface.OnClickListener {
    private static final String[] PROJECTION = { "_id", "file_as", "first_name", "last_name", "email1", "company" };

    private SimpleCursorAdapter adapter;
    private boolean firstNameFirst;
    private ArrayList<Long> folderIds = new ArrayList<Long>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_with_empty);
        ((TextView) findViewById(android.R.id.empty)).setText(R.string.contacts_no_data);
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
                new String[] { "file_as", "email1" }, new int[] { android.R.id.text1, android.R.id.text2 });
        adapter.setViewBinder(this);
        setListAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        requery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.changeCursor(null);
    }

    private void requery() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        firstNameFirst = "1".equals(prefs.getString("file_as_key", "0"));
        long folder = prefs.getLong("preference_contacts_current_folder", -1);
        String order = firstNameFirst ? "first_name COLLATE LOCALIZED ASC, last_name COLLATE LOCALIZED ASC"
                : "last_name COLLATE LOCALIZED ASC, first_name COLLATE LOCALIZED ASC";
        adapter.changeCursor(getContentResolver().query(EasContacts.contentUri, PROJECTION,
                folder == -1 ? null : "folder_rowid=?", folder == -1 ? null : new String[] { String.valueOf(folder) },
                order));
    }

    /** The name as file_as_key orders it ("0" last, first; "1" first last); the e-mail or company below. */
    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        String text;
        if (view.getId() == android.R.id.text1) {
            String first = cursor.getString(2);
            String last = cursor.getString(3);
            if (TextUtils.isEmpty(first) || TextUtils.isEmpty(last)) {
                text = !TextUtils.isEmpty(cursor.getString(1)) ? cursor.getString(1)
                        : TextUtils.isEmpty(first) ? last : first;
            } else {
                text = firstNameFirst ? first + " " + last : last + ", " + first;
            }
            if (TextUtils.isEmpty(text)) {
                text = getString(R.string.no_title_label);
            }
        } else {
            text = TextUtils.isEmpty(cursor.getString(4)) ? cursor.getString(5) : cursor.getString(4);
        }
        ((TextView) view).setText(text);
        return true;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        openContact(this, id);
    }

    /** Writes the contact's vCard through the provider and shows it in VCardViewActivity. */
    static void openContact(Activity activity, long contactId) {
        Uri vcard = ContentUris.withAppendedId(EasContacts.contentUri, contactId).buildUpon().appendPath("vcard")
                .build();
        String name = null;
        Cursor c = activity.getContentResolver().query(vcard, new String[] { OpenableColumns.DISPLAY_NAME }, null,
                null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    name = c.getString(0);
                }
            } finally {
                c.close();
            }
        }
        try {
            activity.getContentResolver().openInputStream(vcard).close();
        } catch (Exception e) {
            name = null;
        }
        if (name == null) {
            Toast.makeText(activity, R.string.vcard_read_error, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(activity, VCardViewActivity.class);
        intent.putExtra("file_name", new File(activity.getCacheDir(), name).getPath());
        activity.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, R.string.menu_change_folder).setIcon(R.drawable.ic_menu_change_folder);
        menu.add(0, 2, 0, R.string.menu_sync_now).setIcon(R.drawable.ic_menu_sync);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1: {
                ArrayList<String> names = new ArrayList<String>();
                folderIds.clear();
                folderIds.add(Long.valueOf(-1));
                names.add(getString(R.string.all_folders));
                Cursor c = getContentResolver().query(EasContactFolders.contactFoldersUri,
                        new String[] { "_id", "display_name" }, null, null, "display_name COLLATE LOCALIZED ASC");
                if (c != null) {
                    try {
                        while (c.moveToNext()) {
                            folderIds.add(c.getLong(0));
                            names.add(c.getString(1));
                        }
                    } finally {
                        c.close();
                    }
                }
                new AlertDialog.Builder(this).setTitle(R.string.menu_change_folder)
                        .setItems(names.toArray(new String[names.size()]), this).show();
                return true;
            }
            case 2:
                if (!ErrorMessages.isNetworkAvailable(this)) {
                    Toast.makeText(this, R.string.error_network_disconnect, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent("com.dorrezo.hermes.intent.action.SYNC_ITEMS");
                    intent.putExtra("FolderKind", 3);
                    intent.putExtra("RunImmediately", true);
                    startService(intent);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** A folder was chosen in the folder dialog. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putLong("preference_contacts_current_folder", folderIds.get(which));
        editor.commit();
        requery();
    }
}
