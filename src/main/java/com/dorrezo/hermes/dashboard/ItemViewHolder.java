package com.dorrezo.hermes.dashboard;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Used to bind items specific data support (provides for list items in a listview)
 */
class ItemViewHolder {

	/**
	 * Views shared by every dashboard row, looked up once per inflated row.
	 */
	public ImageView unreadIcon;
	public TextView  senderText;
	public TextView  subjectText;

}
