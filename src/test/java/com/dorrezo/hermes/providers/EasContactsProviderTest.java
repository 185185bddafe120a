package com.dorrezo.hermes.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.OpenableColumns;

import com.dorrezo.hermes.stubs.contacts.FakeContactsProvider;
import com.dorrezo.hermes.util.Commands;
import com.dorrezo.hermes.util.EasContactEmails;
import com.dorrezo.hermes.util.EasContactFolders;
import com.dorrezo.hermes.util.EasContacts;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class EasContactsProviderTest {

    @Test
    public void syncedContactIsQueriedMirroredExportedSuggestedAndLocalChangeQueued() throws Exception {
        Robolectric.setupContentProvider(EasContactsProvider.class, "com.dorrezo.hermes.providers.eas_contacts");
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver cr = context.getContentResolver();

        ContentValues folder = new ContentValues();
        folder.put("folder_id", "con1");
        folder.put("parent_id", "0");
        folder.put("display_name", "Contacts");
        folder.put("folder_kind", 3);
        folder.put("folder_type", 9);
        cr.insert(EasContactFolders.contactFoldersUri, folder);

        // the sync stores a contact of the account's folder
        ContentValues row = new ContentValues();
        row.put("folder_id", "con1");
        row.put("item_id", "2:1");
        row.put("first_name", "Ann");
        row.put("last_name", "Lee");
        row.put("file_as", "Lee, Ann");
        row.put("email1", "ann@example.com");
        row.put("mobile_phone", "+1 555 0100");
        row.put("company", "Acme");
        Uri server = EasContacts.serverUri.buildUpon().appendQueryParameter("account_name", "user@example.com").build();
        assertEquals(1, cr.bulkInsert(server, new ContentValues[] { row }));

        Cursor c = cr.query(EasContacts.contentUri, new String[] { "_id", "file_as" }, null, null, null);
        assertTrue(c.moveToFirst());
        long id = c.getLong(0);
        assertEquals("Lee, Ann", c.getString(1));
        c.close();

        // mirrored into the system contacts of the account
        Cursor raw = cr.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { "_id", "sourceid", "account_name" },
                null, null, null);
        assertTrue(raw.moveToFirst());
        assertEquals(String.valueOf(id), raw.getString(1));
        assertEquals("user@example.com", raw.getString(2));
        Cursor email = cr.query(ContactsContract.Data.CONTENT_URI, new String[] { "data1" }, "raw_contact_id=? AND mimetype=?",
                new String[] { raw.getString(0), ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE }, null);
        assertTrue(email.moveToFirst());
        assertEquals("ann@example.com", email.getString(0));
        email.close();
        raw.close();

        // the vCard
        Uri vcard = ContentUris.withAppendedId(EasContacts.contentUri, id).buildUpon().appendPath("vcard").build();
        Cursor name = cr.query(vcard, null, null, null, null);
        assertTrue(name.moveToFirst());
        assertEquals("Lee, Ann.vcf", name.getString(name.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        name.close();
        InputStream in = cr.openInputStream(vcard);
        String text = IOUtils.toString(in, "UTF-8");
        in.close();
        assertTrue(text, text.startsWith("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Lee;Ann;;;\r\nFN:Lee\\, Ann\r\n"));
        assertTrue(text, text.contains("TEL;TYPE=CELL:+1 555 0100\r\n"));
        assertTrue(text, text.contains("EMAIL;TYPE=INTERNET:ann@example.com\r\n"));

        // search suggestions and recipient completion
        Cursor s = cr.query(Uri.parse("content://com.dorrezo.hermes.providers.eas_contacts/search_suggest_query/ann"),
                null, null, null, null);
        assertTrue(s.moveToFirst());
        assertEquals("Lee, Ann", s.getString(s.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        assertEquals(id, s.getLong(s.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)));
        s.close();
        Cursor f = cr.query(Uri.withAppendedPath(EasContactEmails.filterUri, "lee"), new String[] { "email" }, null, null, null);
        assertTrue(f.moveToFirst());
        assertEquals("ann@example.com", f.getString(0));
        f.close();

        // a local change is marked for the sync
        ContentValues change = new ContentValues();
        change.put("mobile_phone", "+1 555 0199");
        assertEquals(1, cr.update(ContentUris.withAppendedId(EasContacts.contentUri, id), change, null, null));
        Cursor cmd = cr.query(Commands.contentUri, new String[] { "command", "folder_kind" }, "item_rowid=?",
                new String[] { String.valueOf(id) }, null);
        assertTrue(cmd.moveToFirst());
        assertEquals(200, cmd.getInt(0));
        assertEquals(3, cmd.getInt(1));
        cmd.close();
        boolean queued = false;
        for (Intent i : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            queued |= "com.dorrezo.hermes.intent.action.COMMAND_QUEUED".equals(i.getAction())
                    && i.getIntExtra("FolderKind", 0) == 3;
        }
        assertTrue(queued);
    }
}
