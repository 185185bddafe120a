/*
 * Holds one address chip: its name (an empty name becomes "Unknown"), the possibly truncated text
 * drawn for it, its bounds, and neighbour indices where -1 means none.
 */
package com.dorrezo.hermes.ui.common;

import android.graphics.RectF;
import android.text.TextUtils;

class AddressItem {

	final AddressView owner;
	
	public String name;
	public String displayName;
	
	public String address;
	
	public RectF bounds;
	
	public int leftNeighbor;
	public int rightNeighbor;
	public int prevIndex;
	public int nextIndex;
	
	public AddressItem(AddressView owner, String name, String address) {
		this.owner = owner;
		this.name = TextUtils.isEmpty(name) ? "Unknown" : name;
		this.displayName = this.name;
		this.address = address;
		leftNeighbor = -1;
		rightNeighbor = -1;
		prevIndex = -1;
		nextIndex = -1;
	}
}
