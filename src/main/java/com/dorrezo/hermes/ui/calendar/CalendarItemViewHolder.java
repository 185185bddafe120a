package com.dorrezo.hermes.ui.calendar;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row view cache of the calendar colour list, set as the row's tag.
 */
class CalendarItemViewHolder {
	public ImageView icon;
	public TextView text;
	public ImageView syncIcon;
}
