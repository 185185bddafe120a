/*
 * Binds a filter dialog's category choices into reused list rows, showing each choice's name and
 * check state. A holder with the row's check box and name view is built once per inflated row and
 * stored as its tag, and later calls read it back.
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

public class FilterAdapter extends ArrayAdapter {

	private int layoutResource;
	final FilterDialog dialog;
	
	public FilterAdapter(FilterDialog dialog, Context context, int resource, ArrayList items) {
		super(context, resource, items);
		this.dialog = dialog;
		layoutResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		FilterViewHolder holder;
		
		view = convertView;
		
		if (view == null) {
			view = dialog.getLayoutInflater().inflate(layoutResource, parent, false);
			holder = new FilterViewHolder(this);
			holder.checkBox = (CheckBox)view.findViewById(R.id.category_checked);
			holder.nameView = (TextView)view.findViewById(R.id.category_name);
			view.setTag(holder);
		}
		
		holder = (FilterViewHolder)view.getTag();
		
		// A recycled view that has no holder tag is returned unchanged.
		if (holder != null) {
			CategoryChoice choice = (CategoryChoice)getItem(position);
			
			if (choice != null) {
				holder.checkBox.setChecked(choice.checked);
				holder.nameView.setText(choice.name);
			}
		}
		
		return view;
	}
}
