package com.dorrezo.hermes.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.common.LockListActivity;
import com.dorrezo.hermes.util.AddressUtils;

import java.util.ArrayList;

/**
 * Picks recipients among the phone's contacts that have an e-mail address; returns them as
 * "email_addr" ("Name <address>" each).
 */
public class ContactPicker extends LockListActivity implements View.OnClickListener {

    private final ArrayList<String> addresses = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_picker);

        ContactAccessor accessor = ContactAccessor.getInstance();
        Cursor c = accessor.queryEmails(getContentResolver(), true);
        if (c != null) {
            try {
                int name = c.getColumnIndexOrThrow(accessor.getNameColumn());
                int address = c.getColumnIndexOrThrow(accessor.getAddressColumn());
                while (c.moveToNext()) {
                    addresses.add(AddressUtils.formatAddress(c.getString(name), c.getString(address)));
                }
            } finally {
                c.close();
            }
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice,
                addresses));
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            ArrayList<String> picked = new ArrayList<String>();
            SparseBooleanArray checked = getListView().getCheckedItemPositions();
            for (int i = 0; i < addresses.size(); i++) {
                if (checked.get(i)) {
                    picked.add(addresses.get(i));
                }
            }
            setResult(RESULT_OK, getIntent().putStringArrayListExtra("email_addr", picked));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
