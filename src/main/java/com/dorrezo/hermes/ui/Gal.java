package com.dorrezo.hermes.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.ContactUris;
import com.dorrezo.hermes.engine.SyncControllerService;
import com.dorrezo.hermes.ui.common.LockListActivity;
import com.dorrezo.hermes.util.AddressUtils;

/**
 * Searches the server's directory (GAL) and returns the picked entry as "keySelectItem"
 * ("Name <address>").
 */
public class Gal extends LockListActivity implements View.OnClickListener {

    private static final String[] PROJECTION = { "_id", "display_name", "email_address" };

    private EditText searchText;
    private SimpleCursorAdapter adapter;

    private final BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dorrezo.hermes.intent.action.SEARCH_GAL_DONE".equals(intent.getAction())) {
                showResults();
            } else if ("com.dorrezo.hermes.intent.action.SEARCH_GAL_FAILED".equals(intent.getAction())) {
                Toast.makeText(Gal.this,
                        ErrorMessages.getErrorMessage(Gal.this, 7, intent.getIntExtra("StatusCode", -1)),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gal);
        searchText = (EditText) findViewById(R.id.gal_search_text);
        findViewById(R.id.gal_search_button).setOnClickListener(this);

        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
                new String[] { "display_name", "email_address" },
                new int[] { android.R.id.text1, android.R.id.text2 });
        setListAdapter(adapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dorrezo.hermes.intent.action.SEARCH_GAL_DONE");
        filter.addAction("com.dorrezo.hermes.intent.action.SEARCH_GAL_FAILED");
        registerReceiver(searchReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(searchReceiver);
        adapter.changeCursor(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        String query = searchText.getText().toString().trim();
        if (query.length() == 0) {
            return;
        }
        if (!ErrorMessages.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.error_network_disconnect, Toast.LENGTH_SHORT).show();
            return;
        }
        adapter.changeCursor(null);
        SyncControllerService.startSearch(getApplicationContext(), query, 0);
    }

    private void showResults() {
        Cursor c = getContentResolver().query(ContactUris.SEARCH_GAL_URI, PROJECTION, null, null,
                "display_name COLLATE NOCASE ASC");
        adapter.changeCursor(c);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Cursor c = adapter.getCursor();
        if (c != null && c.moveToPosition(position)) {
            Intent data = new Intent();
            data.putExtra("keySelectItem", AddressUtils.formatAddress(c.getString(1), c.getString(2)));
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
