/*
 * Node record shared by the folder and contact trees. The shorter constructors chain down with
 * unchecked and unstarred defaults, and the full one passes values to the base class and also
 * stores them in these public fields.
 */
package com.dorrezo.hermes.ui.treeview;

public class TreeNode extends BaseTreeNode {
	
	public TreeNode() {
		this(0L, 0L, null);
	}
	public TreeNode(long rowId, long parentId, String displayName) {
		this(rowId, parentId, displayName, false);
	}
	
	  public TreeNode(long rowId, long parentId, String displayName,
			boolean checked) {
		this(rowId, parentId, displayName, checked, false);
	}
	  
	public TreeNode(long rowId, long parentId, String displayName,
			boolean checked, boolean starMark) {
		super(rowId, parentId, displayName, checked);
		
		this.rowId = rowId;
		this.parentId = parentId;
		this.displayName = displayName;
		this.checked = checked;
		// iconIndex starts at -1 until something assigns an index into the icon list.
		this.iconIndex = -1;
		this.starred = starMark;
	}

	public long rowId;
	public long parentId;
	public String displayName;
	public boolean checked;
	public boolean starred;
	public int iconIndex;
}
