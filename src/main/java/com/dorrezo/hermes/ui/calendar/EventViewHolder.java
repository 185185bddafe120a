/*
 * Caches the stripe, repeat icon and text views of one event row.
 */
package com.dorrezo.hermes.ui.calendar;

import android.widget.ImageView;
import android.widget.TextView;

class EventViewHolder {
	
	public ImageView stripeView;
	
	public ImageView repeatView;
	
	public TextView textView;
	
}
