package com.dorrezo.hermes.ui.treeview;

import java.util.ArrayList;

/**
 * A node of a tree list: its children, whether they are shown, and its depth. The root node has
 * level 0, so the top rows of the list are at level 1.
 */
public class BaseTreeNode {

	private final long parentRowId;
	private final String name;
	private boolean expanded;
	BaseTreeNode parentNode;
	final ArrayList<BaseTreeNode> children = new ArrayList<BaseTreeNode>();

	public BaseTreeNode(long rowId, long parentId, String displayName, boolean checked) {
		this.parentRowId = parentId;
		this.name = displayName;
	}

	void addChild(BaseTreeNode child) {
		child.parentNode = this;
		children.add(child);
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public long getParentId() {
		return parentRowId;
	}

	public boolean isExpanded() {
		return expanded;
	}

	void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public int getLevel() {
		int level = 0;
		for (BaseTreeNode n = parentNode; n != null; n = n.parentNode) {
			level++;
		}
		return level;
	}

	@Override
	public String toString() {
		return name;
	}
}
