package com.dorrezo.hermes.ui.treeview;

import android.database.Cursor;
import android.net.Uri;

import com.dorrezo.hermes.ui.common.LockActivity;
import com.dorrezo.hermes.util.FolderUris;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Base of the mail folder tree screens. Subclasses set the projection, a selection ending in
 * "folder_id <> ?" and the sort order, then call loadNodes, which reads the folders into nodes
 * linked through their parent folder ids.
 */
public abstract class FolderTreeUI extends LockActivity {

	protected String[] projection;
	protected String selection;
	protected String sortOrder;
	protected Uri contentUri = FolderUris.folders;
	protected FolderListView listView;
	protected Vector nodes = new Vector();
	protected ArrayList<Integer> iconIds;

	/**
	 * The selection argument leaves out the local search-results folder, which is no server folder.
	 */
	public void loadNodes() {
		nodes.clear();
		String[] columns = new String[projection.length + 2];
		System.arraycopy(projection, 0, columns, 0, projection.length);
		columns[projection.length] = "folder_id";
		columns[projection.length + 1] = "parent_id";

		Cursor c = getContentResolver().query(contentUri, columns, selection, new String[] { "moxier:search_folder" }, sortOrder);
		if (c == null) {
			return;
		}
		try {
			int idColumn = c.getColumnIndexOrThrow("_id");
			int folderIdColumn = c.getColumnIndexOrThrow("folder_id");
			int parentIdColumn = c.getColumnIndexOrThrow("parent_id");
			HashMap<String, Long> rowIds = new HashMap<String, Long>();
			while (c.moveToNext()) {
				rowIds.put(c.getString(folderIdColumn), c.getLong(idColumn));
			}

			c.moveToPosition(-1);
			while (c.moveToNext()) {
				Long parentRowId = rowIds.get(c.getString(parentIdColumn));
				FolderNode node = new FolderNode(this, c.getLong(idColumn),
						parentRowId == null ? 0L : parentRowId.longValue(),
						c.getString(c.getColumnIndexOrThrow("display_name")));
				node.folderType = getInt(c, "folder_type");
				node.unreadCount = getInt(c, "unread_count");
				node.checked = getInt(c, "auto_sync") != 0;
				node.starred = getInt(c, "star_mark") != 0;
				node.iconIndex = getFolderIconRes(node);
				onFolderBound(node);
				nodes.add(node);
			}
		} finally {
			c.close();
		}
		onDataLoaded(nodes);
	}

	private static int getInt(Cursor c, String column) {
		int index = c.getColumnIndex(column);
		return (index < 0 || c.isNull(index)) ? 0 : c.getInt(index);
	}

	public abstract void onDataLoaded(Vector result);

	public abstract int getFolderIconRes(FolderNode node);

	public abstract boolean isItemSelectable(int position);

	public abstract void onFolderBound(FolderNode node);

	public abstract void reloadAdapter();
}
