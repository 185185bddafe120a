/*
 * Holds one signature entry: a name that defaults to "Unknown" when empty, display text, address,
 * bounds, and neighbour indices where -1 means none. It also holds the signed-mail icon bitmap,
 * whose size is read once at construction.
 */
package com.dorrezo.hermes.ui.common;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.dorrezo.hermes.R;

class SignatureItem {

	final SignatureIconView owner;
	
	public String name;
	public String displayName;
	
	public String address;
	
	public RectF bounds;
	
	public int leftNeighbor;
	public int rightNeighbor;
	public int topNeighbor;
	public int bottomNeighbor;
	
	public Bitmap icon;
	public int iconHeight;
	public int iconWidth;
	
	public SignatureItem(SignatureIconView owner, String name, String address) {
		this.owner = owner;
		this.name = TextUtils.isEmpty(name) ? "Unknown" : name;
		this.displayName = this.name;
		this.address = address;
		leftNeighbor = -1;
		rightNeighbor = -1;
		topNeighbor = -1;
		bottomNeighbor = -1;
		// The owner must already have resources, and the cast requires this drawable to be a
		// BitmapDrawable.
		icon = ((BitmapDrawable)owner.getResources().getDrawable(R.drawable.ic_mail_signed)).getBitmap();
		iconHeight = icon.getHeight();
		iconWidth = icon.getWidth();
	}
}
