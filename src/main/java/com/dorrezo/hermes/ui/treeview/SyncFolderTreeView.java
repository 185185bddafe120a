/*
 * Screen for choosing which mail folders sync automatically and which are starred. onCreate builds
 * the folder query and loads nodes, then sets up the list with sync row layouts, its own binder
 * and listener, and an icon list indexed by getFolderIconRes. Toggles flip node flags through the
 * list view and write them to the folder provider; a sync toggle also records that a sync is
 * needed.
 */
package com.dorrezo.hermes.ui.treeview;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.FolderHelper;

import java.util.ArrayList;
import java.util.Vector;

public class SyncFolderTreeView extends FolderTreeUI {
	
	public static final String TAG = SyncFolderTreeView.class.getName();

	/**
	 * The constructor creates these, so they exist before onCreate hands them to the list.
	 */
	public SyncFolderTreeView() {
		
		this.itemBinder = new SyncFolderViewBinder(this);
		this.itemClickListener = new SyncFolderClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.sync_folders);
		setContentView(R.layout.foldertree_multi_list);

		// initialize the members inherited from the parent class
		projection = new String[] { "_id", "display_name",
				"folder_type", "unread_count",
				"auto_sync", "star_mark" };
		
		selection = getIntent().getStringExtra("FILTER_CLAUSE");
		if (TextUtils.isEmpty(selection)) {
			selection = "folder_id <> ?";
		}else {
			// The incoming filter is wrapped in parentheses, so an OR inside it cannot bypass the
			// added folder_id condition.
			selection = "(" + selection + ") AND folder_id <> ?";
		}
		
		sortOrder = "display_name COLLATE NOCASE ASC";
		listView = (FolderListView) findViewById(android.R.id.list);

		loadNodes();

		// With no nodes, the list is never initialized and only a log line is written.
		if (nodes.isEmpty())
			Log.v(TAG, "empty data");
		else {
			
			listView.initialize(this, nodes, "com.dorrezo.hermes", R.layout.foldertree_sync_item,
					R.layout.foldertree_sync_sub_item);
			listView.setItemClickListener(itemClickListener);
			listView.setItemViewBinder(itemBinder);
			
			// The order matters because getFolderIconRes returns positions in this list; for
			// example, 9 is the synced inbox icon.
			iconIds = new ArrayList<Integer>();
			iconIds.add(R.drawable.ic_list_mail_folder);
			iconIds.add(R.drawable.ic_list_mail_all_synced);
			iconIds.add(R.drawable.ic_list_mail_inbox);
			iconIds.add(R.drawable.ic_list_mail_sent_items);
			iconIds.add(R.drawable.ic_list_mail_outbox);
			iconIds.add(R.drawable.ic_list_mail_drafts);
			iconIds.add(R.drawable.ic_list_mail_folder);
			iconIds.add(R.drawable.ic_list_mail_deleted_items);
			iconIds.add(R.drawable.ic_list_mail_folder_synced);
			iconIds.add(R.drawable.ic_list_mail_inbox_synced);
			iconIds.add(R.drawable.ic_list_mail_outbox_synced);

			listView.setFolderIcons(this, iconIds);
		}
	}
	
	public void toggleStarMark(int position) {
		FolderNode node = (FolderNode) listView.getNode(position);
		boolean starMark = listView.isStarred(position);
		
		// The flag is flipped first, so node.starred below already holds the new value written to
		// the row.
		listView.setStarred(position, !starMark);
		
		ContentValues cv = new ContentValues();
		cv.put("star_mark", node.starred);
		getContentResolver().update(
				ContentUris.withAppendedId(FolderHelper.CONTENT_URI, node.rowId), cv,
				null, null);
	}

	public void toggleSync(int position) {
		FolderNode node = (FolderNode) listView.getNode(position);
		
		// Type 4 rows ignore the tap; other non-syncable types still refresh the list.
		if(node.folderType != 4) {
			if(FolderHelper.isSyncableFolderType(node.folderType)) {
				boolean checked = listView.isChecked(position);
				
				// Both flags are set from the old checked value, so they end up equal; for
				// example, an unchecked folder becomes checked and starred, and auto_sync is
				// written as 1.
				listView.setChecked(position, !checked);
				listView.setStarred(position, !checked);
				
				FolderHelper.setAutoSync(getContentResolver(), node.rowId, node.checked ? 1:0);
				
				SharedPreferences pref = getSharedPreferences("is_sync_need", 0);
				boolean isSyncNeed = pref.getBoolean("is_sync_need", false);
				
				// The flag is only ever set to true here, and the write is skipped when it is
				// already set.
				if(!isSyncNeed) {
					SharedPreferences.Editor edit = pref.edit();
					edit.putBoolean("is_sync_need", true);
					edit.commit();
				}
			}
			
			listView.refresh();
		}
	}

	@Override
	public void onDataLoaded(Vector result) {
		
	}

	// Returns an index into the icon list built in onCreate
	@Override
	public int getFolderIconRes(FolderNode node) {
		int folderType = node.folderType;
		int iconIndex = 0;
		
		// A checked type 2 or 5 gives 9 or 10. Types 2 to 6 otherwise get fixed icons, any other
		// checked type gets 8, and the rest get 0.
		if (folderType == 2 && node.checked)
			iconIndex = 9;
		else if (folderType == 5 && node.checked)
			iconIndex = 10;
		else if (folderType == 2)
			iconIndex = 2;
		else if (folderType == 3)
			iconIndex = 5;
		else if (folderType == 4)
			iconIndex = 7;
		else if (folderType == 5)
			iconIndex = 3;
		else if (folderType == 6)
			iconIndex = 4;
		else if (node.checked)
			iconIndex = 8;
		
		return iconIndex;
	}
	
	@Override
	public boolean isItemSelectable(int position) {
		return false;
	}

	@Override
	public void onFolderBound(FolderNode node) {
		
	}

	@Override
	public void reloadAdapter() {
		listView.reload(this, nodes);
	}
	
	private ItemViewBinder itemBinder = null;
	private ItemClickListener itemClickListener = null;
}
