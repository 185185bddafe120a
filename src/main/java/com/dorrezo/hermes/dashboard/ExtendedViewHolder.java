/*
 * Row holder that adds attachment, importance and flag icons and a bitmap to the base item fields.
 */
package com.dorrezo.hermes.dashboard;

import android.graphics.Bitmap;
import android.widget.ImageView;

class ExtendedViewHolder extends ItemViewHolder {

	public ImageView attachmentIcon;
	public ImageView importanceIcon;
	public ImageView flagIcon;
	public Bitmap bitmap;
}
