/*
 * Tree node for a mail folder, carrying type, account, unread count, sort order and sync state for
 * the folder list binders and click listeners.
 */
package com.dorrezo.hermes.ui.treeview;

public class FolderNode extends TreeNode {

	public FolderNode(FolderTreeUI ownerUI, long id, long parentId, String name) {
		super(id, parentId, name);
		this.owner = ownerUI;
	}

	public int folderType;

	public int accountId;

	public int unreadCount;

	public int sortOrder;
	
	public int syncState;
	
	final FolderTreeUI owner;
}
