/*
 * Shows one mail folder and switches between four view modes: list, message detail, multi-select
 * edit and search. These share one ViewSwitcher whose child 0 is the list and child 1 is the
 * detail view. MailListView.requestRefresh posts a ListRefreshJob on a background handler thread.
 * onCursorLoaded then hands the resulting cursor to both the list and detail adapters, and
 * openFolder retitles the window with the folder name and message count. Options and context menu
 * choices funnel into handleMenuItem, which starts Composer and other activities or asks
 * SyncControllerService to act. Sync, attachment, search and fetch broadcasts arrive through
 * MainSyncReceiver at the on* callbacks. The current folder, view mode, sort and edit selection
 * are kept in the default SharedPreferences between onPause and onResume.
 */
package com.dorrezo.hermes.ui.mail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.AccountNotFoundException;
import com.dorrezo.hermes.engine.AccountProvider;
import com.dorrezo.hermes.engine.AttachmentContract;
import com.dorrezo.hermes.engine.FolderHelper;
import com.dorrezo.hermes.engine.HermesUtils;
import com.dorrezo.hermes.engine.MailContract;
import com.dorrezo.hermes.engine.SearchJob;
import com.dorrezo.hermes.engine.SyncControllerService;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.mdm.MdmDataQuery;
import com.dorrezo.hermes.paypal.util.PayPalUseController;
import com.dorrezo.hermes.ui.ErrorMessages;
import com.dorrezo.hermes.ui.calendar.EditEvent;
import com.dorrezo.hermes.ui.common.CategoryPickerDialog;
import com.dorrezo.hermes.ui.common.FilterDialog;
import com.dorrezo.hermes.ui.tasks.TasksEditActivity;
import com.dorrezo.hermes.ui.treeview.ChangeTabFolderActivity;
import com.dorrezo.hermes.ui.treeview.MoveTabFolderActivity;
import com.dorrezo.hermes.util.Accounts;
import com.dorrezo.hermes.util.FolderKinds;
import com.dorrezo.hermes.util.FolderUris;
import com.dorrezo.hermes.util.Messages;
import com.dorrezo.hermes.util.ProviderUtils;

import java.text.DateFormat;

import junit.framework.Assert;

public class MainView extends AbstractMailActivity {
	public static final String TAG = MainView.class.getSimpleName();

	/**
	 * Message table columns for the mail list; the columns this class reads by name from adapter
	 * cursors (_id, subject, read, mime_size, folder_rowid, message_type, importance, to_message,
	 * cc) are all in this list.
	 */
	static final String[] PROJECTION = 
		{
			"_id",
			"folder_type",
			"display_from",
			"display_to",
			"to_message",
			"from_message",
			"cc",
			"bcc",
			"subject",
			"body_truncated",
			"body_type",
			"date_received",
			"read",
			"importance",
			"info_bits",
			"sync_dirty",
			"message_type",
			"flag_status",
			"mime_size",
			"folder_rowid",
			"delete_sync_on_server",
			"categories_index",
			"reply_action"
	};

	// status of list mode
	static final int CLEAN = 0;
	/**
	 * The three states drive MailListView.requestRefresh. CLEAN with a loaded cursor skips the
	 * refresh entirely. INITIAL empties both adapters (outside search mode) and shows the
	 * "loading" progress. DIRTY keeps the current rows and shows the "refreshing" progress when
	 * progress is wanted.
	 */
	static final int INITIAL = 1;
	static final int DIRTY = 2;

	// view modes
	final static int LIST_MODE = 0;
	/**
	 * LIST_MODE and DETAIL_MODE double as ViewSwitcher child indexes: switchViewMode calls
	 * setDisplayedChild with them and compares getDisplayedChild against viewMode. EDIT_MODE and
	 * SEARCH_MODE both display child 0, the list.
	 */
	final static int DETAIL_MODE = 1;
	final static int EDIT_MODE = 2;
	final static int SEARCH_MODE = 3;
	
	// String for allbox rid	
	private static final long ALLBOX_RID = (-100);
	
	/*
	 * user's preference - current folder and other selections
	 */
	SharedPreferences prefs;

	/*
	 * UI stuff
	 */
	MailCursorLoader loader;
    /**
     * True from onCreate until the end of onResume, and set again when the is_sync_need flag is
     * found. While true, the list refresh in switchViewMode asks for a progress dialog.
     */
    private boolean initialLoad;
	MainView.MailListView listView;
	/**
	 * Receives the same cursor as listAdapter in onCursorLoaded, so moving one adapter's cursor to
	 * a position moves the other's too.
	 */
	MessageHeaderAdapter detailAdapter;
	MailListAdapter listAdapter;
	MainView.DetailView detailView;
	private ViewSwitcher viewSwitcher;
	/**
	 * Holds the search state read here: isSearchIdle, searchText, searchType and searchRequested,
	 * plus the search bar's visibility.
	 */
	AttachmentInfo searchHelper;
	View emptyView;

	/**
	 * Bound to the looper of the background HandlerThread made in onCreate, so refresh jobs and
	 * mailbox checks posted here run off the UI thread. Set to null in onDestroy, after which
	 * refreshFromIntent posts nothing.
	 */
	Handler handler;
	/**
	 * requestRefresh removes its pending message 1 before posting a new refresh job, so a queued
	 * query does not run alongside the new one.
	 */
	MainViewQueryHandler refreshHandler;
	private Looper looper;
	/**
	 * syncProgressDialog is created in onCreate and shared by progress modes 1 and 2; the search
	 * and cancel dialogs are created lazily by showProgress.
	 */
	private ProgressDialog syncProgressDialog;
	private ProgressDialog searchProgressDialog;
	private ProgressDialog cancelProgressDialog;
	
	private BroadcastReceiver syncReceiver;
	private AlertDialog dialog;
	private AlertDialog editDialog;
	private FilterDialog listPopup;
	private CategoryPickerDialog sortPopup;

	/*
	 * data and states
	 */
	long currentFolderRowId;
	/**
	 * folder_type of the current folder, or -100 for the all-mail box. Menus, delete confirmations
	 * and item clicks branch on its values; for example, 3 makes a list click open the message for
	 * editing, and 4 makes delete show the "forever" message.
	 */
	int currentFolderKind;
	/**
	 * Last real folder shown before the search folder was entered; back from search returns here,
	 * and onPause saves it as preference_current_folder.
	 */
	long previousFolderRowId;
	/**
	 * Index into the sort dialog's choices (date, from, subject, priority), 0 by default; onResume
	 * restores it from preference_mail_sort only when the save flag is set.
	 */
	int sortOrder = 0;
	/**
	 * Filter choice handed to FilterDialog; onResume resets it to 0 whenever the list is not
	 * CLEAN.
	 */
	int sortSelection = 0;
	String searchQuery = null;
	int viewMode;
	/**
	 * Set to sortOrder each time the sort dialog opens, so an untouched dialog starts from the
	 * current sort.
	 */
	int pendingSortIndex;

	// The ability to fetch HTML files is a protocol dependent. This determines
	// if the menu item for fetching HTML files should be enabled.
	private boolean useHtmlFetch = false;
	/**
	 * True when the account's protocol version is at least ProtocolVersion.ADVANCED_FEATURES. It
	 * adds the download manager menu item and is required by canFlag; useHtmlFetch is set to its
	 * opposite.
	 */
	boolean hasDownloadManager;

	/**
	 * Value of the delete_sync_on_server preference when last checked; onResume compares it with
	 * the current value and forces a refresh when the setting has changed.
	 */
	private boolean deleteSyncOnServer = false;
	/**
	 * Two labels for the flag dialog, chosen from the message's current flag_status in
	 * showDialogFor.
	 */
	String[] flagLabels; // labels for flag marking
	/**
	 * Set only between onResume and onPause; the sync callbacks refresh nothing while it is false.
	 */
	private boolean resumed;
    
	/**
	 * Edit-mode bar whose selectedItems list holds the row ids of checked messages; menu actions
	 * on selected items read ids from it.
	 */
	EditModeBar selection;
	DateFormat dateFormat;
	/**
	 * Set when the canceling progress dialog (mode 4) is shown.
	 */
	boolean cancelRequested;
	
	/**
	 * Edit submode restored from preference_edit_mode; -1 means none saved.
	 */
	int savedEditMode = -1;

	/* MDM - sync support */
	private boolean mdmSyncDisabled = false;
	/**
	 * When set and MdmDataQuery reports email sync status 0, onResume shows the MDM dialog (10)
	 * instead of the plain sync-disabled warning (1).
	 */
	private boolean mdmRestricted = false;
	
	/**
	 * Sets read=1 on all server messages whose read state is 2.
	 * 
	 * @param mContentResolver
	 */
	public void markAllRead(ContentResolver mContentResolver) {
		// Applies one bulk update to the server message rows; unlike markMessageRead, it neither
		// requeries the list nor notifies the widget.
		ContentValues recordValues = new ContentValues();
		recordValues.put("read", Integer.valueOf(1));
		mContentResolver.update(Messages.serverMessagesUri, recordValues, "read=2", null);
	}

	/**
	 * Returns the row id from SearchJob.findOrCreateSearchFolder, the folder that holds search
	 * results. The code compares currentFolderRowId with it to tell when search results are on
	 * screen. Each call goes through the content resolver, and it is called from openFolder, the
	 * menus and setCurrentFolder.
	 */
	final long getInboxId() {
		return SearchJob.findOrCreateSearchFolder(getContentResolver());
	}

	/**
	 * While search results are shown, the name of previousFolderRowId is used so the title names
	 * the searched folder. If either id is the all-mail box, the fixed all-mail string is used.
	 * Returns null when the folder row is missing, which openFolder treats as failure.
	 */
	final String getFolderName() {
		String name = null;
		
		if (currentFolderRowId == ALLBOX_RID || previousFolderRowId == ALLBOX_RID) {
			name = this.getResources().getString(R.string.all_mail_box);
		} else {
			Cursor folderCursor = null;
			if (currentFolderRowId != getInboxId()) {
				folderCursor = this.getContentResolver().query(
					FolderUris.folders,
					new String[] { "display_name" },
					"_id=" + currentFolderRowId, null, null);
			} else {
				folderCursor = this.getContentResolver().query(
					FolderUris.folders,
					new String[] { "display_name" },
					"_id=" + previousFolderRowId, null, null);
			}
			if (folderCursor != null) {
                try {
                    if(folderCursor.moveToFirst()) {
                         name = folderCursor.getString(0);
                    }
                } finally {
                    folderCursor.close();
                }
			}
		}
		
		return name;
	}

	/**
	 * Storing the new intent is what lets onResume read it with getIntent; onResume then clears it
	 * so it is handled only once.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// IMPORTANT: Call setIntent(intent) here, so that the intent will be
		// available using getIntent() later
		setIntent(intent);
	}

	/**
	 * The intent argument is not read; a MailboxCheckRunnable is posted to the background handler,
	 * and nothing happens once onDestroy has cleared the handler.
	 */
	private void refreshFromIntent(Intent intent) {
		if (handler != null) {
			handler.post(new MailboxCheckRunnable(this));
		}
	}

