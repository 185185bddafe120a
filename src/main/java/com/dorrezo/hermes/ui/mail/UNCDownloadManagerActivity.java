/*
 * Lists UNC download records from UncManager.uncManagerUri in an expandable list and lets the user
 * download, open, expand or delete them. onCreate wires the adapter and executes loadTask;
 * onResume registers a receiver for the four DOWN_UNC actions and re-queries, and onPause
 * unregisters it. A group click starts a download for status 3 or opens the file for status 2.
 * Opening either fires a viewer intent directly or, when secure storage is encrypted and
 * supported, passes an ActionInfo to AttachmentOpenTask2. Downloads are requested by starting a
 * service with the path, ids and stored credentials.
 */
package com.dorrezo.hermes.ui.mail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.CipherUtil;
import com.dorrezo.hermes.engine.HermesUtils;
import com.dorrezo.hermes.engine.provision.SecureStorage;
import com.dorrezo.hermes.util.UncManager;
import com.dorrezo.hermes.ui.common.LockActivity;
import com.dorrezo.hermes.ui.contacts.VCardViewActivity;

import java.io.File;

public class UNCDownloadManagerActivity extends LockActivity implements View.OnClickListener, ExpandableListView.OnGroupClickListener {
	private static final String TAG = UNCDownloadManagerActivity.class.getSimpleName();
	
	ExpandableListView listView;
	DownloadManagerAdapter adapter;
	/**
	 * Group position of the item last passed to downloadOrConfirm from a group click.
	 */
	int pendingGroup;
	private Cursor cursor;
	private DownloadListObserver cursorObserver;
	SharedPreferences preferences;
	
	/**
	 * Static, so it is shared across instances; each onCreate replaces it with a new
	 * non-cancelable dialog.
	 */
	static ProgressDialog progressDialog;
	
	static final String[] projection = new String[] {
		"_id",
		"unc_mail_item_id",
		"unc_displayname",
		"unc_origianl_path",
		"unc_local_path",
		"unc_content_type",
		"unc_file_size",
		"unc_local_time",
		"unc_server_create_time",
		"unc_server_modify_time",
		"unc_download_status",
		"unc_download_fail_code"
	};
	
