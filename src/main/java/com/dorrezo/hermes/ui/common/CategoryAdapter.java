/*
 * Binds category items for a category picker dialog into reused list rows, showing each category's
 * name and colour. The check box is shown only when the dialog is checkable. Each row is inflated
 * once, and its child views are cached in a holder kept as the view's tag, so recycled rows skip
 * the view lookups.
 */
package com.dorrezo.hermes.ui.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorrezo.hermes.R;

import java.util.ArrayList;

public class CategoryAdapter extends ArrayAdapter {

	private int layoutResource;
	final CategoryPickerDialog dialog;
	
	public CategoryAdapter(CategoryPickerDialog dialog, Context context, int resource, ArrayList items) {
		super(context, resource, items);
		this.dialog = dialog;
		layoutResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		CategoryViewHolder holder;
		
		view = convertView;
		
		if (view == null) {
			view = dialog.getLayoutInflater().inflate(layoutResource, parent, false);
			holder = new CategoryViewHolder(this);
			holder.checkBox = (CheckBox)view.findViewById(R.id.category_checked);
			holder.nameView = (TextView)view.findViewById(R.id.category_name);
			holder.colorView = (CategoryColorView)view.findViewById(R.id.category_color);
			view.setTag(holder);
		}
		
		holder = (CategoryViewHolder)view.getTag();
		
		// A recycled view that has no holder tag is returned unchanged.
		if (holder != null) {
			CategoryItem item = (CategoryItem)getItem(position);
			
			if (item != null) {
				holder.nameView.setText(item.name);
				holder.colorView.setCategory(item.color);
				
				if (dialog.checkable) {
					holder.checkBox.setVisibility(View.VISIBLE);
					holder.checkBox.setChecked(item.checked);
				}
				else { 
					// GONE rather than INVISIBLE, so the row does not keep room for the check box.
					holder.checkBox.setVisibility(View.GONE);
				}
			}
		}
		
		return view;
	}
}