	/**
	 * Options and context menu selections both arrive here through onMenuItemSelected, keyed by
	 * the item ids added in onPrepareOptionsMenu and onCreateContextMenu. Actions on "the selected
	 * message" read the row at getSelectedPosition, which is the list position in list mode and
	 * the detail position in detail mode. Returns true for every id, including ones it does not
	 * handle.
	 */
	public boolean handleMenuItem(MenuItem item) {
		Intent i;
		Cursor cursor;

		switch (item.getItemId()) {
		case 1: // new message
			startActivity(new Intent(this, Composer.class).setAction(Composer.ACTION_COMPOSE));
			break;

		// Sync goes through a started service with RunImmediately; in the all-mail box the
		// FolderRowId extra is left out, and otherwise the current folder is named.
		case 2: // sync messages
			if (!ErrorMessages.isNetworkAvailable(this)) {
				Toast.makeText(this,
						this.getString(R.string.error_network_disconnect), Toast.LENGTH_SHORT)
						.show();
			} else if (currentFolderRowId == ALLBOX_RID) {
				i = new Intent("com.dorrezo.hermes.intent.action.SYNC_ITEMS");
				i.putExtra("FolderKind", 2);
				i.putExtra("RunImmediately", true);
				startService(i);
			} else {
				i = new Intent("com.dorrezo.hermes.intent.action.SYNC_ITEMS");
				i.putExtra("FolderKind", 2);
				i.putExtra("FolderRowId", currentFolderRowId);
				i.putExtra("RunImmediately", true);
				startService(i);
			}
			break;

		case 3: // change folder
			i = new Intent(this, ChangeTabFolderActivity.class);
			i.putExtra("FILTER_CLAUSE", "folder_kind=2 OR folder_kind=1");
			i.putExtra("FolderRowId", currentFolderRowId);
			startActivity(i);
			break;

		case 4: { // settings
			startActivity(new Intent(this, SettingsActivity.class));
		}
			break;

		// The reply recipient comes from getReplyAddress, which prefers reply_to and falls back to
		// from_message. The To extra is left out when neither has text.
		case 5: // reply
			cursor = getCursorAt(getSelectedPosition());
			if (cursor != null && !cursor.isBeforeFirst()) {
				Intent intent = new Intent(this, Composer.class);
				intent.setAction(Composer.ACTION_REPLY);
				intent
						.putExtra("original_rid", cursor
								.getLong(cursor
										.getColumnIndexOrThrow("_id")));
				intent.putExtra("Subject", cursor.getString(cursor
						 .getColumnIndex("subject")));

				// get the address for reply or reply all
				String replyAddress = getReplyAddress(cursor.getLong(cursor
						.getColumnIndexOrThrow("_id")));
				if (replyAddress != null && replyAddress.length() > 0) {
					intent.putExtra("To", replyAddress);
				}

				startActivity(intent);
			}
			break;

		// Reply-all copies the original To and Cc columns unchanged and passes the reply address
		// as the From extra.
		case 6: // reply all
			cursor = getCursorAt(getSelectedPosition());
			if (cursor != null && !cursor.isBeforeFirst()) {
				Intent intent = new Intent(this, Composer.class);
				intent.setAction(Composer.ACTION_REPLY_ALL);
				intent
						.putExtra("To", cursor.getString(cursor
								.getColumnIndexOrThrow("to_message")));
				intent.putExtra("From", getReplyAddress(cursor.getLong(cursor
								.getColumnIndexOrThrow("_id"))));
				intent.putExtra("Cc", cursor.getString(cursor
								.getColumnIndexOrThrow("cc")));
				intent.putExtra("Subject", cursor.getString(cursor
								.getColumnIndexOrThrow("subject")));
				intent.putExtra("original_rid", cursor.getLong(cursor
										.getColumnIndexOrThrow("_id")));
				startActivity(intent);
			}
			break;

		case 9: // forward
			cursor = getCursorAt(getSelectedPosition());
			if (cursor != null && !cursor.isBeforeFirst()) {
				Intent intent = new Intent(this, Composer.class);
				intent.setAction(Composer.ACTION_FORWARD);
				intent.putExtra("Subject", cursor.getString(cursor
						.getColumnIndexOrThrow("subject")));
				intent.putExtra("original_rid", cursor.getLong(cursor
								.getColumnIndexOrThrow("_id")));
				intent.putExtra("importance", cursor.getString(cursor
						.getColumnIndexOrThrow("importance")));

				startActivity(intent);
			}
			break;

		case 7: // delete
			deleteItem(getSelectedItemId());
			break;

		case 8: // move
			// In the all-mail box the rows come from several folders, so the source folder is read
			// from the selected row's folder_rowid. Long.MIN_VALUE means there was no row, and
			// then nothing is moved.
			long itemRowId = getSelectedItemId();
			if (currentFolderRowId == ALLBOX_RID) {
				long previousFolderRecordId = getSelectedFolderRowId();
				if (previousFolderRecordId != Long.MIN_VALUE) {
					startMoveFolder(new long[] { itemRowId }, previousFolderRecordId);
				}
			} else {
				startMoveFolder(new long[] { itemRowId }, currentFolderRowId);
			}
			break;

		case 10: // mark read
			markMessageRead(getSelectedItemId(), true);
			break;

		case 11: // mark unread
			markMessageRead(getSelectedItemId(), false);
			break;
			
		case 12: // edit
			showEditMenu();
			break;

		case 13: // delete selected items
			deleteSelected();
			break;

		// Uses currentFolderRowId as the source even in the all-mail box.
		case 14: // move selected items
			startMoveFolder(ErrorMessages.toLongArray(selection.selectedItems), currentFolderRowId);
			break;

		case 15: // search
			startSearch();
			break;

		// In both branches the message is resent; outside list mode the view also returns to the
		// list.
		case 16: // resend
			if (viewMode == LIST_MODE) {
				resendMessage(getSelectedItemId());
			} else {
				resendMessage(getSelectedItemId());
				switchViewMode(LIST_MODE, -1);
			}
			break;

		case 17: // flag
			openDialog(0);
			break;

		case 18: // select all items
			switchViewMode(EDIT_MODE, 0);
			break;

		case 19: // select unread items
			switchViewMode(EDIT_MODE, 1);
			break;
		
		case 28: // make task
				// If no task folder preference was saved, -1 is passed as the folder.
				final long folderRowId = prefs
					.getLong("preference_task_current_folder", -1);
				cursor = getCursorAt(getSelectedPosition());
				if (cursor != null && !cursor.isBeforeFirst()) {
					Intent intent = new Intent(this, TasksEditActivity.class);
					intent.putExtra("FolderRowId", folderRowId);
					intent.putExtra("is_make_task", true);
					intent.putExtra("make_task_mail_id", cursor.getLong(cursor
								 .getColumnIndexOrThrow("_id")));
					startActivity(intent);
				}
			break;
		case 27: { // make event
			long calendarRowId = prefs.getLong("preference_current_calendar_folder", -1);
			// The new event defaults to one hour starting now: 60 * 60 * 1000 = 3,600,000 ms is
			// added to the start time.
			long startTime = System.currentTimeMillis();
			long endTime = startTime + (60 * 60 * 1000);

			cursor = getCursorAt(getSelectedPosition());
			if (cursor != null && !cursor.isBeforeFirst()) {
				Intent intent = new Intent(this, EditEvent.class);
				intent.setAction(Intent.ACTION_VIEW);
				intent.putExtra("beginTime", startTime);
				intent.putExtra("endTime", endTime);
				intent.putExtra("FolderRowId", calendarRowId);
				intent.putExtra("is_make_event", true);
				intent.putExtra("make_event_mail_id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
				startActivity(intent);
			}
		}
			break;

		case 24: // sort
			openDialog(7);
			break;

		case 25: // filter
			openDialog(8);
			break;
			
		case 26: // categorize
            openDialog(9);
			break;
        case 23: // fetch the full MIME message
            if (!ErrorMessages.isNetworkAvailable(this)) {
                Toast.makeText(this, this.getString(R.string.error_network_disconnect), Toast.LENGTH_SHORT)
                .show();
            } else {
            	cursor = getCursorAt(getSelectedPosition());
    			if (cursor != null && !cursor.isBeforeFirst()) {
    				long currentRowId = cursor.getLong(cursor
    						.getColumnIndexOrThrow("_id"));
    				long size = cursor.getLong(cursor
    						.getColumnIndexOrThrow("mime_size"));

					// The full message is requested only when the row's mime_size is 0, the same
					// test that enables this menu item in onPrepareOptionsMenu. The detail view is
					// reloaded right after the request.
					if (size == 0) {
        				if (currentRowId != -1) {
							SyncControllerService.syncMailItem(this, currentRowId, true, true);
        				}
						detailView.reloadItem(currentRowId);
					}
    			}
            }    			
            break;
		case 29: // download manager
			i = new Intent(this, UNCDownloadManagerActivity.class);
			startActivity(i);
			break;
		}

		return true;
	}

	/**
	 * The read_sync_on_server preference chooses between SyncControllerService.setItemsUnreadState
	 * and setItemsReadState. The list is then requeried, the detail view redrawn after 500 ms, the
	 * title count updated, and the widget told to refresh.
	 */
	public void markMessageRead(long itemId, boolean isRead) {
        if (prefs.getBoolean("read_sync_on_server", false)) {
        	SyncControllerService.setItemsUnreadState(getApplicationContext(), new long[] { itemId }, isRead);
        }
        else {
        	SyncControllerService.setItemsReadState(getApplicationContext(), new long[] { itemId }, isRead);
        }
		loader.requery();
		if (viewMode == MainView.DETAIL_MODE) {
			detailView.scheduleRefresh(500);
		}
		openFolder("messageMarkRead()");

		// Send an intent to make the widget refresh after reading a mail.
		Intent update_intent = new Intent();
		update_intent.setAction("com.dorrezo.hermes.intent.action.APPWIDGET_UPDATE");
		sendBroadcast(update_intent);
	}

	/**
	 * Batch form of markMessageRead for the edit-mode selection. It also returns to list mode,
	 * which clears the selection.
	 */
	private void markItemsRead(long[] itemRowIds, boolean markRead) {
        if (prefs.getBoolean("read_sync_on_server", false)) {
            SyncControllerService.setItemsUnreadState(getApplicationContext(), itemRowIds, markRead);
        }
        else {
            SyncControllerService.setItemsReadState(getApplicationContext(), itemRowIds, markRead);
        }
		loader.requery();
		switchViewMode(LIST_MODE, -1);
		openFolder("messageMarkRead()");	
		
		// Send an intent to make the widget refresh after reading a mail.
		Intent update_intent = new Intent();
		update_intent.setAction("com.dorrezo.hermes.intent.action.APPWIDGET_UPDATE");
		sendBroadcast(update_intent);
	}
	
	void markSelectionRead(boolean markRead) {
		markItemsRead(ErrorMessages.toLongArray(selection.selectedItems), markRead);
	}

	/**
	 * Hands the move to SyncControllerService, then requeries and retitles so the moved rows drop
	 * out of the list.
	 */
	private void moveItems(long[] itemRowIds, long targetFolderRecordId) {
		SyncControllerService.syncItemsToFolder(this, itemRowIds, targetFolderRecordId);
		loader.requery();
		openFolder("messageMove");
	}

	/**
	 * Deletes rows from the server message table using a raw SQL selection such as "_id=42". When
	 * the requery yields no rows, the view drops back to the list, since the detail view cannot
	 * show an empty cursor.
	 */
	private void deleteLocal(String selection, String[] selectionArgs) {
		getContentResolver().delete(
			Messages.serverMessagesUri, selection, selectionArgs);
		if (loader != null && loader.requery() <= 0) {
			switchViewMode(LIST_MODE, -1);
		}
		openFolder("messageLocalDelete");
	}
	
	/**
	 * Instead of deleting, flags the matching rows with delete_sync_on_server=1 through the
	 * messages URI and notifies the widget.
	 */
	private void markDeleteSync(String selection,String[] selectionArgs) {
		ContentValues updateSet = new ContentValues();
		updateSet.put("delete_sync_on_server", Integer.valueOf(1));
		
		getContentResolver().update(
				Messages.messagesUri, updateSet,
				selection, selectionArgs);		

		// Send an intent to make the widget refresh after delete a mail.
		Intent update_intent = new Intent();
		update_intent.setAction("com.dorrezo.hermes.intent.action.APPWIDGET_UPDATE");
		sendBroadcast(update_intent);
	}
	
	/**
	 * With the delete_sync_on_server preference the rows are only marked, otherwise they are
	 * deleted locally. An empty result after the requery forces list mode, and the title is
	 * refreshed either way.
	 */
	final void deleteMessages(String selection, String[] selectionArgs) {
        if (prefs.getBoolean("delete_sync_on_server", false)) {
        	markDeleteSync(selection, selectionArgs);
        }
        else {
			getContentResolver().delete(
				Messages.messagesUri, selection, selectionArgs);
        }
		if (loader.requery() <= 0) {
			switchViewMode(LIST_MODE, -1);
		}
		openFolder("messageDelete");
	}

	/**
	 * Request code 1 routes the picker's result to onActivityResult. The item ids travel in a
	 * Bundle under KEY_SHARED_DATA and come back the same way, next to the chosen FolderRowId.
	 */
	void startMoveFolder(long[] itemRowIds, long sourceFolderRecordId) {
		Intent intent = new Intent(this, MoveTabFolderActivity.class);
		intent.putExtra("FILTER_CLAUSE", "folder_kind=2 OR folder_kind=1");
		intent.putExtra("FolderRowId", sourceFolderRecordId);
		Bundle bundle = new Bundle();
		bundle.putLongArray("ItemRowIds", itemRowIds);
		intent.putExtra("KEY_SHARED_DATA", bundle);
		startActivityForResult(intent, 1);
	}

	/**
	 * Folder kind 4 always asks for confirmation, and so does the ask_delete preference, which
	 * defaults to true. Without confirmation, Long.MIN_VALUE means no row is selected and nothing
	 * is deleted.
	 */
	private void deleteItem(long selectedItem) {
		if (currentFolderKind == 4) {
			openDialog(3);
		} else if (prefs.getBoolean("ask_delete", true)) {
			openDialog(3);
		} else {
			if (selectedItem != Long.MIN_VALUE) {
				deleteMessages("_id=" + selectedItem, null);
			}
		}
	}

	void logEvent(String event) {
		Log.d(TAG, event);
	}

	/**
	 * buildIdSelection turns the selected ids into one where clause. When it is empty nothing is
	 * deleted, but the view still returns to list mode.
	 */
	final void deleteSelected() {
		if (currentFolderKind == 4) {
			openDialog(4);
		} else if (prefs.getBoolean("ask_delete", true)) {
			openDialog(4);
		} else {
			String where = ErrorMessages.buildIdSelection(ErrorMessages.toLongArray(selection.selectedItems));
			if (!TextUtils.isEmpty(where)) {
				deleteMessages(where, null);
			}
			switchViewMode(LIST_MODE, -1);
		}
	}

	/**
	 * The handler thread is started before super.onCreate. Without an active account the setup
	 * wizard starts and the activity finishes, leaving the views and loader null; onDestroy and
	 * onCursorLoaded check for that. The frame holding the list is added to the ViewSwitcher
	 * before the detail view so their indexes match LIST_MODE and DETAIL_MODE.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		resumed = false;
		syncReceiver = null;
		searchProgressDialog = null;
		viewMode = LIST_MODE;
		cancelProgressDialog = null;
		dialog = null;
		listPopup = null;
		cancelRequested = false;
		hasDownloadManager = false;
		initialLoad = true;
		currentFolderRowId = -1;
		previousFolderRowId = -1;
		// Background-priority thread whose looper backs handler; onDestroy quits it.
		HandlerThread ht = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
		ht.start();
		looper = ht.getLooper();
		handler = new Handler(looper);
		super.onCreate(savedInstanceState); 

		if (!Accounts.hasActiveAccount(getContentResolver())) {
			ProviderUtils.startWizardUi(this);
			finish();
		} else {		
			// provisioning pending notification
			if (HermesUtils.isProvisionPending(this)) {
				HermesUtils.showProvisionNotification(this);
			}		
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); // must be placed before
															// setContentView()
			setContentView(R.layout.main_view);
			listView = new MailListView(this, this);
			detailView = new DetailView(this, this);
			// The loader is given both adapter views so a requery can reach the list and detail
			// lists.
			loader = new MailCursorLoader(getContentResolver(), listView, detailView.messageList);
	
			listAdapter = new MailListAdapter(this, R.layout.email_list_item, null);
			detailAdapter = new MessageHeaderAdapter(this, R.layout.message_view_header, null);

			listView.setAdapter(listAdapter);
			detailView.messageList.setAdapter(detailAdapter);
	
			viewSwitcher = (ViewSwitcher) findViewById(R.id.switcher);
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			registerForContextMenu(listView);
	
			// The empty-mailbox view sits in the same FrameLayout as the list, so setEmptyView can
			// toggle it in place of the list.
			emptyView = LayoutInflater.from(this).inflate(R.layout.empty_mailbox, null);
			FrameLayout listFrame = new FrameLayout(this);
			listFrame.addView(listView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			listFrame.addView(emptyView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			listView.setEmptyView(emptyView);
			// Order matters: child 0 must be the list frame and child 1 the detail view, because
			// switchViewMode selects children by the mode constants.
			viewSwitcher.addView(listFrame, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			viewSwitcher.addView(detailView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			syncProgressDialog = new ProgressDialog(this);
			syncProgressDialog.setCancelable(true);
	
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
	
	        selection = new EditModeBar(this,this);
	        dateFormat = ErrorMessages.getDateFormat(this);
	        
	        searchHelper = new AttachmentInfo(this, this);
	        refreshHandler = new MainViewQueryHandler(this, this.getContentResolver());
	        
	        // With no saved folder, the id from ProviderUtils.findFolderId(resolver, 2, 2) is
	        // used. setCurrentFolder marks the list INITIAL, so the first refresh reloads from
	        // scratch.
	        long recordId = prefs.getLong("preference_current_folder", ProviderUtils.findFolderId(this.getContentResolver(), 2, 2));
	        listView.setCurrentFolder(recordId);
	        deleteSyncOnServer = prefs.getBoolean("delete_sync_on_server", false);
	        // Called once per instance; registerSyncReceiver asserts that no receiver exists yet.
	        registerSyncReceiver();
		}
	}

    /**
     * The detail view is redrawn 200 ms after a rotation so it lays out at the new size; the list
     * needs no extra work.
     */
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (viewMode == MainView.DETAIL_MODE) {
			detailView.scheduleRefresh(200);
		}
	}