	/**
	 * Created with the activity, registered in onResume and unregistered in onPause, so it only
	 * receives the DOWN_UNC broadcasts between those calls.
	 */
	private BroadcastReceiver receiver = new UncDownloadReceiver( this );
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.unc_download_manager_activity);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		listView = (ExpandableListView)findViewById(R.id.unc_list);
		// The adapter starts with no cursor; rows arrive when onResume calls refreshCursor.
		adapter = new DownloadManagerAdapter(this, this, null);
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);
		listView.setOnGroupClickListener(this);

		LinearLayout v = (LinearLayout)findViewById(R.id.empty_list);
		if (v != null)
			listView.setEmptyView(v);
		
		cursorObserver = new DownloadListObserver(this);
		
		loadTask.execute( new ContentResolver[] { getContentResolver() } );		
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.attachment_decrypt));
		progressDialog.setCancelable(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dorrezo.hermes.intent.action.DOWN_UNC_STARTED");
		filter.addAction("com.dorrezo.hermes.intent.action.DOWN_UNC_DONE");
		filter.addAction("com.dorrezo.hermes.intent.action.DOWN_UNC_ACCESS_DENIED");
		filter.addAction("com.dorrezo.hermes.intent.action.DOWN_UNC_FAILED");
		this.registerReceiver(receiver, filter);
		
		refreshCursor();
	}

	@Override
	protected void onPause() {
		super.onPause();
	
		if (receiver != null)
			unregisterReceiver(receiver);
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		
		// Only the observer is detached here; the cursor itself comes from managedQuery, which
		// leaves it to the activity to manage.
		if (cursor != null) {
			cursor.unregisterDataSetObserver(cursorObserver);	
		}
	}

	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Status 3 requests a download and status 2 opens the file; any other status, or a null
		// item, does nothing. Returning true consumes the click, so tapping a group never expands
		// it; expanding goes only through the unc_expand button.
		final DownloadItem item = adapter.readItem(groupPosition);
		
		if (item != null) {
			if (item.downloadStatus == 3) {
				pendingGroup = groupPosition;
				downloadOrConfirm( item );
			} else if (item.downloadStatus == 2) {
				openItem(item);
			}
		}
		
		return true;
	}
	
	@Override
	public void onClick(View v) {
		if (v == null)
			return;
		
		// Views routed here must carry their group position as an Integer tag.
		int groupPosition = (Integer)v.getTag();
		
		switch (v.getId()) {
			case R.id.unc_expand:
				// The adapter's expanded flag and the list's group state are toggled together,
				// keyed by the same position.
				if ( listView.isGroupExpanded(groupPosition) ) {
					adapter.setExpanded(groupPosition, false);
					listView.collapseGroup(groupPosition);
				} else {
					adapter.setExpanded(groupPosition, true);
					listView.expandGroup(groupPosition);
				}
				break;
			case R.id.unc_detail_delete:
				// confirm alert first
			{
			    // Deleting needs confirmation: OK hands the group position to
			    // UncDownloadActionListener, and cancel only closes the dialog.
			    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setMessage(R.string.unc_manager_delete_message);
			    builder.setPositiveButton(android.R.string.ok, new UncDownloadActionListener(this, groupPosition) );
			    builder.setNegativeButton(android.R.string.cancel, null);
			    builder.show();
			}
				break;
		}
	}

	
	/**
	 * re-query the items and refreshes the list
	 */
	final void refreshCursor() {
		Log.v(UNCDownloadManagerActivity.TAG, "refreshCursor");
		if (adapter == null)
			return;
		
		// The old cursor is unmanaged, detached from the observer and closed before the new query,
		// so only one cursor is observed at a time.
		if (cursor != null) {
			stopManagingCursor(cursor);
			cursor.unregisterDataSetObserver(cursorObserver);
			cursor.close();
		}
		
		// Sorted by _id descending, so the newest records come first.
		cursor = managedQuery( UncManager.uncManagerUri, projection, null, null, "_id COLLATE LOCALIZED DESC");
		if (cursor != null)
			adapter.swapCursor(cursor);
		
		if (cursor != null)
			cursor.registerDataSetObserver(cursorObserver);
	}

	private void openItem(DownloadItem item)
	{
		if (item == null)
			return;
	
		// A path that is empty or missing shows a toast. With
		// syncExcludeAttachments on, the file first goes through a background task, and
		// DownloadCompleteCallback opens it with the URI that task reports.
		if (TextUtils.isEmpty (item.localPath) ||  !new File(item.localPath).exists()) {
			Toast.makeText(this, R.string.could_not_open_file, Toast.LENGTH_SHORT).show();
		}
		else if (!HermesUtils.syncExcludeAttachments(this)){
			// opening without params
			openItemWithUri (item, null);
		} else {
			HermesUtils.startBackgroundTask(this, item.localPath, new DownloadCompleteCallback(this, item), null);
		}
	}
	
	/**
	 * Open a downloaded item.
	 */
	final void openItemWithUri(DownloadItem item, Uri mediaScanUri) {
		if (item == null)
			return;

		// AttachmentOpenTask2 is used only when secure storage is encrypted and the SDK is
		// supported; otherwise viewers are started directly.
		AttachmentOpenTask2 openTask = null;
		
		if (SecureStorage.isStorageEncrypted() && SecureStorage.isSdkSupported()) {
			openTask = new AttachmentOpenTask2(this);
		}
		
		try {
			// A scan URI whose MIME type resolves takes precedence; an empty type, or any
			// exception while using it, falls through to viewing the file path.
			if (mediaScanUri != null){
				try{
					String mimeType = getContentResolver().getType(mediaScanUri);
					if (!TextUtils.isEmpty(mimeType)) {
						Intent viewIntent = new Intent(android.content.Intent.ACTION_VIEW);
						
						viewIntent.setData(mediaScanUri);
						
						if (openTask != null) {
							launchViewer(openTask, viewIntent, 0, mimeType, null, item.localPath );
						} else {
							startActivity(viewIntent);
						}
						return;
					}
				}
				catch(Exception e) {
					Log.e(UNCDownloadManagerActivity.TAG, "mediaScan : " + e.getMessage());
				}
			}
			
			String mimeType = item.contentType;

			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(new File(item.localPath));
			
			if (TextUtils.isEmpty(mimeType))
				mimeType = "*/*";
						
			if (mimeType.equalsIgnoreCase("text/x-vcard")) {
				Intent vcardView = new Intent(this, VCardViewActivity.class);
				vcardView.putExtra("file_name", item.localPath);
				startActivity(vcardView);
			} else {
				intent.setDataAndType(uri, mimeType);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				if (openTask != null) {
					launchViewer(openTask, intent, 2, mimeType, uri, null);
				} else {
					if (mimeType != null && !"*/*".equals(mimeType))
						startActivity(intent);
					else
						startActivity(Intent.createChooser(intent, null));
				}
			}
		} catch (ActivityNotFoundException e) {
			// Retries once on the same file URI, through a chooser or through the open task with
			// flag 2; a second ActivityNotFoundException is not caught here.
			Log.w(TAG, "Activity is not found!! Retry");
			String mimeType = item.contentType;
			
			Uri uri = Uri.fromFile(new File(item.localPath));
			Intent openInSystemViewerIntent = new Intent(android.content.Intent.ACTION_VIEW);
			openInSystemViewerIntent.setDataAndType(uri, ((mimeType != null) ? mimeType : "*/*"));
			openInSystemViewerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			
			if (openTask != null)
				launchViewer(openTask, openInSystemViewerIntent, 2, mimeType, uri, null);
			else
				startActivity(Intent.createChooser(openInSystemViewerIntent, null));
		}
	}
	
	/**
	 * uri and filePath are set only when given: the scan-URI path passes a file path with flag 0,
	 * and the file-URI paths pass a URI with flag 2.
	 */
	private static void launchViewer(AttachmentOpenTask2 openTask, Intent intent, int flag, String mimeType, Uri contentUri, String secureFilePath) {
		if (openTask != null) {
			ActionInfo info = new ActionInfo();
			info.intent = intent;
			info.flags = flag;
			if (contentUri != null)
				info.uri = contentUri;
			if (secureFilePath != null)
				info.filePath = secureFilePath;
			info.mimeType = mimeType;
			
			openTask.execute(new ActionInfo[] { info });
		}
	}
	
	void deleteItem(int groupPosition) {
		DownloadItem item = adapter.readItem(groupPosition);
		
		if (item != null) {
			// The provider row goes first; only when a row was deleted is the local file of a
			// finished item (status 2) removed, its expanded state cleared and the list
			// re-queried.
			int n = getContentResolver().delete(UncManager.uncManagerUri, "_id=" + item.id, null);
			
			if (n > 0) {
				if (item.downloadStatus == 2) {
					// the file may exist already
					if (!TextUtils.isEmpty(item.localPath)) {
						File file = new File(item.localPath);
						if (file.exists()) {
							file.delete();
						}
					}
				}
				adapter.clearExpandedState(item.id);
				refreshCursor();
			}
		}
	}
	
	private void downloadOrConfirm(DownloadItem item) {
		if (item == null)
			return;
		
		// failCode 5 shows UncUserInfoDialog instead of starting the download.
		if (item.failCode == 5) {
			new UncUserInfoDialog(this, this).show();
		} else {
			startDownload(item);
		}
	}
	
	final void startDownload(DownloadItem item) {
		// Sends nothing for a null item, an empty original path or a negative mailItemId.
		if (item == null || TextUtils.isEmpty(item.originalPath) || item.mailItemId < 0)
			return;
		
		Intent intent = new Intent("com.dorrezo.hermes.intent.action.DOWNLOAD_UNC");
		// setPackage restricts delivery to components in this app's package.
		intent.setPackage(getPackageName());
		intent.putExtra("DownloadUncPath", item.originalPath);
		intent.putExtra("DownloadUncMailID", item.mailItemId);
		intent.putExtra("DownloadUncItemID", item.id);
		
		// Stored credentials are attached only when non-empty. The password is stored encrypted
		// and is passed on decrypted.
		String preferenceUserName = preferences.getString("pref_unc_user_id", null);
		String preferencePassword = preferences.getString("pref_unc_user_password", null);

		if (!TextUtils.isEmpty(preferenceUserName))
			intent.putExtra("DownloadUncUserName", preferenceUserName);
		if (!TextUtils.isEmpty(preferencePassword))
			intent.putExtra("DownloadUncPassword", CipherUtil.decrypt(preferencePassword));
		
		startService(intent);
	}
	
	
	/**
	 * Returns null instead of propagating any exception from readItem.
	 */
	DownloadItem getItem(int groupPosition) {
		DownloadItem item = null;
		
		try {
			item = adapter.readItem(groupPosition);
		} catch (Exception ex) {
		}
		
		return item;
	}
	
	/**
	 * Initialized at construction, so it exists before onCreate executes it; an AsyncTask can run
	 * only once.
	 */
	private AsyncTask loadTask = new UncMissingFilesTask(this);
}
