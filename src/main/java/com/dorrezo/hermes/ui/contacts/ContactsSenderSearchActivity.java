package com.dorrezo.hermes.ui.contacts;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.common.LockActivity;
import com.dorrezo.hermes.util.EasContactEmails;
import com.dorrezo.hermes.util.EasContactFolders;
import com.dorrezo.hermes.util.EasContacts;

/**
 * Looks the sender or attendee given by the name and email extras up in the Exchange contacts: a
 * contact with that address is opened; otherwise the address is shown with a button that adds it
 * to the default contacts folder, from where the sync takes it to the server.
 */
public class ContactsSenderSearchActivity extends LockActivity implements View.OnClickListener {
    private String name;
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        name = getIntent().getStringExtra("name");
        email = getIntent().getStringExtra("email");

        long contactId = -1;
        if (!TextUtils.isEmpty(email)) {
            Cursor c = getContentResolver().query(EasContactEmails.contentUri, new String[] { "_id" },
                    "email LIKE ? ESCAPE '\\'",
                    new String[] { email.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") }, null);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        contactId = c.getLong(0);
                    }
                } finally {
                    c.close();
                }
            }
        }
        if (contactId != -1) {
            ContactsListActivity.openContact(this, contactId);
            finish();
            return;
        }

        setContentView(R.layout.contacts_sender_search);
        ((TextView) findViewById(R.id.sender_name)).setText(TextUtils.isEmpty(name) ? email : name);
        ((TextView) findViewById(R.id.sender_email)).setText(email);
        ((Button) findViewById(R.id.sender_add)).setOnClickListener(this);
    }

    /** Adds the sender to the default contacts folder (folder type 9). */
    @Override
    public void onClick(View v) {
        long folderRowId = -1;
        String folderId = null;
        Cursor c = getContentResolver().query(EasContactFolders.contactFoldersUri, new String[] { "_id", "folder_id" },
                "folder_type=9", null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    folderRowId = c.getLong(0);
                    folderId = c.getString(1);
                }
            } finally {
                c.close();
            }
        }
        ContentValues values = new ContentValues();
        String display = TextUtils.isEmpty(name) ? email : name;
        int space = display.lastIndexOf(' ');
        if (space > 0) {
            values.put("first_name", display.substring(0, space).trim());
            values.put("last_name", display.substring(space + 1).trim());
        } else {
            values.put("first_name", display);
        }
        values.put("file_as", display);
        values.put("email1", email);
        values.put("folder_id", folderId);
        EasContacts.insertWithFolder(getContentResolver(), values, folderRowId);
        Toast.makeText(this, R.string.contacts_added, Toast.LENGTH_SHORT).show();
        finish();
    }
}
