/*
 * Hosts the mail settings as three tabs, each running a child activity: receiving, sending and
 * misc. onCreate sends the user to the setup wizard when no account is active, and onResume
 * redirects to MainView if the account has gone. onPause reads the is_sync_need flag that
 * ReceivingSettings sets when the date limitation changes and, if it is set, starts the sync
 * service for folder kind 2. An options menu item with id 1 opens SyncActivity.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.util.Accounts;
import com.dorrezo.hermes.util.ProviderUtils;
import com.dorrezo.hermes.ui.SyncActivity;
import com.dorrezo.hermes.ui.common.LockTabActivity;

public class SettingsActivity extends LockTabActivity {
    private static String receiveTabTag = "tab2";
    private static String sendingTabTag = "tab3";
    private static String miscTabTag = "tab4";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // if we don't have any accounts ...
        if (!Accounts.hasActiveAccount(getContentResolver())) {
            ProviderUtils.startWizardUi(this);
            finish();
            // Returning right after finish keeps the tabs from being built for an activity that is
            // closing.
            return;
        }

        setContentView(R.layout.tab_settins);
        TabHost tHost = getTabHost();

        // Tab for Receive Settings
        Intent i = new Intent(this, ReceivingSettings.class);
        TabSpec mainSpec = tHost.newTabSpec(receiveTabTag).setIndicator(
                getString(R.string.receive_tab),
                getResources().getDrawable(R.drawable.tab_receive)).setContent(i);
        tHost.addTab(mainSpec);

        // Tab for Sending Settings
        Intent i2 = new Intent(this, SendingSettings.class);
        TabSpec mainSpec2 = tHost.newTabSpec(sendingTabTag).setIndicator(
                getString(R.string.send_tab),
                getResources().getDrawable(R.drawable.tab_sending)).setContent(i2);
        tHost.addTab(mainSpec2);

        // Tab for Misc Settings
        Intent i3 = new Intent(this, MiscSettings.class);
        TabSpec mainSpec3 = tHost.newTabSpec(miscTabTag).setIndicator(getString(R.string.misc_tab),
                getResources().getDrawable(R.drawable.tab_misc)).setContent(i3);
        tHost.addTab(mainSpec3);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!Accounts.hasActiveAccount(getContentResolver())) {
            Intent mainViewIntent = new Intent(this, MainView.class);
            mainViewIntent.putExtra("DON_MOVE_WIZARD", true);
            // CLEAR_TOP finishes any activities above an existing MainView in the task instead of
            // stacking a new one on top.
            mainViewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainViewIntent);
            finish();
        }
    }

    @Override
    protected void onPause() {
        SharedPreferences prefs = getSharedPreferences("is_sync_need",
                MODE_PRIVATE);
        boolean isSyncRequired = prefs.getBoolean("is_sync_need", false);

        // The flag is only read here; the sync request is an implicit intent by action string,
        // with the folder kind as an extra.
        if (isSyncRequired) {
            final Intent intent = new Intent("com.dorrezo.hermes.intent.action.SYNC_ITEMS");

            intent.putExtra("FolderKind", 2);
            startService(intent);

        }

        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.add(Menu.NONE, 1, Menu.NONE,
                R.string.menu_go_to_moxier_sync);

        menuItem.setIcon(R.drawable.ic_menu_gotosync);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Id 1 matches the item added in onCreateOptionsMenu; after starting SyncActivity, control
        // still reaches the super call.
        case 1:
            Intent moxierSyncIntent = new Intent(this, SyncActivity.class);
            moxierSyncIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(moxierSyncIntent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSearchRequested() {
        return super.onSearchRequested();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
