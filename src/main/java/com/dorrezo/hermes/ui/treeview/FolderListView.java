package com.dorrezo.hermes.ui.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * List of a folder (or contact) tree. The nodes come as a flat list and are linked by their
 * parent row ids; a node whose parent is not in the list is a top row. Rows use itemLayoutId,
 * with subItemLayoutId appended at their end for the binder's widgets.
 */
public class FolderListView extends ListView {

	int choiceMode = ListView.CHOICE_MODE_NONE;
	boolean flatMode;
	boolean hideChildIcons;
	boolean hideFolderIcon;
	int indentWidth = 20;
	int rowMinHeight;
	int itemLayoutId = -1;
	int subItemLayoutId = -1;
	String packageName;
	final ArrayList<Integer> trailingItems = new ArrayList<Integer>();
	List folderIcons;
	ItemViewBinder itemViewBinder;
	ItemClickListener itemClickListener;
	private FolderListAdapter adapter;

	public FolderListView(Context context) {
		super(context);
	}

	public FolderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initialize(Context owner, Vector nodes, String packageName, int itemLayoutId, int subItemLayoutId) {
		this.packageName = packageName;
		this.itemLayoutId = itemLayoutId;
		this.subItemLayoutId = subItemLayoutId;
		trailingItems.clear();
		if (subItemLayoutId != -1) {
			trailingItems.add(subItemLayoutId);
		}
		reload(owner, nodes);
	}

	public void reload(Context owner, Vector nodes) {
		adapter = new FolderListAdapter(this, owner, itemLayoutId, buildTree(nodes));
		setAdapter(adapter);
	}

	private TreeNode buildTree(Vector nodes) {
		TreeNode root = new TreeNode();
		HashMap<Long, TreeNode> byRowId = new HashMap<Long, TreeNode>();
		for (Object o : nodes) {
			TreeNode node = (TreeNode) o;
			node.children.clear();
			if (!byRowId.containsKey(node.rowId)) {
				byRowId.put(node.rowId, node);
			}
		}
		for (Object o : nodes) {
			TreeNode node = (TreeNode) o;
			TreeNode parent = flatMode ? null : byRowId.get(node.getParentId());
			if (parent == null || parent == node) {
				parent = root;
			}
			parent.addChild(node);
		}
		return root;
	}

	public void setItemClickListener(ItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setItemViewBinder(ItemViewBinder binder) {
		itemViewBinder = binder;
	}

	public void setFolderIcons(Context context, ArrayList<Integer> iconIds) {
		folderIcons = new ArrayList();
		for (Integer id : iconIds) {
			folderIcons.add(context.getResources().getDrawable(id));
		}
		refresh();
	}

	/**
	 * Appends the trailing widgets to the row; without a sub item layout an empty view stands in.
	 */
	View createTrailingView(View row, Context context, String packageName, int subItemLayoutId) {
		if (subItemLayoutId == -1) {
			return new View(context);
		}
		View trailing = LayoutInflater.from(context).inflate(subItemLayoutId, (ViewGroup) row, false);
		((ViewGroup) row).addView(trailing);
		return trailing;
	}

	public TreeNode getNode(int position) {
		return (TreeNode) adapter.getItem(position);
	}

	public boolean isStarred(int position) {
		return adapter.isStarred(position);
	}

	public void setStarred(int position, boolean starred) {
		adapter.setStarred(position, starred);
	}

	public boolean isChecked(int position) {
		return adapter.isChecked(position);
	}

	public void setChecked(int position, boolean checked) {
		adapter.setChecked(position, checked);
	}

	public void refresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
