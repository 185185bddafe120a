/*
 * Shows one mail message inside a pageable list of message headers, taken from one folder or from
 * all sync folders and optionally narrowed by a search keyword. onCreate builds the view, a
 * background handler thread and the sync event router, then starts an asynchronous header query.
 * bindCursor takes a query result, finds the requested message's row and positions the detail view
 * there, or finishes if the message is absent. The message id, search state and folder id come
 * from the launching intent or from saved state under the same four keys. onResume recomputes sync
 * support and registers the router, onPause unregisters it, and onDestroy stops the background
 * looper.
 */
package com.dorrezo.hermes.ui.mail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.AccountNotFoundException;
import com.dorrezo.hermes.engine.AccountProvider;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.ui.ErrorMessages;
import com.dorrezo.hermes.ui.mail.menu.MenuHandler;
import com.dorrezo.hermes.ui.mail.menu.MenuHandlerImpl;
import com.dorrezo.hermes.ui.mail.sync.MailSyncHelper;
import com.dorrezo.hermes.ui.mail.sync.SyncEventRouter;
import com.dorrezo.hermes.ui.mail.sync.handlers.FolderSyncHandler;
import com.dorrezo.hermes.ui.mail.sync.handlers.MailDetailSyncHandler;
import com.dorrezo.hermes.ui.mail.sync.handlers.SyncItemsHandler;
import com.dorrezo.hermes.util.FolderKinds;
import com.dorrezo.hermes.util.Messages;
import com.dorrezo.hermes.util.ProviderUtils;

public class MailDetailViewActivity extends AbstractMailActivity {

    static final String TAG = MailDetailViewActivity.class.getSimpleName();

    /**
     * Asynchronous query runner used by startMessageQuery and also handed to the SyncItemsHandler
     * listener.
     */
    private MessageQueryHandler queryHandler;

    /**
     * Read by DetailView.getQueryMode; startMessageQuery sets it to 2 for the all-folders query
     * and leaves it untouched for a single folder.
     */
    int queryMode;

    /**
     * Dispatches sync events to the three handlers added in onCreate; registered in onResume,
     * unregistered in onPause and released in onDestroy.
     */
    private SyncEventRouter actionManager;
    /**
     * Looper of the background HandlerThread started in onCreate; quitting it in onDestroy ends
     * that thread, and handler posts back-navigation work onto it.
     */
    private Looper looper;
    private Handler handler;
    SharedPreferences prefs;
    /**
     * Cursor currently managed by this activity.
     */
    private Cursor cursor;
    /**
     * Row id of the message to show, -1 when neither the intent nor the saved state holds it;
     * bindCursor searches the first column of the result for it and finishes the activity if no
     * row matches.
     */
    private long messageRowId;

    /**
     * Whether search mode is enabled.
     */
    boolean searchMode;
    /**
     * Kept only while searchMode is true; initView clears it otherwise, so startMessageQuery adds
     * the search clause only in search mode.
     */
    private String searchKeyword;

    /**
     * Row id of folder from which the message was selected;
     */
    long folderRowId;

    /**
     * Adapter over the header cursor; refreshList, refreshCursor and updateTitle read its cursor
     * and count, and bindCursor swaps a new cursor in.
     */
    private MessageHeaderAdapter headerAdapter;
    MailDetailView detailView;

    private MenuHandler menuHandler;

    private AlertDialog syncDisabledDialog;
    private MailSyncHelper mailEngine;
    private ProgressDialog loadingDialog;

    /**
     * Set in onResume from the account's protocol version and exposed to the detail view through
     * DetailView.isSyncSupported.
     */
    boolean syncSupported;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MailDetailViewCallbacks callbacks = new MailDetailViewCallbacks(this);
        MailDetailActions actions = new MailDetailActions(this);

        queryHandler = new MessageQueryHandler(this, getContentResolver());
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        menuHandler = new MenuHandlerImpl(this, callbacks, actions);

        // Background thread at background priority whose looper backs handler; it runs until
        // onDestroy quits the looper.
        HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        looper = thread.getLooper();
        handler = new Handler(looper);

        // Window features must be requested before setContentView, which is why this precedes the
        // layout below.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        // Without an account the activity cannot run: the setup wizard is started and onCreate
        // returns before any view, router or query exists.
        try {
            mailEngine = new MailSyncHelper(AccountProvider.getInstance(this));
        } catch (AccountNotFoundException e1) {
            ProviderUtils.startWizardUi(this);
            finish();
            return;
        }

