package com.dorrezo.hermes.ui.treeview;

import android.os.Bundle;
import android.text.TextUtils;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.util.FolderUris;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Common part of the move and change folder tabs: the mail folders of FILTER_CLAUSE as a tree, or
 * the starred ones as a flat list, with unread counts and stars.
 */
abstract class FolderPickerView extends FolderTreeUI {

	private final boolean favorites;

	FolderPickerView(boolean favorites) {
		this.favorites = favorites;
	}

	abstract ItemViewBinder createViewBinder();

	abstract ItemClickListener createClickListener();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foldertree_multi_list);

		projection = new String[] { "_id", "display_name",
				"folder_type", "unread_count",
				"auto_sync", "star_mark" };
		selection = getIntent().getStringExtra("FILTER_CLAUSE");
		if (TextUtils.isEmpty(selection)) {
			selection = "folder_id <> ?";
		} else {
			selection = "(" + selection + ") AND folder_id <> ?";
		}
		sortOrder = "display_name COLLATE NOCASE ASC";
		if (favorites) {
			contentUri = FolderUris.favoriteFolders;
		}
		listView = (FolderListView) findViewById(android.R.id.list);
		listView.flatMode = favorites;

		loadNodes();

		if (!nodes.isEmpty()) {
			listView.initialize(this, nodes, "com.dorrezo.hermes", R.layout.foldertree_sync_item,
					R.layout.foldertree_sub_item);
			listView.setItemClickListener(createClickListener());
			listView.setItemViewBinder(createViewBinder());

			// Same order as in SyncFolderTreeView; getFolderIconRes returns positions in it.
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

	@Override
	public void onDataLoaded(Vector result) {
	}

	@Override
	public int getFolderIconRes(FolderNode node) {
		int folderType = node.folderType;
		if (folderType == 2)
			return node.checked ? 9 : 2;
		if (folderType == 5)
			return node.checked ? 10 : 3;
		if (folderType == 3)
			return 5;
		if (folderType == 4)
			return 7;
		if (folderType == 6)
			return 4;
		return node.checked ? 8 : 0;
	}

	@Override
	public boolean isItemSelectable(int position) {
		return true;
	}

	@Override
	public void onFolderBound(FolderNode node) {
	}

	@Override
	public void reloadAdapter() {
		listView.reload(this, nodes);
	}
}
