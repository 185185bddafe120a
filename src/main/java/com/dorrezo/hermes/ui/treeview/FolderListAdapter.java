/*
 * Builds each row of the folder tree list. getView inflates the owner's item layout only for a new
 * view and caches its child views in a FolderViewHolder tag. On every call it binds name, expand
 * icon, indent and folder icon, attaches row and expand listeners, then hands the row to the
 * owner's ItemViewBinder. Checked and starred flags live on each position's TreeNode, not on the
 * view.
 */
package com.dorrezo.hermes.ui.treeview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrezo.hermes.R;

/**
 * Default tree list adapter
 */
class FolderListAdapter extends BaseTreeAdapter {
	
	  public FolderListAdapter(FolderListView owner, Context context, int resource,
			TreeNode root) {
		super(context, resource, root); 
		
		this.owner = owner;
	}

	  @Override
	  public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			
			// With no item layout set (-1), no row can be built, so null is returned.
			if(owner.itemLayoutId == -1)
				return null;
			
			LayoutInflater factory = LayoutInflater.from(context);
			convertView = factory.inflate(owner.itemLayoutId, null);
			
			FolderViewHolder folderViewHolder = new FolderViewHolder();
			
			folderViewHolder.expandIcon = (ImageView) (convertView.findViewById(R.id.ic_expand));
			
			folderViewHolder.nameView = (TextView) (convertView.findViewById(R.id.folder_name));

			folderViewHolder.folderIcon = (ImageView) (convertView.findViewById(R.id.ic_folder));
			
			if(owner.choiceMode == ListView.CHOICE_MODE_NONE) {
				convertView.setFocusable(false);
			}
			
			// The trailing view is shown only when the owner has at least one trailing item.
			folderViewHolder.trailingView = owner.createTrailingView(
					convertView, context, owner.packageName, owner.subItemLayoutId);
			
			if(owner.trailingItems.size() != 0) {
				folderViewHolder.trailingView.setVisibility(View.VISIBLE);
			}
			else
				folderViewHolder.trailingView.setVisibility(View.GONE);
			
			convertView.setTag(folderViewHolder);
		}
		
		// This runs on every bind, not only at inflation, so reused views also get the minimum
		// height; a value of zero keeps the layout's own height.
		if (owner.rowMinHeight != 0) {
			convertView.setMinimumHeight(owner.rowMinHeight);
		}

		// Modifies the fields of the row based on the corresponding node in the
		// tree
		FolderViewHolder folderViewHolder = (FolderViewHolder) convertView.getTag();
		TreeNode node = (TreeNode) getItem(position);
		
		bindRow(convertView, position, folderViewHolder, node);
		
		// Listeners are replaced on each bind because a reused view may now stand for a different
		// position.
		convertView.setOnClickListener(new RowClickListener(this, position));
		folderViewHolder.expandIcon.setOnClickListener(new ExpandClickListener(this, position));
		
		// This runs last, so the binder sees and can override what bindRow set.
		owner.itemViewBinder.bindView(position, convertView, parent);
		
		return convertView;
	  }  
	  
	  protected void bindRow(View layout, int position, FolderViewHolder folderViewHolder, TreeNode node) {
		  
		// Set the display name of the node to the text box
	    folderViewHolder.nameView.setText(((TreeNode) node).toString());
	    
	    // In tree mode, a leaf's icon is GONE for a non-root node when child icons are hidden, and
	    // otherwise INVISIBLE so the name lines up with siblings. A parent shows collapse or
	    // expand art according to its state.
	    if(!owner.flatMode) {
		    if (!node.hasChildren()) {
		    	if (owner.hideChildIcons && node.getParentId() != 0L)
		    		folderViewHolder.expandIcon.setVisibility(View.GONE);
		    	else
		    		folderViewHolder.expandIcon.setVisibility(View.INVISIBLE);
		    }else {
		    	if(node.isExpanded()) {
		    		folderViewHolder.expandIcon.setVisibility(View.VISIBLE);
		    		folderViewHolder.expandIcon.setImageResource(R.drawable.ic_folder_collapse);
		    	}else {
		    		folderViewHolder.expandIcon.setVisibility(View.VISIBLE);
		    		folderViewHolder.expandIcon.setImageResource(R.drawable.ic_folder_expand);
		    	}
		    }

		    // The indent grows with depth; for example, level 3 with indentWidth 20 gives a left
		    // padding of 40, and level 1 gives 0.
		    layout.setPadding((node.getLevel() - 1) * owner.indentWidth,
		        layout.getPaddingTop(), 0, 0);
	    }else {
	    	folderViewHolder.expandIcon.setVisibility(View.GONE);
		    // Flat mode drops the expand icon and uses a fixed left padding of 10 for every row.
		    layout.setPadding(10,
			        layout.getPaddingTop(), 0, 0);
	    }
	    
	    if(!owner.hideFolderIcon) {
		    if(owner.hideChildIcons && node.getParentId() != 0L)
		    	folderViewHolder.folderIcon.setVisibility(View.GONE);
		    else {
		    	folderViewHolder.folderIcon.setVisibility(View.VISIBLE);
		    
			    // The drawable is chosen by the node's iconIndex in the owner's icon list and
			    // reset to full opacity; mutate keeps that alpha change from spreading to other
			    // users of the same drawable.
			    if (owner.folderIcons != null && !owner.folderIcons.isEmpty()) {
					TreeNode n = (TreeNode) getItem(position);
					Drawable drawable = (Drawable) owner.folderIcons.get(
							n.iconIndex);
					drawable.mutate().setAlpha(255);
					folderViewHolder.folderIcon.setImageDrawable(drawable);
			    }
		    }
	    }
	    else {
	    	folderViewHolder.folderIcon.setVisibility(View.GONE);
	    }
	  }
	  
	  /**
	   * These read and write the flag on the TreeNode at that position, so the state outlives view
	   * reuse.
	   */
	  public void setChecked(int position, boolean checked) {
	    TreeNode n = (TreeNode) getItem(position);
	    n.checked = checked;
	  }

	  public boolean isChecked(int position) {
	    TreeNode n = (TreeNode) getItem(position);
	    return n.checked;
	  }

	  public void setStarred(int position, boolean checked) {
	    TreeNode n = (TreeNode) getItem(position);
	    n.starred = checked;
	  }

	  public boolean isStarred(int position) {
	    TreeNode n = (TreeNode) getItem(position);
	    return n.starred;
	  }
	  
	  final FolderListView owner;
}
