package com.dorrezo.hermes.dashboard;

import android.widget.ImageView;

/**
 * Used to bind specific data support for tasks items
 */
class TaskViewHolder extends ItemViewHolder {

	/**
	 * Task rows add a priority icon and a reminder icon.
	 */
	public ImageView importanceIcon;
	public ImageView reminderIcon;
}