	/**
	 * Unregistering the receiver and quitting the looper stop broadcasts and end the background
	 * thread. Nulling the fields makes later checks such as those in refreshFromIntent and
	 * onCursorLoaded do nothing.
	 */
	@Override
	protected void onDestroy() {
		if (detailView != null) {
            detailView.release();
		}
		if (syncReceiver != null) {
			unregisterReceiver(syncReceiver);
			syncReceiver = null;
		}
		if (looper != null) {
			looper.quit();
		}
		handler = null;
		listView = null;
		detailView = null;
		loader = null;
		listAdapter = null;
		detailAdapter = null;
		selection = null;
		searchHelper = null;
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * The selection is restored before super.onStart, and only when the activity is still in edit
	 * mode.
	 */
	@Override
	protected void onStart() {
		if (viewMode == MainView.EDIT_MODE) {
			restoreSelection();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Selection and position are saved first so they survive the pause. The view mode and
	 * previousFolderRowId are then written under preference_current_folder with a synchronous
	 * commit before onResume reads them back.
	 */
	@Override
	protected void onPause() {
		resumed = false;
		if (viewMode == MainView.EDIT_MODE) {
			saveSelection();
		}
		savePosition();
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("preference_current_folder", previousFolderRowId);
		editor.putInt("view_mode", viewMode );
		editor.commit();
		super.onPause();
	}

	/**
	 * Only applies the default folder when no folder was ever saved, so a saved choice is not
	 * overwritten.
	 */
	private void selectDefaultFolder() {
		if (!prefs.contains("preference_current_folder")) {
			long recordId = ProviderUtils.findFolderId(this.getContentResolver(), 2, 2);
			listView.setCurrentFolder(recordId);
		}
	}

	/**
	 * A failed license check finishes the activity at once. A missing account starts the wizard,
	 * unless the intent carries DON_MOVE_WIZARD, and finishes; any other runtime error while
	 * reading the protocol version also finishes. After that it handles the incoming intent,
	 * restores sort and view mode, and refreshes the list when needed. initialLoad is cleared only
	 * at the end.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if(! PayPalUseController.verifyLicense(this) ){
			finish();
		} else {

		// Both MDM flags are reread on every resume so policy changes apply without restarting the
		// activity.
		mdmSyncDisabled = MdmDataQuery.hasMdmRecord(this);
		mdmRestricted = MdmDataQuery.hasSyncRecord(this);
		
		Intent currentIntent = getIntent();
		String action = "";
		if (currentIntent != null) action = currentIntent.getAction();
		
		// restore to saved viewMode.
		int savedMode = prefs.getInt("view_mode" ,LIST_MODE);
		
		resumed = true; // we can process intents sent to us at this point

		try {
			hasDownloadManager = AccountProvider
				.getInstance(this)
				.getProtocolVersion()
				.compareTo(ProtocolVersion.ADVANCED_FEATURES) >= 0;
			// HTML fetching is offered only when the protocol lacks the advanced features that
			// enable the download manager.
			useHtmlFetch = hasDownloadManager == false;
		} catch (AccountNotFoundException ignore) {
			boolean dontShowWizard = false;
			if (currentIntent != null) {
				dontShowWizard = currentIntent.getBooleanExtra(
					"DON_MOVE_WIZARD", false);
			}
			if (!dontShowWizard) {
				ProviderUtils.startWizardUi(this);
			}
			finish();
			return;
		} catch (RuntimeException e){
		    finish();
		    return;
		}
		// Show a warning if mail sync is off
		boolean enabled = FolderKinds.isSyncEnabled(this.getContentResolver(), 2);
		// The sync warning is shown before the intent is handled; START_MAIL_UI dismisses dialogs
		// only when sync is enabled, so this warning survives.
		if (false == enabled) {
			if (mdmRestricted && (MdmDataQuery.getEmailSyncStatus(this) == 0)) {
				openDialog(10);
			}
			else {	
				openDialog(1);
			}
		}

		// process intents sent to this activity
		if (currentIntent != null) {
			// Launcher starts and START_MAINMAIL_UI fall back to the saved or default folder.
			// Other intents may name a folder through FolderRowId, which marks the list DIRTY, and
			// START_MAIL_UI jumps to the all-mail box at the top in list mode.
			if (!currentIntent.hasCategory("android.intent.category.LAUNCHER")
					&& !"com.dorrezo.hermes.intent.action.START_MAINMAIL_UI".equals(action)) {
				if (currentIntent.hasExtra("FolderRowId")) {
					listView.setReloadMode(false);

					// -100 is the all-mail box id, used when the extra has no value.
					long folderRecordId = currentIntent.getLongExtra("FolderRowId", -100);
					if (folderRecordId != currentFolderRowId) {
						listView.setCurrentFolder(folderRecordId);
					}
				}

				if ("com.dorrezo.hermes.intent.action.START_MAIL_UI".equals(action)) {
					if (enabled) dismissDialogs();
					dismissProgress(3);
					dismissProgress(4);
					listView.setCurrentFolder(-100);
					listView.setReloadMode(false);
					listView.setSelectionPosition(0);
					listView.setFolderName(null);
					savedMode = LIST_MODE;
				} else if ("com.dorrezo.hermes.intent.action.START_SEARCH_MAIL_UI".equals(action)) {
				}
			} else {
				selectDefaultFolder();
			}

			// invalidate the handled intent
			setIntent(null);
		} else {
			selectDefaultFolder();
		}

		// update view when potentially new data has arrived
		refreshFromIntent(null);

		// In edit mode the list starts at the top and the saved edit submode is read so
		// switchViewMode can restore it.
		if (savedMode == EDIT_MODE) {
			listView.setSelectionPosition(0);
			savedEditMode = prefs.getInt("preference_edit_mode" ,-1);
		}

		// is_sync_need is a one-shot flag in its own preference file. It is cleared first, then
		// the list is marked DIRTY and initialLoad set so the refresh shows progress.
		SharedPreferences preferences = getSharedPreferences("is_sync_need", MODE_PRIVATE);
		if (preferences.getBoolean("is_sync_need", false) == true) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("is_sync_need", false);
			editor.commit();
			listView.listMode = DIRTY;
			initialLoad = true;			
		}

		// Whenever the list will reload, the filter and search text are reset. The sort is kept
		// from preference_mail_sort only when the user chose to save it, otherwise it returns to 0
		// (date).
		if (listView.listMode != CLEAN) {
			sortSelection = 0;
			
			// check the save option for the list sort, if not, set the default one.
			boolean isSortSave = prefs.getBoolean("preference_mail_sort_flag_save", false);
			if (isSortSave == true) {
				sortOrder = prefs.getInt("preference_mail_sort", 0);
			}
			else {
				sortOrder = 0;
			}
			
			searchQuery = null;
		}

		// The saved edit submode is passed only when returning to edit mode; every other mode gets
		// -1.
		if (savedMode == EDIT_MODE) {
			switchViewMode(savedMode, savedEditMode);
		} else {
			switchViewMode(savedMode, -1);
		}

		// When an online search (searchType 1) is still running in search mode, the list is
		// refreshed unconditionally so its results show. In every other case a refresh is forced
		// only when the delete_sync_on_server preference changed while paused, for example from
		// false to true, and the new value is remembered.
		if (!(savedMode == SEARCH_MODE && !searchHelper.isSearchIdle() && searchHelper.searchType == 1)) {
			boolean deleteOnServer = prefs.getBoolean("delete_sync_on_server", false);
			if (deleteOnServer != deleteSyncOnServer) {
				listView.setReloadMode(false);
				listView.requestRefresh(400L, false, "onResume", false);
				deleteSyncOnServer = deleteOnServer;
			}
		} else {
			listView.requestRefresh(400L, false, "onResume", false);
		}

		// Rechecks the rows whose ids are still in the selection after the mode switch, since
		// switching rebuilds the list's choice state.
		if( selection.selectedItems != null && savedMode == EDIT_MODE ) {
			for( int index = 0 ; index < listView.getCount(); index++ ) {
				if( selection.selectedItems.contains(listView.getItemIdAtPosition(index)) == true) {
					listView.setItemChecked(index, true );
				}
			}
		}
		// We're up and running -> go back to normal behaviour
		initialLoad = false;
		}// end else -> PayPal verify
	}

	/**
	 * Regaining focus in list mode updates the notification for the current folder.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus && viewMode == LIST_MODE) {
			ErrorMessages.updateNotification(this, currentFolderRowId);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Assert.assertNull throws if a receiver is already registered, so this must run only once per
	 * instance. One receiver covers sync, attachment, search, local-change, fetch,
	 * meeting-response and S/MIME fetch broadcasts, and MainSyncReceiver routes each one to the
	 * matching on* method.
	 */
	private void registerSyncReceiver() {
		Assert.assertNull(syncReceiver);
		syncReceiver = new MainSyncReceiver(this);

		IntentFilter intentFilter = new IntentFilter();
		// sync receiver
		intentFilter.addAction("com.dorrezo.hermes.intent.action.SYNC_ITEMS_STARTED");
		intentFilter.addAction("com.dorrezo.hermes.intent.action.SYNC_ITEMS_FAILED");
		intentFilter.addAction("com.dorrezo.hermes.intent.action.SYNC_ITEMS_DONE");
		intentFilter.addAction("com.dorrezo.hermes.intent.action.SYNC_FOLDERS_DONE");

		// attachment receiver
		intentFilter.addAction("com.dorrezo.hermes.intent.action.GET_ATTACHMENT_STARTED");
		intentFilter.addAction("com.dorrezo.hermes.intent.action.GET_ATTACHMENT_FAILED");
		intentFilter.addAction("com.dorrezo.hermes.intent.action.GET_ATTACHMENT_DONE");

		// search receiver
		intentFilter.addAction("com.dorrezo.hermes.intent.action.SEARCH_MAILBOX_STARTED");
		intentFilter.addAction("com.dorrezo.hermes.intent.action.SEARCH_MAILBOX_FAILED");
		intentFilter.addAction("com.dorrezo.hermes.intent.action.SEARCH_MAILBOX_DONE");

		// update receiver when local items have changed
		intentFilter.addAction("com.dorrezo.hermes.intent.action.ITEM_CHANGES_OCCURRED");

		// changes on the server
		intentFilter.addAction("com.dorrezo.hermes.intent.action.FETCH_ITEM_STARTED");
		intentFilter.addAction("com.dorrezo.hermes.intent.action.FETCH_ITEM_DONE");
		intentFilter.addAction("com.dorrezo.hermes.intent.action.FETCH_ITEM_FAILED");
		intentFilter.addAction("com.dorrezo.hermes.intent.action.FETCH_MIME_ITEM_STARTED");
		intentFilter.addAction("com.dorrezo.hermes.intent.action.FETCH_MIME_ITEM_DONE");
		intentFilter.addAction("com.dorrezo.hermes.intent.action.FETCH_MIME_ITEM_FAILED");
		intentFilter.addAction("com.dorrezo.hermes.intent.action.MEETING_RESPONSES_DONE");

		// For S-MIME messages fetch
		intentFilter.addAction("com.dorrezo.hermes.intent.action.FETCH_SMIME_ITEM_STARTED");
		intentFilter.addAction("com.dorrezo.hermes.intent.action.FETCH_SMIME_ITEM_DONE");
		intentFilter.addAction("com.dorrezo.hermes.intent.action.FETCH_SMIME_ITEM_FAILED");
		
		registerReceiver(syncReceiver, intentFilter);
	}

	/**
	 * stopManagingCursor comes before close so the activity does not later try to requery or close
	 * a cursor that is already closed.
	 */
	final void clearCursor() {
		final Cursor old = listAdapter.getCursor();
		if (old != null) {
			stopManagingCursor(old);
			old.close();
		}
	}

	/**
	 * Does nothing when the adapters are gone, which happens after onDestroy or when onCreate
	 * finished early. The same cursor goes to both adapters. For a real folder (neither -100 nor
	 * the search folder) whose type is syncable but whose auto_sync is not 1, a toast warns that
	 * it is not synced automatically. The title is refreshed even when the cursor is null.
	 */
	void onCursorLoaded(Cursor cursor) {
		if (listAdapter != null && detailAdapter != null) {
			clearCursor();
	
			if (cursor != null) {
				startManagingCursor(cursor);
				listAdapter.changeCursor(cursor);
				detailAdapter.changeCursor(cursor);
				if (currentFolderRowId != -100 && currentFolderRowId != getInboxId()) {
					ContentValues values = ProviderUtils.queryValues(this.getContentResolver(), 2,
							new String[] { "folder_type", "auto_sync" }, "_id="
									+ currentFolderRowId, null);
					if (values != null) {
						int folderKind = values.getAsInteger("folder_type").intValue();
						if (FolderHelper.isSyncableFolderType(folderKind)) {
							if (values.getAsInteger("auto_sync").intValue() != 1) {
								Toast.makeText(
										MainView.this,
										MainView.this.getString(R.string.do_not_automatically_syncronize_toast_message),
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			}
	
			openFolder("refreshCursor()");
		}
	}

	/**
	 * CursorAdapter.getItem moves the shared cursor to the position and returns it. Any failure,
	 * such as a bad position or a missing adapter, is swallowed and gives null. Callers also test
	 * isBeforeFirst because a -1 position can leave the cursor before the first row.
	 */
	Cursor getCursorAt(int position) {
		CursorAdapter adapter = null;
		Cursor cursor = null;
		try {
			AdapterView<?> view = viewMode == LIST_MODE ? listView : detailView.messageList;
			adapter = (CursorAdapter) view.getAdapter();
			cursor = (Cursor) adapter.getItem(position);
		} catch(Exception ignore) {
			
		}
		return cursor;
	}

	private long getSelectedFolderRowId() {
		return getFolderRowIdAt(getSelectedPosition());
	}

	/**
	 * Long.MIN_VALUE marks "no row"; callers test for it before acting.
	 */
	private long getFolderRowIdAt(int position) {
		Cursor cursor = getCursorAt(position);
		return cursor != null && !cursor.isBeforeFirst() ? cursor
				.getLong(cursor.getColumnIndex("folder_rowid")) : Long.MIN_VALUE;
	}

	long getSelectedItemId() {
		return getItemIdAt(getSelectedPosition());
	}

	/**
	 * Same sentinel rule as getFolderRowIdAt: Long.MIN_VALUE when no row is at the position.
	 */
	private long getItemIdAt(int position) {
		Cursor cursor = getCursorAt(position);
		return cursor != null && !cursor.isBeforeFirst() ? cursor
				.getLong(cursor.getColumnIndex("_id")) : Long.MIN_VALUE;
	}

	final int getSelectedPosition() {
		return viewMode  == DETAIL_MODE ? detailView.getPosition() : 
			listView.getSelectionPosition();
	}

	/**
	 * Copies the active position into the other view, so that after resume either mode opens on
	 * the same message.
	 */
	private void savePosition() {
		int position = getSelectedPosition();
		if (viewMode == DETAIL_MODE) {
			listView.setSelectionPosition(position);
		} else {
			detailView.setPosition(position);
		}
	}

	/**
	 * Returns 0 when the message row is not found, which gives the same flag labels as an
	 * unflagged message.
	 */
	private int getFlagStatus(long itemRowId) {
		Cursor cursor = getContentResolver().query(Messages.messagesUri,
				new String[] { "flag_status" },
				"_id=" + itemRowId, null, null);
		if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
		}
		return 0;
	}

	/**
	 * Ids are joined with a trailing comma, for example [12, 15] becomes "12,15,". With no
	 * selection the string is stored as null, and the edit submode is saved in both cases.
	 */
	private void saveSelection() {
		SharedPreferences.Editor editor = prefs.edit();

		int n = selection.selectedItems.size();
		if (n > 0) {
			String arrayChain = new String();

			// Make ArrayList to string
			for (int i = 0; i < n; i++) {
				arrayChain = arrayChain.concat(selection.selectedItems.get(i) + ",");
			}

			editor.putInt("preference_edit_mode", savedEditMode);
			editor.putString("preference_selected_rids", arrayChain);
			editor.commit();
		} else {
			editor.putInt("preference_edit_mode", savedEditMode);
			editor.putString("preference_selected_rids", null);
			editor.commit();
		}
	}

	/**
	 * A string without a comma is ignored. split drops the trailing empty piece, so "12,15,"
	 * yields ["12", "15"]. Rows found in the list are checked, and every id is added back to the
	 * selection, even one no longer shown.
	 */
	private void restoreSelection() {
		if(prefs != null) {
			String arrayChain = prefs.getString("preference_selected_rids", null);

			if (arrayChain != null && arrayChain.indexOf(",") >= 0) {
				String[] clipArrayChain = (arrayChain.split(","));
				
				selection.selectedItems.clear();
				for (String id : clipArrayChain) {
					for(int index = 0 ; index < listView.getCount(); index++) {	
						if(listView.getItemIdAtPosition(index) == Long.valueOf(id).longValue()) {
							listView.setItemChecked(index, true);
							
							break;
						}
					}
					selection.selectedItems.add(Long.valueOf(id));
				}
			}
		}
	}

	/**
	 * No context menu is built in detail mode. The adapter is taken from the first child of the
	 * FrameLayout that the ViewSwitcher is showing. The assert relies on onItemLongClick having
	 * stored the pressed position before this runs, so the item ids added here act on the row that
	 * handleMenuItem reads.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		CursorAdapter cursorAdapter = null;
        
		if (viewMode != DETAIL_MODE) {
			FrameLayout thisView = (FrameLayout) viewSwitcher.getCurrentView();
			cursorAdapter = (CursorAdapter) ((AdapterView<?>) thisView
					.getChildAt(0)).getAdapter();
		} else {
			return;
		}

		if (cursorAdapter != null) {
			Cursor cursor = (Cursor) cursorAdapter.getItem(info.position);
			if (cursor != null) {
				Assert.assertTrue(info.position == getSelectedPosition());

				String subject = cursor.getString(cursor
						.getColumnIndex("subject"));
				final int messageType = cursor
						.getInt(cursor
								.getColumnIndexOrThrow("message_type"));

				if (subject != null) {
					if (subject.length() <= 0) {
						menu.setHeaderTitle(this.getResources().getString(
								R.string.context_menu_no_title));
					} else {
						menu.setHeaderTitle(subject);
					}
				} else {
					// Reached only when the subject is null, so the header title is set to that
					// null value.
					menu.setHeaderTitle(cursor.getString(cursor
							.getColumnIndex("subject")));
				}

				switch (viewMode) {
				case LIST_MODE:
					// message type 15 gets no reply or forward
					if (3 != currentFolderKind && 6 != currentFolderKind &&  messageType != 15) {
						menu.add(0, 6, 0,
								R.string.menu_reply_all);
						menu.add(0, 5, 0, R.string.menu_reply);
						menu.add(0, 9, 0, R.string.menu_forward);
					}
					menu.add(0, 7, 0, R.string.menu_delete);
					
					if (6 != currentFolderKind && 5 != currentFolderKind && 3 != currentFolderKind) {
						menu.add(0, 8, 0, R.string.menu_move);
					}
					if (6 == currentFolderKind) {
						menu.add(0, 16, 0, R.string.menu_resend);
					}
					if (3 != currentFolderKind && 6 != currentFolderKind) {
						if (cursor.getInt(cursor
								.getColumnIndex("read")) == 0) {
							menu.add(0, 10, 0,
									R.string.menu_mark_read);
						} else {
							menu.add(0, 11, 0,
									R.string.menu_mark_unread);
						}
					}
					if (canFlag()) {
						menu.add(0, 17, 0,
							getString(R.string.flag_dialog_title)).setIcon(
							R.drawable.ic_menu_flag);
					}	

					if (3 != currentFolderKind && 6 != currentFolderKind) {
						if (ProviderUtils.isSupportedVersion(this)) {
							menu.add(0, 26, 0, getString(R.string.menu_categorize));
						}
						menu.add(0, 27, 0, getString(R.string.menu_make_event));
						menu.add(0, 28, 0, getString(R.string.menu_make_task));
					}
					break;

				case SEARCH_MODE:
					if (3 != currentFolderKind && 6 != currentFolderKind &&  messageType != 15) {
						menu.add(0, 5, 0, R.string.menu_reply);
						menu.add(0, 6, 0, R.string.menu_reply_all);
						menu.add(0, 9, 0, R.string.menu_forward);
					}
					break;
				}
				
				
			}
		}
	}

	@Override
	public void setLoadingVisible(boolean visible) {
		if (visible) {
			switchViewMode(LIST_MODE, -1);
		} else {
			if (loader.requery() <= 0) {
				switchViewMode(LIST_MODE, -1);
			}
			openFolder("onForceChangeListMode");		
		}
	}

	/**
	 * The menu is rebuilt on every opening: every item here is added to Menu.NONE, so removing
	 * that group clears the previous build. Edit and search modes add no items.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.removeGroup(Menu.NONE);

		MenuItem item;

		switch (viewMode) {
		case LIST_MODE:
			menu.add(Menu.NONE, 1, 0, R.string.menu_new_message)
					.setIcon(R.drawable.ic_menu_new_message);
			menu.add(Menu.NONE, 3, 0, R.string.menu_change_folder).setIcon(R.drawable.ic_menu_change_folder);
			if (3 != currentFolderKind && 6 != currentFolderKind) {
				// disable sync action if there are no folders marked for sync
				boolean isSyncable = currentFolderRowId == ALLBOX_RID ? true: FolderHelper.isSyncableFolderType(currentFolderKind);
				if (isSyncable) {
					item = menu.add(Menu.NONE, 2, 0, R.string.menu_sync_messages).setIcon(R.drawable.ic_menu_sync);
					item.setEnabled(isSyncable);
				}
			}
			item = menu.add(Menu.NONE, 15, 0, R.string.menu_search)
					.setIcon(R.drawable.ic_menu_search);
			item.setAlphabeticShortcut('s');

			item = menu.add(Menu.NONE, 12, 0, R.string.menu_edit).setIcon(R.drawable.ic_menu_edit);
			// Edit is disabled for an empty list so edit mode is never entered with no rows.
			if (listView.getCount() <= 0) {
				item.setEnabled(false);
			}

			if (6 != currentFolderKind && 3 != currentFolderKind) {
				menu.add(Menu.NONE, 24, 0, R.string.mail_sort).setIcon(R.drawable.ic_menu_sort);
				menu.add(Menu.NONE, 25, 0, getString(R.string.filter)).setIcon(R.drawable.ic_menu_sort);
			}

			if (hasDownloadManager) {
				menu.add(Menu.NONE, 29, 0, R.string.title_download_manager)
				.setIcon(R.drawable.ic_menu_download_manager);
			}
			menu.add(Menu.NONE, 4, 0, R.string.menu_settings).setIcon(R.drawable.ic_menu_settings);
			break;

		case DETAIL_MODE:
                // The detail list's selected row decides which reply, read and flag items are
                // offered.
                Cursor cur = (Cursor) detailView.messageList.getSelectedItem();
                boolean isNDRMessage = false;
                if (6 != currentFolderKind) {
                    if (cur != null && !cur.isBeforeFirst()) {
                        try  {
                            final int messageType = cur
                                    .getInt(cur
                                            .getColumnIndexOrThrow("message_type"));
                            isNDRMessage = (messageType == 15);
                        } catch (Exception e){
                        }
                    }
                    if (!isNDRMessage) {
    					menu.add(Menu.NONE, 5, 0, R.string.menu_reply).setIcon(
    							R.drawable.ic_menu_reply);
    					menu.add(Menu.NONE, 6, 0, R.string.menu_reply_all).setIcon(
    							R.drawable.ic_menu_reply_all);
    					menu.add(Menu.NONE, 9, 0, R.string.menu_forward).setIcon(
    							R.drawable.ic_menu_forward);
                    }
				}

				// Move, delete, flag and the other row actions are hidden while search results are
				// shown or a search is running.
				if (currentFolderRowId != getInboxId() && searchHelper.isSearchIdle()) {
					if (3 != currentFolderKind && 6 != currentFolderKind && 5 != currentFolderKind) {
						menu.add(Menu.NONE, 8, 0, R.string.menu_move).setIcon(
								R.drawable.ic_menu_move);
					}

					if (6 == currentFolderKind) {
						menu.add(Menu.NONE, 16, 0, R.string.menu_resend).setIcon(
								R.drawable.ic_menu_send);
					}

					menu.add(Menu.NONE, 7, 0, R.string.menu_delete).setIcon(
							R.drawable.ic_menu_delete);
					
					if (cur != null) {
						if (useHtmlFetch) {
							MenuItem menuItem = menu.add(Menu.NONE, 23, 0, R.string.get_html).setIcon(R.drawable.ic_menu_view_html);
							long size = cur.getLong(cur
									.getColumnIndex("mime_size"));
							menuItem.setEnabled(false);
							// Get HTML is enabled only for a row whose mime_size is 0 while the
							// detail view is not already loading HTML.
							if( size == 0 && detailView.isLoadingHtml() == false) {
								menuItem.setEnabled(true);
							}
						}
						
						if (canFlag()) {
							// A read message gets "mark unread" and "flag" as submenus; an unread
							// one gets only a plain "flag" item.
							if (cur.getInt(cur.getColumnIndex("read")) > 0) {
								menu.addSubMenu(Menu.NONE,
										11, 0, R.string.menu_mark_unread)
										.setIcon(R.drawable.ic_menu_mark);
								menu.addSubMenu(Menu.NONE,
										17, 0,
										getString(R.string.flag_dialog_title)).setIcon(
										R.drawable.ic_menu_flag);
							} else {
								menu.add(
										Menu.NONE,
										17,
										0,
										getString(R.string.flag_dialog_title)).setIcon(
										R.drawable.ic_menu_flag);
							}
						} else {
							if (cur.getInt(cur.getColumnIndex("read")) > 0) {
								menu.add(Menu.NONE, 11, 0,
										R.string.menu_mark_unread).setIcon(R.drawable.ic_menu_mark);
							}
						}

						if (ProviderUtils.isSupportedVersion(this)) {
						    menu.add(Menu.NONE, 26, 0, getString(R.string.menu_categorize))
							.setIcon(R.drawable.ic_menu_category);
						}
					}
					menu.add(Menu.NONE, 27, 0, getString(R.string.menu_make_event))
					.setIcon(R.drawable.ic_menu_make_event);
					menu.add(Menu.NONE, 28, 0, getString(R.string.menu_make_task))
					.setIcon(R.drawable.ic_menu_make_task);
				}

				if (hasDownloadManager) {
					menu.add(Menu.NONE, 29, 0, R.string.title_download_manager)
					.setIcon(R.drawable.ic_menu_download_manager);
				}
				break;
			}
        return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		return result;
	}

	/**
	 * Both options and context menu selections arrive here, which is how handleMenuItem serves
	 * both menus.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);

		return handleMenuItem(item);
	}

	@Override
	public boolean onSearchRequested() {
		return super.onSearchRequested();
	}

	/**
	 * In detail mode, Back first leaves full screen; otherwise it returns to search mode if a
	 * search is active, or to the list, after posting a refresh. In edit mode the key is consumed
	 * only when the list has rows, otherwise it falls through to the default handling. In search
	 * mode the list returns to the folder that was searched.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (viewMode) {
			case DETAIL_MODE:
					detailView.stopLoading();
				if (detailView.isFullScreen()) {
					detailView.setFullScreen(false);
					detailView.fullScreenController.enabled = false;
					return true;
				} else {
					// The refresh is posted to the background handler before the mode switch, so
					// it runs off the UI thread.
					handler.post(new MainRefreshRunnable(this));
					if(!searchHelper.isSearchIdle()) {
						switchViewMode(SEARCH_MODE, -1);
					} else {
						switchViewMode(MainView.LIST_MODE, -1);
					}
					return true;
				}

			case EDIT_MODE:
				Cursor cursor = getActiveCursor();
				selection.hasSelection = false;

				switchViewMode(MainView.LIST_MODE, -1);

				if (cursor != null && cursor.getCount() > 0)
					return true;// go to list only when it is not empty
				break;

			case SEARCH_MODE:
				listView.setReloadMode(false);
				listView.setFolderName(null);

				// When the search folder is current, previousFolderRowId is the folder the user
				// searched from.
				if (currentFolderRowId == getInboxId()) {
					listView.setCurrentFolder(previousFolderRowId);
				} else {
					listView.setCurrentFolder(currentFolderRowId);
				}
				switchViewMode(MainView.LIST_MODE, -1);
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			if (viewMode==LIST_MODE) {
				startSearch();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The sync callbacks only refresh while resumed; onResume refreshes anyway when the activity
	 * comes back.
	 */
	void onSyncStarted(Intent intent) {
		if (resumed) {
			refreshFromIntent(intent);
		}
	}

	void onSyncFailed(Intent intent) {
		if (resumed) {
			refreshFromIntent(intent);
		}
	}

	void onSyncDone(Intent intent) {
		if (resumed) {
			refreshFromIntent(intent);
		}
	}

	/**
	 * openFolder fails only when the current folder's name can no longer be found. The view then
	 * falls back to the all-mail box with a full reload.
	 */
	void onFolderRemoved(Intent intent) {
		if (!openFolder(null)) {
			currentFolderRowId = -100;
			listView.setReloadMode(true);
			switchViewMode(LIST_MODE, -1);
		}
	}

	/**
	 * Only mail folder kinds 2 and 1 count, and only when the change is in the current folder or
	 * the all-mail box (-100) is shown. Progress is shown for lists of 500 or more rows, or when
	 * added + updated + deleted reaches 5; for example, 3 added and 2 deleted gives 5. The refresh
	 * waits 1200 ms and forces a reload. In search mode it runs only while a search is still
	 * active.
	 */
	void onItemChangesOccurred(Intent intent) {
		int folderKind = intent.getIntExtra("FolderKind", -1);
		if (folderKind == 2 || folderKind == 1) {
			final long folderRowId = intent.getLongExtra("FolderRowId", -100L);
			final boolean reloadMode = (currentFolderRowId == -100L || currentFolderRowId == folderRowId);
			if (reloadMode && listView != null) {
				listView.setReloadMode(false);
				if (resumed && (viewMode == LIST_MODE || viewMode == SEARCH_MODE)) {
					// Show progress when the list is large or many items changed.
					boolean showProgress = listAdapter.getCount() >= 500;
					if (!showProgress) {
						int numberOfItems = intent.getIntExtra("nAddedItems", 0) 
								+ intent.getIntExtra("nUpdatedItems", 0);
						if (intent.getIntExtra("nDeletedItems", 0) + numberOfItems >= 5) {
							showProgress = true;
						}
					}
					if ((viewMode != SEARCH_MODE || !searchHelper.isSearchIdle())) {
						listView.requestRefresh(1200L, showProgress, "onItemChangesOccurred", true);
					}				
				}
			}	
		}
	}

	void onSearchResult(Intent intent) {
	}

	/**
	 * The attachment list is redrawn only while a message row is shown in the detail view.
	 */
	final void onAttachmentProgress(Intent intent) {
		long currentRowId = intent.getLongExtra("AttachmentRowId", -1);

		if (currentRowId > 0 && detailView != null
				&& detailView.messageList.getSelectedView() != null) {
			MailAttachmentAdapter adapter = (MailAttachmentAdapter) detailView.attachmentList
					.getAdapter();
			if (adapter != null) {
				adapter.refreshAttachment(currentRowId);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The status toast is skipped for inline attachments (is_inline equal to 1). A missing
	 * attachment row counts as not inline, so its status is still shown.
	 */
	final void onAttachmentFetched(Intent intent) {
		long currentRowId = intent.getLongExtra("AttachmentRowId", -1);
			
		int errorStatusCode = intent.getIntExtra("StatusCode", -1);
		Uri uri = ContentUris.withAppendedId(AttachmentContract.CONTENT_URI,
				currentRowId);

		// check if this is an inline attachment
		boolean isInlineAttachment = false;
		Cursor inlineCursor = getContentResolver().query(uri,
				new String[] { "is_inline" }, null,
				null, null);
		if (inlineCursor != null) {
            try {
                if (inlineCursor.moveToFirst()) {
                    int isInlineFlag = inlineCursor.getInt(0);
                    // an attachment is inline if isInlineFlag is 1
                    isInlineAttachment = (isInlineFlag == 1);
                }
            } finally {
                inlineCursor.close();
            }
		}

		if (!isInlineAttachment) {
			Toast.makeText(this,
					ErrorMessages.getErrorMessage(this, 2, errorStatusCode),
					Toast.LENGTH_SHORT).show();
		}

		if (currentRowId > 0 && detailView != null
				&& detailView.messageList.getSelectedView() != null) {
			MailAttachmentAdapter adapter = (MailAttachmentAdapter) detailView.attachmentList
					.getAdapter();
			if (adapter != null) {
				adapter.refreshAttachment(currentRowId);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Only the first id in the broadcast is compared with the message shown in detail; if they
	 * differ, nothing reloads.
	 */
	final void onItemsFetched(Intent intent) {
		long[] itemRowIds = intent
				.getLongArrayExtra("ItemRowIds");
		if (detailView != null) {
			long currentItemId = detailView.messageList.getSelectedItemId();
			if (itemRowIds != null && currentItemId == itemRowIds[0]) {
				detailView.reloadItem(itemRowIds[0]);
			}
		}
	}

	/**
	 * For the shown message, the detail item is reloaded and the list views refreshed. In detail
	 * mode a redraw follows after 500 ms.
	 */
	final void onItemsMarked(Intent intent) {
		long[] itemRowIds = intent
				.getLongArrayExtra("ItemRowIds");
		if (detailView != null) {
			long currentItemId = detailView.messageList.getSelectedItemId();
			if (itemRowIds != null && currentItemId == itemRowIds[0]) {
				detailView.reloadItem(itemRowIds[0]);
                loader.refreshViews();
                if (viewMode == MainView.DETAIL_MODE) {
                    detailView.scheduleRefresh(500);
                }
                detailView.updateItem(itemRowIds[0], true);
			}
		}
	}

	/**
	 * The error toast appears whichever message failed; the detail view is told of the failure
	 * only when it is the one shown.
	 */
	final void onItemsFetchFailed(Intent intent) {
		// needed to validate the currently selected item
		long[] itemRowIds = intent.getLongArrayExtra("ItemRowIds");
		if (detailView != null) {
			long currentItemId = detailView.messageList.getSelectedItemId();
			int errorStatusCode = intent.getIntExtra("StatusCode", -1);
			Toast.makeText(this, ErrorMessages.getErrorMessage(this,
					8, errorStatusCode),
					Toast.LENGTH_SHORT).show();
			if (itemRowIds != null && currentItemId == itemRowIds[0]) {
				detailView.onFetchFailed();
			}
		}
	}

	/**
	 * Reloads the detail item when the first updated id is the message shown.
	 */
	final void onItemsUpdated(Intent intent) {
		long[] itemRowIds = intent.getLongArrayExtra("ItemRowIds");
		if (detailView != null) {
			long currentItemId = detailView.messageList.getSelectedItemId();
			if (itemRowIds != null && currentItemId == itemRowIds[0]) {
				detailView.reloadItem(itemRowIds[0]);
			}
		}
	}

	/**
	 * Same steps as onItemsMarked, for a finished update of the shown message.
	 */
	final void onItemsUpdatedDone(Intent intent) {
		long[] itemRowIds = intent.getLongArrayExtra("ItemRowIds");
		if (detailView != null) {
			long currentItemId = detailView.messageList.getSelectedItemId();
			if (itemRowIds != null && currentItemId == itemRowIds[0]) {
				detailView.reloadItem(itemRowIds[0]);
                loader.refreshViews();
                if (viewMode == MainView.DETAIL_MODE) {
                    detailView.scheduleRefresh(500);
                }
                detailView.updateItem(itemRowIds[0], true);
			}
		}
	}

	/**
	 * Shows the error whichever message failed, and reloads the shown message when it matches the
	 * first id.
	 */
	final void onItemsUpdateFailed(Intent intent) {
		// needed to validate the currently selected item
		long[] itemRowIds = intent
				.getLongArrayExtra("ItemRowIds");
		if (detailView != null) {
			long currentItemId = detailView.messageList.getSelectedItemId();
			int errorStatusCode = intent.getIntExtra("StatusCode", -1);
			Toast.makeText(
					this,
					ErrorMessages.getErrorMessage(this,
							8, errorStatusCode),
					Toast.LENGTH_SHORT).show();
			if (itemRowIds != null && currentItemId == itemRowIds[0]) {
				detailView.reloadItem(itemRowIds[0]);
			}
		}
	}

	/**
	 * Reloads the detail item when the first flagged id is the message shown.
	 */
	final void onItemsFlagged(Intent intent) {
		long[] itemRowIds = intent
				.getLongArrayExtra("ItemRowIds");
		if (detailView != null) {
			long currentItemId = detailView.messageList.getSelectedItemId();
			if (itemRowIds != null && currentItemId == itemRowIds[0]) {
				detailView.reloadItem(itemRowIds[0]);
			}
		}
	}

	/**
	 * Reloads and updates the detail item when the first deleted id is the message shown.
	 */
	final void onItemsDeleted(Intent intent) {
		long[] itemRowIds = intent
				.getLongArrayExtra("ItemRowIds");
		if (detailView != null) {
			long currentItemId = detailView.messageList.getSelectedItemId();
			if (itemRowIds != null && currentItemId == itemRowIds[0]) {
				detailView.reloadItem(itemRowIds[0]);
				detailView.updateItem(itemRowIds[0], true);
			}
		}
	}

	/**
	 * A server-side delete of one row removes its local server-message copy; -1 means the extra
	 * was missing.
	 */
	final void onItemDeleted(Intent intent) {
		long itemId = intent.getLongExtra("ItemRowId", -1);
		if (itemId != -1) {
			deleteLocal("_id=" + itemId, null);
		}
	}

	/**
	 * Shows the delete error and reloads the shown message when it matches the first id.
	 */
	final void onItemsDeleteFailed(Intent intent) {
		long[] itemRowIds = intent
				.getLongArrayExtra("ItemRowIds");
		long currentItemId = detailView.messageList.getSelectedItemId();
		int errorStatusCode = intent.getIntExtra("StatusCode", -1);
		Toast.makeText(
				this,
				ErrorMessages.getErrorMessage(this,
						1, errorStatusCode),
				Toast.LENGTH_SHORT).show();
		if (itemRowIds != null && currentItemId == itemRowIds[0]) {
			detailView.reloadItem(itemRowIds[0]);
		}
	}

	/**
	 * Returns false only when the folder name lookup fails, and then resets currentFolderRowId to
	 * -100. During a search the title shows the adapter's row count and the search text. Otherwise
	 * the count comes from FolderHelper.countSyncableItems, over every auto-sync mail folder for
	 * the all-mail box. The title is set through runOnUiThread, so this method can be called from
	 * any thread.
	 */
	private boolean openFolder(String debugOrigin) {
        boolean success = true;
		if (searchHelper != null && !searchHelper.isSearchIdle()) {
			setTitle(getString(R.string.search_result_title, listAdapter.getCount(), searchHelper.searchText));
		} else {
			final int visibleMessageCount;
			if (currentFolderRowId == ALLBOX_RID) {
				long[] boxIds = getSyncFolderIds();
				if (boxIds == null) {
					// Without folder ids the title is left alone, yet the call still counts as a
					// success.
					Log.w(TAG, "allBoxRids is null");
					return success;
				} else {
					visibleMessageCount = FolderHelper.countSyncableItems(this, boxIds);
				}
			} else {
				visibleMessageCount = FolderHelper.countSyncableItems(this, new long[]{ currentFolderRowId });
			}
			final String name = getFolderName();
			if (name == null) {
				success = false;
			    currentFolderRowId = -100;
			} else {
				runOnUiThread(new TitleUpdateRunnable(this, name, visibleMessageCount));
			}
		}
		return success;
	}

	/**
	 * Opens the message in Composer for editing with its original row id, under request code 3,
	 * which onActivityResult handles.
	 */
	private void editOutboxMessage(long itemId) {
		Intent intent = new Intent(this, Composer.class);
		intent.setAction(Composer.ACTION_EDIT_OUTBOX);
		intent.putExtra("item_rid", itemId);
		intent.putExtra("is_outbox_message", true);
		long oldItemId = MailContract.getOriginalRid(this, itemId);
		intent.putExtra("original_rid", oldItemId);
		startActivityForResult(intent, 3);
	}

	/**
	 * Returns null for ids of 0 or less, which includes the Long.MIN_VALUE "no row" sentinel. A
	 * reply_to that is null or empty falls back to from_message.
	 */
	private String getReplyAddress(long itemId) {
		String replyAddress = null;
		if (itemId > 0) {
			Uri uri = ContentUris.withAppendedId(Messages.messagesUri, itemId);
			Cursor cursor = getContentResolver().query(uri,
					new String[] { "from_message", "reply_to" },
					null, null, null);
			if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        replyAddress = cursor
                                .getString(cursor
                                        .getColumnIndexOrThrow("reply_to"));
                        // fall back to the sender if there is no reply-to address
                        if ((replyAddress == null) || (replyAddress != null && replyAddress.length() <= 0)) {
                            replyAddress = cursor
                                    .getString(cursor
                                            .getColumnIndexOrThrow("from_message"));
                        }
                    }
                } finally {
                    cursor.close();
                }
			}
		}

		return replyAddress;
	}

	/**
	 * Skips the switch when the requested mode is already on screen and the list is CLEAN, or when
	 * only detail mode is being re-entered. Because getDisplayedChild is 0 for both edit and
	 * search, those modes never match the check and are always rebuilt. Detail mode with an empty
	 * or missing cursor becomes list mode. The list adapter is set again after its row layout
	 * changes so existing rows use the new layout.
	 */
	void switchViewMode(int newViewMode, int editMode) {
		if (viewMode == newViewMode && viewSwitcher != null 
				&& viewSwitcher.getDisplayedChild() == viewMode
				&& (listView.listMode == CLEAN || (listView.listMode != CLEAN && newViewMode == DETAIL_MODE))) {
			Log.w(TAG, "same viewMode with no cursorDirty");
			if(viewSwitcher != null && viewMode == DETAIL_MODE) {
				if (detailView.isFullScreen()) {
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				viewSwitcher.requestFocus();
			}
			return;
		} else {
			int oldViewMode = viewMode;
			int currentPosition = getSelectedPosition();
			if (newViewMode == DETAIL_MODE
					&& (detailAdapter.getCursor() == null || detailAdapter.getCount() < 1)) {
				Log.w(TAG, "DetailView's cursor is invalid. change to listview...");
				newViewMode = LIST_MODE;
			}
			viewMode = newViewMode;
			openFolder("switchView()");
			if (oldViewMode != viewMode) {
				ErrorMessages.updateNotification(this, currentFolderRowId);
			}
			if (detailView.isFullScreen() && viewMode != DETAIL_MODE) {
				detailView.setFullScreen(false);
				detailView.fullScreenController.enabled = false;
			}
			switch (viewMode) {
			case LIST_MODE: {
				selection.hide();
				selection.selectedItems.clear();
				selection.hasSelection = false;
	
				listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
				listAdapter.setViewResource(R.layout.email_list_item);
				listView.setAdapter(listAdapter);
				searchHelper.setSearchBarVisible(false);
				searchHelper.reset();
	
				// Returning to the list requests a refresh in 400 ms, with progress only during
				// initial load. Coming from edit or search mode the list goes back to the top.
				listView.requestRefresh(400L, initialLoad, "switchView", false);
				int selectedPosition = (oldViewMode == EDIT_MODE ||
						oldViewMode == SEARCH_MODE) ? 0
						: currentPosition;
				listView.setSelectionPosition(selectedPosition);
				viewSwitcher.setDisplayedChild(LIST_MODE);
	
			}
				break;
	
			case DETAIL_MODE: {
				selection.hide();
				searchHelper.setSearchBarVisible(false);
				detailView.setPosition(currentPosition);
				viewSwitcher.setDisplayedChild(DETAIL_MODE);
				
			}
				break;
	
			// Edit mode switches to multiple choice with the checkbox row layout and refreshes so
			// the rows are rebuilt.
			case EDIT_MODE:
				selection.setMode(editMode);
				selection.show();
				listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				listAdapter.setViewResource(R.layout.email_edit_list_item);
				listView.setAdapter(listAdapter);
				listView.requestRefresh(400L, false, "switchView", false);
				listView.setSelectionPosition(0);
				break;
	
			case SEARCH_MODE: {
				selection.hide();
				listAdapter.setViewResource(R.layout.email_list_item);
				listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
				listView.setAdapter(listAdapter);
				searchHelper.setSearchBarVisible(true);
				listView.setSelectionPosition(currentPosition);
				viewSwitcher.setDisplayedChild(LIST_MODE);
	
			}
				break;
			}
		}
	}

	/**
	 * Returns the cursor of the list in list mode and of the detail list in the other modes, or
	 * null when no adapter is set.
	 */
	private Cursor getActiveCursor() {
		Cursor cursor = null;
		AdapterView<?> view = viewMode == LIST_MODE ? listView : detailView.messageList;

		if (view != null) {
			CursorAdapter adapter = (CursorAdapter) view.getAdapter();
			if (adapter != null) {
				cursor = adapter.getCursor();
			}
		}

		return cursor;
	}

	/**
	 * Returns ids of mail folders (folder_kind 2) with auto_sync on. A query with no matches gives
	 * an empty array; null comes only from a null cursor.
	 */
	private long[] getSyncFolderIds() {
		long[] syncFolderRecordIds = null;

		Cursor folders = this.getContentResolver().query(
			FolderUris.folders,
			new String[] { "_id" },
			"auto_sync=1 AND folder_kind=2", null, null);
		if (folders != null) {
            try {
                syncFolderRecordIds = new long[folders.getCount()];
                if (folders.moveToFirst()) {
                    int counter = 0;
                    do {
                        syncFolderRecordIds[counter++] = folders.getLong(0);
                    } while (folders.moveToNext());
                }
            } finally {
                folders.close();
            }
		}
		
		if (syncFolderRecordIds == null) {
			Log.w(TAG, "getAllSyncFolders() returns null");
		}

		return syncFolderRecordIds;
	}

	/**
	 * Joins the ids with commas and no trailing comma; for example [4, 9, 11] gives "4,9,11", an
	 * empty array gives "" and a null array gives null.
	 */
	final String getSyncFolderIdsString() {
		String folderChain = null;
		long[] syncFolderRecordIds = getSyncFolderIds();
		
		if (syncFolderRecordIds != null) {
			folderChain = new String();
	
			// Make Array of sync folder record ids to string
			for (int counter = 0; counter < syncFolderRecordIds.length; counter++) {
				folderChain = folderChain
						.concat(Long.toString(syncFolderRecordIds[counter]));
	
				if (counter != syncFolderRecordIds.length - 1) {
					folderChain = folderChain.concat(",");
				}
			}
		}

		return folderChain;
	}

	/**
	 * Request 1 is the move picker from startMoveFolder; its ids come back in the same bundle.
	 * Request 3 is the outbox edit from editOutboxMessage. Request 4 carries the SMIME_MSG_DELETE
	 * and SMIME_MSG_MOVE actions. Each move resets the saved view mode to list, so onResume does
	 * not reopen a message that has left the folder.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// reset the saved view mode to list mode
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("view_mode", LIST_MODE);
				editor.commit();

				if (intent != null) {
					long targetFolderRecordId = intent.getLongExtra(
							"FolderRowId", -1);
					Bundle bundle = intent
							.getBundleExtra("KEY_SHARED_DATA");
					if (bundle != null) {
						long[] itemRowIds = bundle
								.getLongArray("ItemRowIds");
						if (itemRowIds != null && itemRowIds.length > 0) {
							moveItems(itemRowIds, targetFolderRecordId);
						}
					}
				}
			}

			if (requestCode == 3) {
				if (viewMode == DETAIL_MODE) {
					// reset the saved view mode to list mode
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("view_mode", LIST_MODE);
					editor.commit();
				}
			}
			
			if (requestCode == 4 && intent != null && intent.getAction() != null ) {
				if ("SMIME_MSG_DELETE".equals(intent.getAction())) {
					deleteMessages("_id=" + intent.getLongExtra(
							"ItemRowId", -1), null);
				}
				else if ("SMIME_MSG_MOVE".equals(intent.getAction())) {
					// reset the saved view mode to list mode
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("view_mode", LIST_MODE);
					editor.commit();

					if (intent != null) {
						long targetFolderRecordId = intent.getLongExtra(
								"FolderRowId", -1);
						Bundle bundle = intent
								.getBundleExtra("KEY_SHARED_DATA");
						if (bundle != null) {
							long[] itemRowIds = bundle
									.getLongArray("ItemRowIds");
							if (itemRowIds != null && itemRowIds.length > 0) {
								moveItems(itemRowIds, targetFolderRecordId);
							}
						}
					}
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Goes straight to local search (type 0) when the protocol is below
	 * ProtocolVersion.ADVANCED_FEATURES or the folder type is not syncable, and returns true.
	 * Otherwise it opens the local/online choice dialog and returns false. Without an account it
	 * only logs and returns false.
	 */
	private boolean startSearch() {
		searchHelper.searchRequested = true;
		try {
			AccountProvider provider = AccountProvider.getInstance(this);

			final boolean canSearchOnline = provider.getProtocolVersion()
				.compareTo(ProtocolVersion.ADVANCED_FEATURES) >= 0;
			if (!canSearchOnline	|| !FolderHelper.isSyncableFolderType(currentFolderKind)) {
				searchHelper.setSearchType(0);
				switchViewMode(SEARCH_MODE, -1);
				return true;
			}
			// let the user choose between local and online search
			openDialog(6);
		} catch (AccountNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Long.MIN_VALUE means no row is selected, so nothing is resent.
	 */
	private void resendMessage(long itemRowId) {
		if (itemRowId != Long.MIN_VALUE) {
			SyncControllerService.startBackgroundTask(this, itemRowId);
		}
	}

	/**
	 * Flagging needs the advanced protocol features and is not offered in folder kinds 3, 4 and 6.
	 */
	private boolean canFlag() {
		return hasDownloadManager &&
				3 != currentFolderKind && 
				6 != currentFolderKind && 
				4 != currentFolderKind;
	}
	
	// modes: 1 loading, 2 refreshing, 3 searching, 4 canceling
	void showProgress(int mode) {
		// Modes 1 and 2 reuse the one sync dialog; dismissing before show restarts it with the new
		// message. The search dialog can't be dismissed by Back and offers a Cancel button
		// instead. Mode 4 also sets cancelRequested.
		if (mode == 1) {
			if (syncProgressDialog.isShowing()) {
				syncProgressDialog.dismiss();
			}
			syncProgressDialog.setMessage(this
					.getString(R.string.loading_messages));
			syncProgressDialog.show();
		} else if (mode == 2) {
			if (syncProgressDialog.isShowing()) {
				syncProgressDialog.dismiss();
			}
			syncProgressDialog.setMessage(this
					.getString(R.string.refreshing_messages));
			syncProgressDialog.show();
		} else if (mode == 3) {
			if (searchProgressDialog == null) {
				searchProgressDialog = new ProgressDialog(this);
				searchProgressDialog.setCancelable(false);
				searchProgressDialog.setMessage(this.getString(R.string.searching));
				searchProgressDialog.setButton(
					DialogInterface.BUTTON_NEGATIVE, 
					getResources().getString(android.R.string.cancel), 
					new DialogCancelListener(this));
				searchProgressDialog.setOnCancelListener(
					new SearchCancelListener(this));
			}
			if (searchProgressDialog.isShowing()) {
				searchProgressDialog.dismiss();
			}
			searchProgressDialog.show();
		} else if (mode == 4) {			
			if (null == cancelProgressDialog) {
				cancelProgressDialog = new ProgressDialog(this);
				cancelProgressDialog.setCancelable(true);
				cancelProgressDialog.setMessage(this.getString(R.string.canceling));
			}
			if (cancelProgressDialog.isShowing()) {
				cancelProgressDialog.dismiss();
			}
			cancelProgressDialog.show();
			cancelRequested = true;
		}
	}

	/**
	 * Mode 1 closes the shared sync dialog, which also covers mode 2. Modes other than 1, 3 and 4
	 * are ignored.
	 */
	void dismissProgress(int mode) {
		if (mode == 1) {
			if (syncProgressDialog != null && syncProgressDialog.isShowing()) {
				syncProgressDialog.dismiss();
			}
		} else if (mode == 3) {
			if (searchProgressDialog != null && searchProgressDialog.isShowing()) {
				searchProgressDialog.dismiss();
			}
		} else if (mode == 4) {
			if (cancelProgressDialog != null && cancelProgressDialog.isShowing()) {
				cancelProgressDialog.dismiss();
			}			
		} 
	}

	/**
	 * Uses the selected row's id, which is Long.MIN_VALUE when nothing is selected.
	 */
	void openDialog(int id) {
		showDialogFor(id, getSelectedItemId());
	}

	/**
	 * Dialogs 8 (filter) and 9 (categories) are their own popup classes; they are shown and the
	 * method returns early. Every other case builds an AlertDialog into dialog and shows it at the
	 * end.
	 */
	private void showDialogFor(int id, long itemId) {
		// dismiss potentially visible dialogs to make sure 
		// that old dialogs are not stacked upon new ones
		dismissDialogs();
		int currentFlagStatus;
		
		switch (id) {		
		case 10: // MDM has disabled mail sync
		    dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.mdm_popup_title))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(getString(R.string.mdm_mail_sync_disable_popup_msg))
                .setPositiveButton(android.R.string.ok, new MdmWarningConfirmListener(this))
                .setCancelable(true)
                .create();
            dialog.setOnCancelListener(new MdmMailSyncDisableCancelListener(this));
			break;
			
		case 0: // flag
			currentFlagStatus = getFlagStatus(itemId);
			// Labels follow the current flag: 0 offers set and complete, 1 offers set and clear, 2
			// offers complete and clear. Any other value is treated like 0.
			switch (currentFlagStatus) {
			case 0:
				flagLabels = new String[] { getString(R.string.flag_set), getString(R.string.flag_complete) };
				break;
			case 1:
				flagLabels = new String[] { getString(R.string.flag_set), getString(R.string.flag_clear) };
				break;
			case 2:
				flagLabels = new String[] { getString(R.string.flag_complete), getString(R.string.flag_clear) };
				break;
			default:
				flagLabels = new String[] { getString(R.string.flag_set), getString(R.string.flag_complete) };
				break;
			}

			dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.flag_dialog_title))
					.setItems(flagLabels, new FlagItemClickListener(this)).create();
			break;

		case 1: // mail sync is disabled
			dialog = new AlertDialog.Builder(this)
					.setTitle(android.R.string.dialog_alert_title)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.popup_enter_mailview_with_disabled_sync)
					.setPositiveButton(android.R.string.ok, new FetchLogTag(this)).setCancelable(true)
					.setNegativeButton(android.R.string.cancel, new EnableSyncNegativeListener(this)).create();

			dialog.setOnCancelListener(new EnableSyncCancelListener(this));
			break;

		case 3: // delete one message
			dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(
					R.string.menu_delete).setPositiveButton(android.R.string.ok,
					new DeleteItemClickListener(this, itemId)).setNegativeButton(android.R.string.cancel, null).create();
			// Folder kind 4 gets the permanent-delete text; otherwise the text appears only when
			// ask_delete is on, the other case in which deleteItem opens this dialog.
			if (this.currentFolderKind == 4) {
				dialog.setMessage(getResources().getString(R.string.forever_delete_message));
			} else if (prefs.getBoolean("ask_delete", true)) {
				dialog.setMessage(getResources().getString(R.string.message_will_be_deleted));
			}
			break;

		case 4: // delete selected messages
			dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(
					R.string.menu_delete).setPositiveButton(android.R.string.ok,
					new DeleteSelectionClickListener(this)).setNegativeButton(android.R.string.cancel, null).create();
			// Same rule as single delete, with plural text when more than one message is selected.
			if (this.currentFolderKind == 4) {
				if (selection.selectedItems.size() > 1) {
					dialog.setMessage(getResources().getString(R.string.forever_delete_messages));
				} else {
					dialog.setMessage(getResources().getString(R.string.forever_delete_message));
				}
			} else if (prefs.getBoolean("ask_delete", true)) {
				if (selection.selectedItems.size() > 1) {
					dialog.setMessage(getResources().getString(R.string.messages_will_be_deleted));
				} else {
					dialog.setMessage(getResources().getString(R.string.message_will_be_deleted));
				}
			}
			break;

		case 5: // invalid search input
			dialog = new AlertDialog.Builder(this).setIcon(
					android.R.drawable.ic_dialog_alert).setTitle(
					R.string.search_input_fault_title).setMessage(
					R.string.search_input_fault_message).setPositiveButton(
					android.R.string.ok, null).create();
			break;

		case 6: // search type
			dialog = new AlertDialog.Builder(this).setTitle(R.string.search_selection).setItems(
					new String[] { getString(R.string.local_search),
							getString(R.string.online_search) },
					new SearchTypeClickListener(this)).create();
			break;

		case 7: // sorting
			final String[] searchChoiceDialog = { getString(R.string.date),
					getString(R.string.from_label), getString(R.string.what_label),
					getString(R.string.priority_label) };

			// The checkbox starts from the saved-sort preference, and SortConfirmListener receives
			// the box so it can read the user's choice on OK.
			boolean isSortSave = prefs.getBoolean("preference_mail_sort_flag_save", false);

			View sortingSelectView = LayoutInflater.from(this).inflate(
					R.layout.sorting_select_view, null);

			CheckBox checkBox = (CheckBox) sortingSelectView.findViewById(R.id.sort_save_option);
			checkBox.setText(R.string.sort_save_option);
			checkBox.setChecked(isSortSave);

			pendingSortIndex = sortOrder;
            
            dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.mail_sort)).setSingleChoiceItems(
					searchChoiceDialog, sortOrder,
					new SortChoiceListener(this)).setView(sortingSelectView).setPositiveButton(
					android.R.string.ok, new SortConfirmListener(this, checkBox)).setNegativeButton(
					android.R.string.cancel, null).create();
			break;

		case 8: // filter
			listPopup = new FilterDialog(this, 0, searchQuery, sortSelection);
			listPopup.setListener(new MailboxSelectionHandler(this));
			listPopup.show();
			
			return;
		
		case 9: // categories
            sortPopup = new CategoryPickerDialog(this, 1, getSelectedItemId(), null, true);
            sortPopup.setListener(new MailSyncProgressListener(this));
            sortPopup.show();

			return;
			
		default:
			break;
		}

		dialog.show();
	}

	
	/**
	 * Clears any open dialog first, then shows the search error text for the given status code.
	 */
	void showSearchFailure(int errorStatusCode) {
		// dismiss potentially visible dialogs to make sure 
		// that old dialogs are not stacked upon new ones
		dismissDialogs();

		dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(
				R.string.search_fail).setMessage(
				ErrorMessages.getErrorMessage(this, 7,
								errorStatusCode)).setPositiveButton(android.R.string.ok,
				new SearchFailureConfirmListener(this)).create();

		dialog.show();
	}

	/**
	 * Each dialog is dismissed and its field cleared only while it is showing.
	 */
	private void dismissDialogs(){
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}
		if (listPopup != null) {
			if (listPopup.isShowing()) {
				listPopup.dismiss();
				listPopup = null;
			}
		}
		if (sortPopup != null) {
			if (sortPopup.isShowing()) {
				sortPopup.dismiss();
				sortPopup = null;
			}
		}		
	}
	
	/**
	 * The all-mail box offers delete and mark read; folder kinds 6 and 3 offer only delete; other
	 * folders add move. The same array goes to EditMenuClickListener so it receives the exact list
	 * that was shown.
	 */
	private void showEditMenu() {
		dismissEditMenu();
		
		CharSequence[] items1 = { getString(R.string.menu_delete),getString(R.string.menu_move), getString(R.string.menu_mark_read)};
		CharSequence[] items2 = { getString(R.string.menu_delete),getString(R.string.menu_mark_read)};
		CharSequence[] items3 = { getString(R.string.menu_delete)};
		CharSequence[] items = null;
		
		if(currentFolderRowId != ALLBOX_RID) {
			if(6 == currentFolderKind || 3 == currentFolderKind) {
				items = items3;
			} else {
				items = items1;
			}
		} else {
			items = items2;
		}
		
		editDialog = new AlertDialog.Builder(this).setItems(items,
				new EditMenuClickListener(this, items)).setTitle(getString(R.string.menu_edit)).create();
		
		editDialog.show();
	}
	
	private void dismissEditMenu() {
		if(editDialog != null) {
			if(editDialog.isShowing()) {
				editDialog.dismiss();
				editDialog = null;
			}
		}
	}

	/**
	 * Does nothing before the loader exists. The read_sync_on_server preference chooses between
	 * SyncControllerService.markItemsRead and markItemsUnread; the list is then requeried, the
	 * title updated, and the widget notified.
	 */
	@Override
	public void setMessageRead(long itemId, boolean isRead) {
		if (loader != null) {
			if (prefs.getBoolean("read_sync_on_server", false)) {
				SyncControllerService.markItemsRead(getApplicationContext(), new long[] { itemId }, isRead);
			} else {
				SyncControllerService.markItemsUnread(getApplicationContext(), new long[] { itemId }, isRead);
			}
			loader.requery();
			if (viewMode == MainView.DETAIL_MODE) {
				detailView.scheduleRefresh(500);
			}
			openFolder("messageTempMarkRead()");

			// Send an intent to make the widget refresh after reading a mail.
			Intent update_intent = new Intent();
			update_intent.setAction("com.dorrezo.hermes.intent.action.APPWIDGET_UPDATE");
			sendBroadcast(update_intent);
		}
	}

	/**
	 * Gives MailDetailView the current folder kind and the download manager flag by reading them
	 * live from the activity.
	 */
	class DetailView extends MailDetailView {
		final MainView mainView;
		public DetailView(MainView mainView, MainView context) {
			super(context, false);
			this.mainView = mainView;
		}
		@Override
		public int getFolderType() {
			return mainView.currentFolderKind;
		}
		@Override
		public boolean hasDownloadManager() {
			return mainView.hasDownloadManager;
		}
	}
	/**
	 * Acts as its own click, selection and long-click listener so selectedPosition follows the
	 * user; the activity reads that position through getSelectionPosition.
	 */
	class MailListView extends ListView implements
			AdapterView.OnItemClickListener,
			AdapterView.OnItemLongClickListener,
			AdapterView.OnItemSelectedListener {
		
		final MainView mainView;
		/**
		 * One of CLEAN, INITIAL or DIRTY; requestRefresh reads it and sets it back to CLEAN.
		 */
		int listMode;
		/**
		 * Clamped to the row count on every read and write, so after rows disappear it points at
		 * the last row, or at -1 for an empty list.
		 */
		private int selectedPosition;
		String folderName;

		public MailListView(MainView mainView, Context context) {
			super(context);
			this.mainView = mainView;
			setOnItemClickListener(this);
			setOnItemSelectedListener(this);
			setOnItemLongClickListener(this);
			setSelected(true);
			listMode = MainView.CLEAN;
			selectedPosition = 0;
			folderName = null;
		}

		/*
		 * default: CLEAN initial: reload data for current folder from data
		 * source (server) dirty: review loaded folder data (check for changes #
		 * local vs. remote) initial: reload data from scratch
		 */
		public void setReloadMode(boolean reloadData) {
			// true asks for a reload from scratch (INITIAL); false asks for a check of the loaded
			// rows (DIRTY).
			if (reloadData) {
				listMode = MainView.INITIAL;
			} else {
				listMode = MainView.DIRTY;
			}
		}

		public void setFolderName(String name) {
			folderName = name;
		}

		/**
		 * Clamps to the last row; for example, position 5 in a 3-row list becomes 2, and any
		 * position in an empty list becomes -1.
		 */
		public void setSelectionPosition(int pos) {
			selectedPosition = Math.min(pos, getCount() - 1);
			setSelection(selectedPosition);
		}

		public int getSelectionPosition() {
			selectedPosition = Math.min(selectedPosition, getCount() - 1);
			return selectedPosition;
		}

		/**
		 * -1 is normalized to the all-mail box (-100), and asking for the current folder changes
		 * nothing. A real folder becomes previousFolderRowId. Entering the search folder keeps the
		 * folder being left as previous, unless that folder was the search folder itself. Folder
		 * kind is read from folder_type and is left unchanged if the row is missing.
		 */
		public void setCurrentFolder(long folderRecordId) {
			if (folderRecordId == -1) {
				folderRecordId = -100;
			}

			if (folderRecordId != currentFolderRowId) {
				listMode = MainView.INITIAL;

				// keep a history of the previous folder...
				final long inboxId = getInboxId();
				if (inboxId != folderRecordId && inboxId != -1) {
					previousFolderRowId = folderRecordId;
				} else if (currentFolderRowId != inboxId) {
					previousFolderRowId = currentFolderRowId;
				}
				
				currentFolderRowId = folderRecordId;

				if (folderRecordId != -100) {
					Cursor folders = mainView.getContentResolver().query(FolderUris.folders,
							new String[] { "folder_type", "display_name" },
							"_id=" + folderRecordId, null, null);
					if (folders != null) {
                        try {
                            if (folders.moveToFirst()) {
                                mainView.currentFolderKind = folders.getInt(0);
                            }
                        } finally {
                            folders.close();
                        }
					}
				} else {
					mainView.currentFolderKind =  -100;
				}

			} else {
				Log.w(TAG, "setCurrentFolder discarded - same folder requested - " + folderRecordId);
			}
		}

		/**
		 * A CLEAN list with a cursor returns at once, so refreshes only run after a mode change.
		 * INITIAL clears both adapters outside search mode. Progress mode 1 is shown for INITIAL
		 * and 2 for DIRTY. The state is set to CLEAN before posting, so repeated calls before the
		 * job runs return early. A pending query message is removed, and the job is posted with
		 * the given delay.
		 */
		public void requestRefresh(long delay, boolean showProgress, String debugOrigin, boolean forceReload) {
			boolean progressNeeded = showProgress;
			if (listMode == MainView.CLEAN) {
				Cursor cursor = listAdapter.getCursor();
				if (cursor != null) {
					return;
				} else {
					// nothing loaded yet
					progressNeeded = true;
				}
			}

			if (listMode == MainView.INITIAL && viewMode != SEARCH_MODE) {
				listAdapter.changeCursor(null);
				detailAdapter.changeCursor(null);
				progressNeeded = true;
			}
			
			if (progressNeeded) {
				if (listMode == MainView.INITIAL) {
					mainView.showProgress(1);
				} else if( listMode == MainView.DIRTY) {
					mainView.showProgress(2);
				}
			}
			
			listMode = MainView.CLEAN;

			final ListRefreshJob refreshJob = new ListRefreshJob(this, forceReload);
			mainView.refreshHandler.removeMessages(1);
			mainView.handler.removeCallbacks(refreshJob);
			if (delay > 0) {
				mainView.handler.postDelayed(refreshJob,
					delay);
			} else {
				mainView.handler.post(refreshJob);
			}
		}

		/**
		 * In normal mode a click opens the message, except in folder kind 3, where it opens the
		 * message for editing. In multiple-choice mode the selection list follows the row's
		 * checked state and the edit bar gets the new count.
		 */
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			selectedPosition = position;
			int choiceMode = mainView.listView.getChoiceMode();
			if (choiceMode == ListView.CHOICE_MODE_NONE) {
				if (3 == mainView.currentFolderKind) {
					mainView.editOutboxMessage(id);
				} else {
					mainView.switchViewMode(DETAIL_MODE, -1);
				}
			} else if (choiceMode == ListView.CHOICE_MODE_MULTIPLE) {
				// Boxing the id to Long makes remove pick remove(Object) rather than remove(int
				// index), which would remove by position.
				Long rid = id;

				if (!mainView.listView.isItemChecked(position)) {
					if (mainView.selection.selectedItems.contains(rid)) {
						mainView.selection.selectedItems.remove(rid);
					}
				} else {
					if (!mainView.selection.selectedItems.contains(rid)) {
						mainView.selection.selectedItems.add(rid);
					}
				}

				int currentCount = mainView.selection.selectedItems.size();

				mainView.selection.updateSelectionState(currentCount);
			}
		}

		@Override
		public void onItemSelected(AdapterView parent, View view, int position,long id) {
			selectedPosition = position;
		}

		@Override
		public void onNothingSelected(AdapterView parent) {
		}

		/**
		 * Returning false lets the context menu open. Storing the position first is what
		 * onCreateContextMenu's assert relies on.
		 */
		@Override
		public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
			selectedPosition = position;
			return false;
		}
	}	
}
