/*
 * Lays out, draws and hit-tests a list of address chips for an address view. layoutItems flows
 * items left to right and wraps to a new line when an item plus the gap would reach the width. It
 * cuts a name with an ellipsis when its box is clipped at the right edge, and links each item to
 * its neighbours by index. drawItems paints each chip in colours chosen from the view's press
 * state for the selected index, and selectAt sets that index from a touch point. layoutItems must
 * run before selectAt or drawItems, because both read bounds that only it sets.
 */
package com.dorrezo.hermes.ui.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

class AddressModel {

	final AddressView addressView;
	private ArrayList items;
	private int cachedHeight;
	private int layoutWidth;
	private int selectedIndex;
	
	public AddressModel(AddressView addressView) {
		this.addressView = addressView;
		selectedIndex = -1;
		items = new ArrayList();
		cachedHeight = 0;
	}
	
	/**
	 * Zero means not yet computed. After layoutItems has run, the cache holds the bottom edge of
	 * the last line rather than a single line's height.
	 */
	public int getLineHeight() {
		if (cachedHeight == 0) {
			cachedHeight = (int)(-addressView.textPaint.ascent() + addressView.textPaint.descent() + addressView.getPaddingTop() + addressView.getPaddingBottom());	
		}
		
		return cachedHeight;
	}
	
	public void layoutItems(Paint paint, int w) {
		if (items.isEmpty()) {
			return;
		}

		int cnt = items.size();
		final int HORIZONTAL_BUFFER = 10;
		final int VERTICAL_BUFFER = 5;
		final int CHARACTER_BUFFER = 7;
		int top;
		int yOffset;
		int xOffset;
		int xMax;
		int lineHeight;
		int line;
		int gap;
		int vgap;
		int buffer;
		float charWidth[];
		float adjustedSize;
		float truncate;
		float ellipsisWidth;
		int maxChars;
		
		top = 1;
		xOffset = 0;
		xMax = 0;
		// Computed fresh from the paint and padding each time, so the layout ignores the cached
		// value.
		lineHeight = (int)(-addressView.textPaint.ascent() + addressView.textPaint.descent() + addressView.getPaddingTop() + addressView.getPaddingBottom());
		line = 1;
		// One width slot per character; names are cut to 1024 characters below, so getTextWidths
		// never needs more slots than this.
		charWidth = new float[1024];
		ellipsisWidth = addressView.textPaint.measureText("...");
		gap = (int)AddressView.dipToPx(HORIZONTAL_BUFFER);
		vgap = (int)AddressView.dipToPx(VERTICAL_BUFFER);
		buffer = (int)AddressView.dipToPx(CHARACTER_BUFFER);
		
		// bottom edge of the current line
		yOffset = lineHeight;
		
		for (int i = 0; i < cnt; ++i) {
			AddressItem item = (AddressItem)items.get(i);
			// displayName is reset to the full name on every pass, so a later, wider layout undoes
			// earlier truncation.
			String name = item.displayName = item.name;
			String truncatedName = item.name;
			
			if (name.length() > 1024) {
				name = name.substring(0, 1024);
				truncatedName = truncatedName.substring(0, 1024);
			}
			
			item.bounds = new RectF();
			RectF bounds = item.bounds;		
			int itemPaddedWidth = addressView.getPaddingLeft() + (int)addressView.textPaint.measureText(truncatedName) + addressView.getPaddingRight();
			
			// Wraps only when the line already holds an item, so an item wider than the line still
			// goes on an empty line and is clipped below. Example: w 300, xOffset 200, width 90
			// and gap 15 give 305 >= 300, so a new line starts at the previous bottom plus vgap.
			if (xOffset != 0 && (xOffset + itemPaddedWidth + gap) >= w) {
				xOffset = 0;
				top = yOffset + vgap;
				yOffset = top + lineHeight;
				line++;
			}
			
			bounds.top = top;
			bounds.bottom = yOffset;
			
			// The first item on each line starts at x 1, not 0.
			if (xOffset == 0) {
				bounds.left = ++xOffset;
			}
			else {
				bounds.left = xOffset + gap; 
			}

			bounds.right = Math.min(bounds.left + itemPaddedWidth, w);

			// Only a box clipped at w is shortened. truncate is the text room left after the
			// buffer and the ellipsis, and the loop stops at the first character whose running
			// width exceeds it. Example: room 100 and characters 12 wide stop at j 8, since nine
			// characters make 108. maxChars becomes 8, then 7 after the decrement, so seven
			// characters plus "..." are drawn.
			if (bounds.right == w) {
				if (truncatedName != null) {
					truncate = ((bounds.right - bounds.left) - buffer - ellipsisWidth);
					int j;
	
					addressView.textPaint.getTextWidths(truncatedName, charWidth);
					adjustedSize = 0;
					
					// find the first character that no longer fits before the ellipsis
					int len = truncatedName.length();
					for (j = 0; j < len; ++j) {
						adjustedSize += charWidth[j];
						if (adjustedSize > truncate) {
							break;
						}
					}
					
					if (j != 0) {
						maxChars = truncatedName.length();
	
						// When every character fits, three are dropped for the ellipsis and one
						// more by the decrement. A j of 0 leaves the full name.
						if (j >= maxChars) {
							if (maxChars > 3) maxChars -= 3;
						}
						else {
							maxChars = j;
						}
	
						try {
							--maxChars;
							item.displayName = truncatedName.substring(0, maxChars) + "...";
						}
						catch (StringIndexOutOfBoundsException e) {
							item.displayName = truncatedName;
						}
					}
				}
			}
			
			// Uses the unclipped width, so an item clipped at w makes the next item wrap to a new
			// line.
			xMax = (int)bounds.left + itemPaddedWidth;
			xOffset = xMax;
			// After the loop this is the bottom of the last line, which is the height of the whole
			// content.
			cachedHeight = yOffset;
		}
				
		// Neighbours follow plain list order: the first item has no left or previous index, and
		// the last has no right or next index.
		for (int i = 0; i < cnt; ++i) {
			AddressItem item = (AddressItem)items.get(i);
			
			if (i > 0) { 
				item.leftNeighbor = i - 1;
				item.prevIndex = item.leftNeighbor;
			}
			
			if (cnt > (i + 1)) {
				item.rightNeighbor = i + 1;
				item.nextIndex = item.rightNeighbor;
			}
		}
		
		layoutWidth = w;
	}
	
