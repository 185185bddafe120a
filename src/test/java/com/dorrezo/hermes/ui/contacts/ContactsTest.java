package com.dorrezo.hermes.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.preference.ListPreference;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrezo.hermes.start.AndroidHost;
import com.dorrezo.hermes.stubs.contacts.FakeContactsProvider;
import com.dorrezo.hermes.util.Commands;
import com.dorrezo.hermes.util.EasContactFolders;
import com.dorrezo.hermes.util.EasContacts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The contact screens from their intents. The contact is stored through the contacts provider's
 * server URI as the engine's sync stores it (with the account, so the provider mirrors it into the
 * phone's contacts), and what goes to the server is read from the provider's command queue.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    private static final String ALICE = "alice@example.com";
    private AndroidHost host;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        host = new AndroidHost(null);
        ContentValues folder = new ContentValues();
        folder.put("folder_id", "7");
        folder.put("parent_id", "0");
        folder.put("display_name", "Contacts");
        folder.put("folder_kind", 3);
        folder.put("folder_type", 9);
        host.app.getContentResolver().insert(EasContactFolders.contactFoldersUri, folder);
        ContentValues ann = new ContentValues();
        ann.put("folder_id", "7");
        ann.put("item_id", "7:1");
        ann.put("first_name", "Ann");
        ann.put("last_name", "Lee");
        ann.put("email1", "ann@example.com");
        ann.put("mobile_phone", "+1 555 0100");
        host.app.getContentResolver().bulkInsert(EasContacts.serverUri.buildUpon().appendQueryParameter("account_name",
                ALICE).build(), new ContentValues[] { ann });
    }

    /** Ends the app's work as the end of its process would (the engine tests' EngineSetup.freshProcess). */
    @After
    public void tearDown() throws Exception {
        com.dorrezo.hermes.engine.EngineSetup.freshProcess();
    }

    private ContactsListActivity openList() {
        return (ContactsListActivity) host.start(new Intent("com.dorrezo.hermes.intent.action.START_CONTACTS_UI")
                .setPackage(host.app.getPackageName()));
    }

    private static String nameAt(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1)).getText()
                .toString();
    }

    @Test
    public void listsTheSyncedContactsOpensOnesVCardAndMirrorsThemIntoThePhone() {
        ContactsListActivity list = openList();
        assertEquals(1, list.getListAdapter().getCount());
        assertEquals("Lee, Ann", nameAt(list.getListView(), 0));

        list.getListView().performItemClick(null, 0, list.getListAdapter().getItemId(0));
        host.settle();
        VCardViewActivity card = (VCardViewActivity) host.top();
        assertEquals("ann@example.com", card.contact.getAsString("email1"));
        assertTrue(((TextView) host.find("vcard_details")).getText().toString().contains("+1 555 0100"));
        // copied into the phone's own contacts as a new one
        host.click("vcard_copy");
        ((AlertDialog) host.shownDialog()).getListView().performItemClick(null, 1, 1);
        host.settle();
        Cursor copy = host.app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { "data1" },
                "mimetype=? AND raw_contact_id IN (SELECT _id FROM raw_contacts WHERE account_name IS NULL)",
                new String[] { ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE }, null);
        assertTrue(copy.moveToFirst());
        assertEquals("ann@example.com", copy.getString(0));
        copy.close();

        // the account's contacts in the phone's contacts
        Cursor raw = host.app.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[] { "account_name" }, "sourceid=?", new String[] { "" + list.getListAdapter().getItemId(0) },
                null);
        assertTrue(raw.moveToFirst());
        assertEquals(ALICE, raw.getString(0));
        raw.close();
    }

    @Test
    public void searchesASender() {
        host.start(new Intent(host.app, ContactsSenderSearchActivity.class).putExtra("name", "Ann Lee")
                .putExtra("email", "ANN@example.com"));
        assertTrue(host.top() instanceof VCardViewActivity);

        host.start(new Intent(host.app, ContactsSenderSearchActivity.class).putExtra("name", "Carl Berg")
                .putExtra("email", "carl@example.org"));
        host.click("sender_add");
        Cursor c = host.app.getContentResolver().query(EasContacts.contentUri, new String[] { "last_name", "folder_id" },
                "email1=?", new String[] { "carl@example.org" }, null);
        assertTrue(c.moveToFirst());
        assertEquals("Berg", c.getString(0));
        assertEquals("7", c.getString(1));
        c.close();
        // the folder's add request for the sync
        Cursor cmd = host.app.getContentResolver().query(Commands.contentUri, new String[] { "_id" },
                "command=0 AND folder_kind=3 AND folder_id='7'", null, null);
        assertTrue(cmd.moveToFirst());
        cmd.close();
    }

    @Test
    public void aSenderWithAnUnderscoreIsNotTakenForAnotherContact() {
        // "a_n" would match Ann's ann@example.com if the "_" counted as a wildcard
        host.start(new Intent(host.app, ContactsSenderSearchActivity.class).putExtra("name", "Al Ng")
                .putExtra("email", "a_n@example.com"));
        assertTrue(host.top() instanceof ContactsSenderSearchActivity);
    }

    @Test
    public void theSettingOrdersTheNames() {
        ContactsSettingActivity settings = (ContactsSettingActivity) host.start(new Intent(host.app,
                ContactsSettingActivity.class));
        ((ListPreference) settings.findPreference("file_as_key")).setValue("1");
        host.back();
        assertEquals("Ann Lee", nameAt(openList().getListView(), 0));
    }
}
