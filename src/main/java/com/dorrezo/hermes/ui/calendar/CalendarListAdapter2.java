/*
 * Binds the activity's calendar folder list to rows that show a color swatch, a folder icon and
 * the folder name. Each row keeps a view holder in its tag. On every bind the folder's color is
 * read again from the activity's color store. The swatch and icon are hidden for the row whose id
 * is -1.
 */
package com.dorrezo.hermes.ui.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrezo.hermes.R;

/**
 * The Class CalendarListAdapter2.
 */
class CalendarListAdapter2 extends ArrayAdapter {
    final SelectCalendarsColorActivity activity;

	
    /**
     * Instantiates a new calendar list adapter2.
     *
     * @param activity the activity
     * @param context the context
     */
    public CalendarListAdapter2(SelectCalendarsColorActivity activity, Context context) {
    	// The adapter is backed by the activity's calendars list, so rows follow that list once
    	// notifyDataSetChanged is called.
    	super(context, R.layout.calendar_item, activity.calendars);       
		this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rv = convertView;

        if (activity.calendars != null) {
            // Only newly inflated rows get a holder; a recycled row reuses the holder already
            // stored in its tag.
            if (convertView == null) {
               LayoutInflater i = activity.getLayoutInflater();
               rv = i.inflate(R.layout.calendar_item, parent, false);

               CalendarItemViewHolder holder = new CalendarItemViewHolder();
               holder.icon = (ImageView)rv.findViewById(R.id.folder_icon);
               holder.text = (TextView)rv.findViewById(R.id.folder_text);
               holder.syncIcon = (ImageView)rv.findViewById(R.id.folder_sync_icon);
               
               rv.setTag(holder);
            }
             
            CalendarItemViewHolder holder = (CalendarItemViewHolder)rv.getTag();
            RowBuffer folder = (RowBuffer) activity.calendars.get(position);
            
            ContentResolver cr = activity.getContentResolver();
            
            // The color is fetched through the content resolver on each bind, so a color change
            // shows on the next refresh.
            int color = activity.colorStore.getColor(cr, folder.rowId);
            rv.findViewById(R.id.color).setBackgroundDrawable(ColorDrawables.fromColor(color));
            // Swatch and icon are first reset to VISIBLE because a recycled row may have been
            // hidden for the -1 row.
            rv.findViewById(R.id.color).setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
            
	        // The row with id -1 gets neither color swatch nor icon, only its text.
	        if (folder.rowId == -1) {
		        rv.findViewById(R.id.color).setVisibility(View.GONE);
		        holder.icon.setVisibility(View.GONE);
	        }
            
            holder.syncIcon.setVisibility(View.GONE);
            // Only the first sizeCopied characters of the buffer's char array are shown, since the
            // rest of the array is not part of the name.
            holder.text.setText(folder.buffer.data, 0, folder.buffer.sizeCopied);
        } else {
            // No calendar list, so let ArrayAdapter build the view.
            rv = super.getView(position, rv, parent);
        }

        return rv;
    }
}
