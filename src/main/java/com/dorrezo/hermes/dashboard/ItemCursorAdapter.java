/*
 * Base cursor adapter for dashboard list rows. newView inflates the row layout and stores a
 * subclass-made holder as the view's tag. bindView hands each row to the subclass's bindItemView,
 * which reads that tag back.
 */
package com.dorrezo.hermes.dashboard;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;

/**
 * Used to tranform items in a cursor into elements in a listview
 */
public abstract class ItemCursorAdapter extends ResourceCursorAdapter {
	public static final String className = ItemCursorAdapter.class.getSimpleName();

	private Resources resources;

	ItemCursorAdapter(Context context, int layout, Cursor cursor) {
		super(context, layout, cursor);
		// Cached so subclasses can load strings, colors and drawables without a Context.
		resources = context.getResources();
	}

	public Resources getResources() {
		return resources;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		View view = super.newView(context, cursor, parent);

		view.setTag(createViewHolder(view));
			
		return view;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The index argument is always 0 here; the row position is not passed on.
		bindItemView(view, context, cursor, 0);
	}
	
	abstract ItemViewHolder createViewHolder(View view);
	
	abstract void bindItemView(View view, Context context, Cursor cursor, int index);
}
