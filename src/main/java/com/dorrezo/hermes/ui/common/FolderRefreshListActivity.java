/*
 * Base list screen that loads folder rows from a content provider into the list, offers a menu
 * item that starts a folder sync service, and listens for sync broadcasts while visible.
 * Subclasses supply the folder Uri, the all-folders label, the adapter, the account id and the
 * stored selected folder. loadFolders runs queryFolders, keeps the rows in a field and then builds
 * the adapter, which can read them through getFolders. The receiver is registered in onResume and
 * unregistered in onPause, so it only gets broadcasts while the screen is in the foreground.
 */
package com.dorrezo.hermes.ui.common;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListAdapter;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.util.ProviderUtils;

import java.util.ArrayList;

public abstract class FolderRefreshListActivity extends LockListActivity {

    /**
     * Rows from the last loadFolders call; null until it runs, and replaced rather than merged on
     * each reload.
     */
    private ArrayList folders;
    private BroadcastReceiver syncReceiver = new FolderSyncReceiver(this);
    private static String[] folderProjection =
                        {"folder_id", "_id", "display_name", "parent_id", "folder_type"};

    void setProgressIndicator(boolean active) {
        setProgressBarIndeterminateVisibility(active);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set, so subclasses must set
        // theirs after calling this.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration in onResume; unregistering a receiver that was never registered
        // throws, so these two calls must stay paired.
        unregisterReceiver(syncReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dorrezo.hermes.intent.action.SYNC_FOLDERS_STARTED");
        filter.addAction("com.dorrezo.hermes.intent.action.SYNC_FOLDERS_FAILED");
        filter.addAction("com.dorrezo.hermes.intent.action.SYNC_FOLDERS_DONE");
        filter.addAction("com.dorrezo.hermes.intent.action.FOLDER_CHANGES_OCCURRED");
        registerReceiver(syncReceiver, filter);
    }

    public ArrayList getFolders() {
        return folders;
    }

    protected void loadFolders() {
        folders = queryFolders(this, true);
        setListAdapter(createAdapter(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(1, 1, 0, R.string.refresh_folders).setIcon(R.drawable.ic_menu_sync).setAlphabeticShortcut('s');
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Group 1 holds only the refresh item, so it stays disabled while the account still has
        // pending provider commands.
        if (isSyncing()) {
            menu.setGroupEnabled(1, false);
        } else {
            menu.setGroupEnabled(1, true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private boolean isSyncing() {
        return ProviderUtils.hasPendingCommands(getContentResolver(), getAccountId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case 1:
                startSync();
                break;
        }
        return true;
    }

    private void startSync() {
        startService(new Intent("com.dorrezo.hermes.intent.action.SYNC_FOLDERS"));
    }

    public ArrayList queryFolders(Context mContext, boolean allFolders) {
        ContentResolver resolver = mContext.getContentResolver();
        long selectedFolder = -1;
        ArrayList folders = new ArrayList();
        boolean selectedFolderFound = false;
        // Read first so each real row can be checked against it; the synthetic all-folders row is
        // never checked.
        selectedFolder = getSelectedFolderId();

        Uri uri = getFolderUri();
        String all = getAllFoldersLabel();
        // Sorted by folder type, then by name with localized collation; projection columns 1 and 2
        // are _id and display_name.
        Cursor c = resolver.query(uri, folderProjection, null, null, "folder_type ASC, display_name COLLATE LOCALIZED ASC");
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    do {
                        final RowBuffer row = new RowBuffer();
                        row.id = c.getLong(1);
                        c.copyStringToBuffer(2, row.nameBuffer);
                        folders.add(row);

                        if (row.id == selectedFolder) {
                            selectedFolderFound = true;
                        }
                    } while (c.moveToNext());
                    // Added only when the cursor had at least one row; it goes to the front with
                    // id -1, and its buffer size is set to the label length.
                    if (allFolders) {
                        final RowBuffer row = new RowBuffer();
                        row.nameBuffer.data = all.toCharArray();
                        row.nameBuffer.sizeCopied = row.nameBuffer.data.length;
                        row.id = -1;
                        folders.add(0, row);
                    }
                }
            } finally {
                c.close();
            }
        }

        // If the stored selection is not among the rows, including when the query returns none or
        // null, it is reset to -1, the all-folders id.
        if (!selectedFolderFound) {
            setSelectedFolderId(-1);
        }

        return folders;
    }

    protected abstract Uri getFolderUri();
    protected abstract String getAllFoldersLabel();
    protected abstract ListAdapter createAdapter(Context mContext);
    protected abstract void setSelectedFolderId(long id);
    protected abstract long getSelectedFolderId();
    protected abstract int getAccountId();
}
