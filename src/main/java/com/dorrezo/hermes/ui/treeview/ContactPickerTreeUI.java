package com.dorrezo.hermes.ui.treeview;

import android.database.Cursor;
import android.text.TextUtils;

import com.dorrezo.hermes.ui.common.LockActivity;
import com.dorrezo.hermes.util.EasContactEmails;
import com.dorrezo.hermes.util.EasContacts;

import java.util.Vector;

/**
 * Base of the Exchange contact picker: builds the tree of synced contacts (type 2 rows) with their
 * e-mail addresses below them (type 1 detail rows).
 */
public abstract class ContactPickerTreeUI extends LockActivity {

	protected Vector nodes = new Vector();

	/**
	 * Detail rows get negative row ids, so they never stand for a contact row id.
	 */
	protected void loadContacts() {
		nodes.clear();
		Cursor c = getContentResolver().query(EasContacts.contentUri,
				new String[] { "_id", "file_as", "first_name", "last_name" }, null, null,
				"file_as COLLATE NOCASE ASC");
		if (c != null) {
			try {
				while (c.moveToNext()) {
					String name = c.getString(1);
					if (TextUtils.isEmpty(name)) {
						name = ((c.isNull(2) ? "" : c.getString(2)) + " " + (c.isNull(3) ? "" : c.getString(3))).trim();
					}
					ContactNode contact = new ContactNode(this, c.getLong(0), 0L, name);
					contact.type = 2;
					nodes.add(contact);
				}
			} finally {
				c.close();
			}
		}

		c = getContentResolver().query(EasContactEmails.contentUri,
				new String[] { "_id", "file_as", "email" }, null, null, "email ASC");
		if (c != null) {
			try {
				long detailId = 0;
				while (c.moveToNext()) {
					String address = c.getString(2);
					ContactDetailNode detail = new ContactDetailNode(this, --detailId, c.getLong(0), address);
					detail.type = 1;
					detail.name = c.getString(1);
					detail.address = address;
					nodes.add(detail);
				}
			} finally {
				c.close();
			}
		}
	}
}
