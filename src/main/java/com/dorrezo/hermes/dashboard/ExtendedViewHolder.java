package com.dorrezo.hermes.dashboard;

import android.graphics.Bitmap;
import android.widget.ImageView;

class ExtendedViewHolder extends ItemViewHolder {

	/**
	 * Adds three icons and a bitmap to the common row views.
	 */
	public ImageView primaryIcon;
	public ImageView secondaryIcon;
	public ImageView tertiaryIcon;
	public Bitmap bitmap;
}