	public boolean hasSelection() {
		return selectedIndex >= 0 && items.size() >= selectedIndex;
	}
	
	public void drawItems(Canvas canvas) {
		int y;
		boolean useDefault;
		
		// Offset from a chip's top to the text baseline, built from the view's top padding and its
		// ascent field.
		y = addressView.getPaddingTop() - addressView.ascent;
		
		for (int i = 0, len = items.size(); i < len; ++i) {
			AddressItem item = (AddressItem)items.get(i);
			useDefault = false;
			
			// States 1 and 3 use the pressed colour and state 2 the selection colour. Any other
			// state, and every unselected chip, uses the fixed default fill and text colours.
			if (selectedIndex==i) {
				if (addressView.state == 1) {
					addressView.fillPaint.setColor(addressView.pressedColor);
					addressView.textPaint.setColor(addressView.selectedTextColor);
				}
				else if (addressView.state == 2) {
					addressView.fillPaint.setColor(addressView.selectionColor);
					addressView.textPaint.setColor(addressView.selectedTextColor);
				}
				else if (addressView.state == 3) {
					addressView.fillPaint.setColor(addressView.pressedColor);
					addressView.textPaint.setColor(addressView.selectedTextColor);
				}
				else {
					addressView.fillPaint.setColor(0xFF999999);
					addressView.textPaint.setColor(0xFFFFFFFF);
					useDefault = true;
				}
			}
			else {
				addressView.fillPaint.setColor(0xFF999999);
				addressView.textPaint.setColor(0xFFFFFFFF);
				useDefault = true;
			}

			canvas.drawRoundRect(item.bounds, 12.0f, 12.0f, addressView.fillPaint);
			canvas.drawText(item.displayName, item.bounds.left + addressView.getPaddingLeft(), item.bounds.top + y, addressView.textPaint);

			if (useDefault == false) {
				// outline in a darker, fully saturated shade of the fill
				float hsv[] = new float[3];
				// Example: a fill of HSV (210, 0.4, 0.8) gives an outline of (210, 1, 0.6).
				Color.colorToHSV(addressView.fillPaint.getColor(), hsv);
				hsv[1] = 1;
				hsv[2] *= 0.75f;
				addressView.strokePaint.setColor(Color.HSVToColor(hsv));
				canvas.drawRoundRect(item.bounds, 12.0f, 12.0f, addressView.strokePaint);
			}
			else {
				// Default chips get an outline in their own fill colour, so no border shows.
				addressView.strokePaint.setColor(addressView.fillPaint.getColor());
				canvas.drawRoundRect(item.bounds, 12.0f, 12.0f, addressView.strokePaint);				
			}
		}
	}
	
	public void reset() {
	}
	
	/**
	 * The first item whose bounds contain the point is selected. A point outside every item clears
	 * the selection.
	 */
	public void selectAt(float x, float y) {
		int cnt = items.size();
		
		for (int i = 0; i < cnt; ++i) {
			AddressItem item = (AddressItem)items.get(i);
			
			if (item.bounds.contains(x, y)) {
				selectedIndex = i;
				return;
			}
		}
		
		clearSelection();
	}
	
	public void clearSelection() {
		selectedIndex = -1;
	}
	
	public void addItem(String name, String address) {
		items.add(new AddressItem(addressView, name, address));
	}
	
	public AddressItem getSelectedItem() {
		return hasSelection() ? (AddressItem)items.get(selectedIndex) : null;
	}
	
	/**
	 * On an empty list the current selection is left unchanged.
	 */
	public void selectFirst() {
		if (!items.isEmpty()) {
			selectedIndex = 0;
		}
	}
	
	/**
	 * Selects the index only if it lies in 0..size-1. Any other index clears the selection and
	 * returns false, while -1 returns false and leaves the selection as it was.
	 */
	public boolean selectIndex(int index) {
		if (index != -1) {
			for (int i = 0, len = items.size(); i < len; ++i) {
				if (i == index) {
					selectedIndex = i;
					return true;
				}
			}
			
			clearSelection();		
		}
		
		return false;
	}
}