        setContentView(R.layout.mail_detail_activity);

        // initView must run before the listeners are added, because MailDetailSyncHandler receives
        // detailView, which initView creates.
        initView(savedInstanceState);
        
        actionManager = SyncEventRouter.create();
        actionManager.addListener(new SyncItemsHandler(this, queryHandler, callbacks));
        actionManager.addListener(new MailDetailSyncHandler(this, detailView, callbacks));
        actionManager.addListener(new FolderSyncHandler(this, callbacks));

        MailSyncHelper.updateProgressBar(this);

        // The query is started last, once the adapter exists for bindCursor to fill.
        startMessageQuery();
    }

    /**
     * Creates the detail view and header adapter, then reads the message, search and folder state
     * from the saved bundle when recreating, otherwise from the launching intent, using the same
     * keys onSaveInstanceState writes.
     */
    private void initView(Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.detail_view);
        detailView = new DetailView(this, this);

        headerAdapter = new MessageHeaderAdapter(this, R.layout.message_view_header, null);
        detailView.messageList.setAdapter(headerAdapter);

        layout.addView(detailView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Intent intent = getIntent();
        if (savedInstanceState != null) {
            messageRowId = savedInstanceState.getLong("mail_row_id", -1);
            searchMode = savedInstanceState.getBoolean("mail_search", false);
            searchKeyword = savedInstanceState.getString("mail_search_keyword");
            folderRowId = savedInstanceState.getLong("mail_folder_rowid", -1); 
        } else {
            messageRowId = intent.getLongExtra("mail_row_id", -1);
            searchMode = intent.getBooleanExtra("mail_search", false);
            searchKeyword = intent.getStringExtra("mail_search_keyword");
            folderRowId = intent.getLongExtra("mail_folder_rowid", -1); 
        }

        if (!searchMode) {
            searchKeyword = null;
        }

        // A missing folder id (-1) becomes -100, which startMessageQuery treats like any negative
        // id: a query over all sync folders instead of one folder.
        if (folderRowId == -1) {
            folderRowId = -100L;
        }

        // An explicit title extra wins; otherwise updateTitle builds one.
        String title = intent.getStringExtra("mail_title");
        if (!TextUtils.isEmpty(title)) { 
            setTitle(title);
        } else {
            updateTitle(this);
        }

        // Shown until the message query result is bound.
        loadingDialog = new ProgressDialog(this);
        // Cancelable so the user can close it; otherwise bindCursor or onPause dismisses it.
        loadingDialog.setCancelable(true);
        loadingDialog.setMessage(getString(R.string.loading_messages));
        loadingDialog.show();
    }

    /**
     * In search mode the title is set at once from the header count and keyword; otherwise an
     * UpdateTitleRunnable is posted to the UI thread. The result is always true.
     */
    private boolean updateTitle(Context context) {
        if (this.searchMode) {
            setTitle(getString(R.string.search_result_title, headerAdapter.getCount(), searchKeyword));
        } else {
            runOnUiThread(new UpdateTitleRunnable(this, context));
        }
        return true;
    }

    @Override
    protected void onPause() {
        // Stops sync events reaching this activity while it is not in the foreground; onResume
        // registers it again.
        actionManager.unregister(this);
        dismissLoadingDialog();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Null when onCreate returned early for a missing account; notifyListeners is called once
        // more before the router is dropped.
        if (actionManager != null) {
            actionManager.notifyListeners();
            actionManager = null;
        }

        dismissSyncDialog();
        
        // Quitting the looper lets the background HandlerThread end; handler is cleared so nothing
        // more is posted through it.
        if (looper != null) {
            looper.quit();
        }
        handler = null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            ErrorMessages.onFolderFocused(this, folderRowId);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // syncSupported is true when the account's protocol version compares equal to or above
        // MIN_SYNC_VERSION; it is recomputed on every resume.
        try {
            syncSupported = AccountProvider.getInstance(this).getProtocolVersion()
                    .compareTo(ProtocolVersion.MIN_SYNC_VERSION) >= 0;
        } catch (AccountNotFoundException ex) {
            // The DON_MOVE_WIZARD extra, when true, suppresses starting the wizard; the activity
            // finishes either way and skips registering the router.
            final Intent activityStarter = getIntent();
            final boolean moveBetweenActivities = activityStarter == null ? false :
                activityStarter.getBooleanExtra("DON_MOVE_WIZARD", false);

            if (!moveBetweenActivities) {
                ProviderUtils.startWizardUi(this);
            }

            finish();
            return;
        }

        // When FolderKinds reports sync disabled a dialog is shown, but the list is still
        // refreshed and the router registered below.
        if (!FolderKinds.isSyncEnabled(getContentResolver(), 2)) {
            showSyncDisabledDialog();
        }

        // refreshCursor finishes the activity if the requeried list is empty.
        refreshCursor();

        actionManager.register(this);
    }

    private void showSyncDisabledDialog() {
        // Any dialog still showing is dismissed first so only one sync-disabled dialog is open;
        // its OK, cancel and back-cancel paths go to three separate listeners.
        dismissSyncDialog();
        syncDisabledDialog = new AlertDialog.Builder(this).setTitle(android.R.string.dialog_alert_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.popup_enter_mailview_with_disabled_sync)
                .setPositiveButton(android.R.string.ok, new ConfirmSyncListener(this))
                .setCancelable(true)
                .setNegativeButton(android.R.string.cancel, new CancelSyncListener(this)).create();

        syncDisabledDialog.setOnCancelListener(new SyncDialogCancelListener(this));
        syncDisabledDialog.show();
    }

    private void dismissSyncDialog() {
        // The field is cleared only when the dialog was showing; a dialog already closed stays
        // referenced until the next call.
        if (syncDisabledDialog != null && syncDisabledDialog.isShowing()) {
            syncDisabledDialog.dismiss();
            syncDisabledDialog = null;
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        super.onMenuItemSelected(featureId, item);
        // The base handler runs first but its result is ignored; menuHandler's answer decides
        // whether the item was handled.
        return menuHandler.handleMenuItem(item.getItemId());
    }

    /**
     * Requeries the header cursor and refreshes the adapter.
     */
    public void refreshList() {
        // Unlike refreshCursor, an empty result does not finish the activity; with no cursor
        // bound, only the adapter is notified.
        if (headerAdapter != null) {
            Cursor cursor = headerAdapter.getCursor();
            if (cursor != null) {
                cursor.requery();
            }

            if (headerAdapter != null) {
                headerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns false when there is no adapter, or when the requeried cursor has no rows, in which
     * case the detail view is told and the activity finishes. With an adapter but no cursor it
     * only notifies the adapter and returns true.
     */
    final boolean refreshCursor() {
        if (headerAdapter != null) {
            Cursor cursor = headerAdapter.getCursor();

            if (cursor != null) {
                cursor.requery();
                if (headerAdapter.getCount() <= 0) {
                    detailView.onNoMessages();
                    finish();
                    return false;
                }
            }

            if (headerAdapter != null) {
                headerAdapter.notifyDataSetChanged();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // menuHandler adjusts the items using the mail sync helper before the base class prepares
        // the menu.
        menuHandler.prepareMenu(mailEngine, menu);

        return super.onPrepareOptionsMenu(menu);
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds the selection for the header query, newest received first. A non-negative folderRowId
     * gives folder_rowid=<id>, so 42 gives folder_rowid=42; a negative id sets queryMode to 2 and
     * uses an IN list of all sync folder ids. In both cases a non-empty keyword appends AND plus
     * the search clause. Nothing is started once the activity is finishing.
     */
    private void startMessageQuery() {
        if (isFinishing()) {
            Log.w(TAG, "AsyncQuery discarded - Activity is finishing...");
        } else {
            if (folderRowId >= 0) {
                String selection = "folder_rowid=" + folderRowId;
                if (!TextUtils.isEmpty(searchKeyword)) {
                    selection = selection + " AND " + ErrorMessages.buildSearchSelection(searchKeyword);
                }

                queryHandler.startQuery(0, null, Messages.messagesUri, MailSyncHelper.MESSAGE_COLUMNS, selection,
                        null, "date_received DESC");

            } else {
                queryMode = 2;
                String selection = MailSyncHelper.getAllSyncFolderIds(this);
                // With no sync folder ids the selection is only the search clause, or null when
                // there is no keyword, so the query then has no folder filter.
                if (selection != null) {
                    selection = ("folder_rowid IN  (" + selection) + ")";
                    if (!TextUtils.isEmpty(searchKeyword)) {
                        selection = selection + " AND " + ErrorMessages.buildSearchSelection(searchKeyword);
                    }

                } else if (!TextUtils.isEmpty(searchKeyword)) {
                    selection = ErrorMessages.buildSearchSelection(searchKeyword);
                }
                queryHandler.startQuery(0, null, Messages.messagesUri, MailSyncHelper.MESSAGE_COLUMNS, selection,
                        null, "date_received DESC");
            }
        }
    }

    /**
     * While finishing, a non-null result is closed without binding. Otherwise the previously held
     * cursor is released, and a new one is scanned row by row for messageRowId in its first
     * column: if that is the third row, idx becomes 2 and the detail view is set to position 2. No
     * match finishes the activity without binding or dismissing the loading dialog.
     */
    void bindCursor(Cursor cursor) {
        if (isFinishing() && cursor != null) {
            stopManagingCursor(cursor);
            cursor.close();
        } else {
            if (this.cursor != null) {
                stopManagingCursor(this.cursor);
                this.cursor.close();
            }

            if (cursor != null) {
                this.cursor = cursor;
                startManagingCursor(cursor);
                int idx = -1;
                if (cursor.moveToNext()) {
                    int position = 0;
                    do {
                        if (cursor.getLong(0) == messageRowId) {
                            idx = position;
                            break;
                        }
                        position++;
                    } while (cursor.moveToNext());
                }

                if (idx == -1) {
                    // The requested message is not in the result set.
                    stopManagingCursor(cursor);
                    cursor.close();
                    finish();
                    return;
                }
                // The scan moved the cursor, so it is rewound before the adapter takes it.
                cursor.moveToFirst();
                headerAdapter.changeCursor(cursor);
                detailView.setPosition(idx);
                // Scrolling is deferred through the view's scheduled refresh rather than done at
                // once.
                scrollToSelection();
            }

            // Reached after a successful bind and for a null result; the no-match path above
            // returns before it.
            dismissLoadingDialog();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (detailView != null) {
            // Relayout waits on a refresh scheduled with 200, shorter than the 500 used by
            // scrollToSelection.
            detailView.scheduleRefresh(200);
        }
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        // A true value ends the activity; false refreshes the list, which itself finishes on an
        // empty list, and rebuilds the title.
        if (visible) {
            finish();
        } else {
            refreshCursor();
            updateTitle(this);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the same four values initView read; this runs after onCreate, so the query
        // already started used the values initView took from the same bundle.
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            messageRowId = savedInstanceState.getLong("mail_row_id", -1);
            searchMode = savedInstanceState.getBoolean("mail_search", false);
            searchKeyword = savedInstanceState.getString("mail_search_keyword");
            folderRowId = savedInstanceState.getLong("mail_folder_rowid", -1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("mail_row_id", messageRowId);
        outState.putBoolean("mail_search", searchMode);
        outState.putString("mail_search_keyword", searchKeyword);
        outState.putLong("mail_folder_rowid", folderRowId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results reach menuHandler; the base class sees every result.
        if (resultCode == RESULT_OK) {
            menuHandler.handleActivityResult(requestCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onSearchRequested() {
        return super.onSearchRequested();
    }

    public void scrollToSelection() {
        // No-op before the detail view exists; otherwise asks it for a refresh scheduled with 500.
        if (detailView != null) {
            detailView.scheduleRefresh(500);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with zero repeat count, while the detail view can take it, is always consumed: an
        // open panel is closed directly, otherwise back navigation is posted to the background
        // handler. Repeats and other keys go to the base class.
        boolean consumed = true;

        // Back is handled by the detail view while it can consume it.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0 && detailView.canHandleBack()) {
            if (!detailView.hasOpenPanel()) {
                handler.post(new BackNavigationRunnable(this));
            } else {
                detailView.closePanel();
            }
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    /**
     * Sets read to 1 on every server message row whose read column is 2, in a single update.
     */
    public void markMessagesRead(ContentResolver contentResolver) {
        ContentValues values = new ContentValues();
        values.put("read", Integer.valueOf(1));
        contentResolver.update(Messages.serverMessagesUri, values, "read=2", null);
    }

    @Override
    public void setMessageRead(long rowId, boolean retry) {
        // The read_sync_on_server preference, default false, selects requesting or cancelling the
        // folder sync for the row; either way the list, scroll position and title are refreshed
        // afterwards.
        if (prefs.getBoolean("read_sync_on_server", false)) {
            MailSyncHelper.requestFolderSync(this, rowId, retry);
        } else {
            MailSyncHelper.cancelFolderSync(this, rowId, retry);
        }
        refreshCursor();
        scrollToSelection();
        updateTitle(this);
    }
    
}
