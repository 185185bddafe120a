package com.dorrezo.hermes.ui.treeview;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Lists the nodes of a tree that are visible: the root's children, and the children of every
 * expanded node below them, in tree order.
 */
public abstract class BaseTreeAdapter extends BaseAdapter {

	protected Context context;
	protected int resource;
	private final TreeNode root;
	private final ArrayList<BaseTreeNode> visibleNodes = new ArrayList<BaseTreeNode>();

	public BaseTreeAdapter(Context context, int resource, TreeNode root) {
		this.context = context;
		this.resource = resource;
		this.root = root;
		collectVisible(root);
	}

	private void collectVisible(BaseTreeNode node) {
		for (BaseTreeNode child : node.children) {
			visibleNodes.add(child);
			if (child.isExpanded()) {
				collectVisible(child);
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		visibleNodes.clear();
		collectVisible(root);
		super.notifyDataSetChanged();
	}

	public void toggleExpand(int position) {
		BaseTreeNode node = (BaseTreeNode) getItem(position);
		if (node.hasChildren()) {
			node.setExpanded(!node.isExpanded());
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return visibleNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return visibleNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return ((TreeNode) getItem(position)).rowId;
	}
}
