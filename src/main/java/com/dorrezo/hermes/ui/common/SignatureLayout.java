/*
 * Holds the items of a SignatureIconView, places them in wrapping rows, tracks one selected index
 * and paints the items. layoutItems must run before drawItems. It creates each item's bounds and
 * final display text, sets the neighbor indexes used for key navigation and records the total
 * height that getRowHeight reports. The layout reads font metrics, padding and colors from the
 * owning view's shared fields, and drawItems changes those shared paint colors for each item.
 */
package com.dorrezo.hermes.ui.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

class SignatureLayout {

    private int rowHeight;
    private ArrayList<SignatureItem> items;
    private int layoutWidth;
    /**
     * -1 means no item is selected.
     */
    private int selectedIndex;
    final SignatureIconView owner;

    public SignatureLayout(SignatureIconView owner) {
        this.owner = owner;
        selectedIndex = -1;
        items = new ArrayList<SignatureItem>();
        rowHeight = 0;
    }

    public int getRowHeight() {
        // Zero means no layout has stored a height yet, so the height of one row (text height plus
        // vertical padding) is used.
        if (rowHeight == 0) {
            rowHeight = (int) (-owner.textPaint.ascent() + owner.textPaint.descent() +
                owner.getPaddingTop() + owner.getPaddingBottom());
        }

        int rh = rowHeight + 4;

        return rh;
    }

    public void layoutItems(Paint paint, int width) {
        // do identical layout ignoring selection
        if (items.isEmpty()) {
            return;
        }

        int totalItems = items.size();
        int x = 0; // starting coordinate of next item 
        // Height of one row: text ascent and descent plus the owner's top and bottom padding.
        int bottomY = (int) (-owner.textPaint.ascent() + owner.textPaint.descent() +
            owner.getPaddingTop() + owner.getPaddingBottom());

        // Rows start at y=1; each wrap starts the next row rowPadding below the previous bottom.
        int startRow = 1;
        int endRow = bottomY;
        // Sizes the widths array; names longer than this are cut to 1024 chars first so
        // getTextWidths fits.
        int maxShowLen = 1024;

        float widths[] = new float[maxShowLen];
        float ellipsisWidth = owner.textPaint.measureText("...");

        int rightPadding = (int) SignatureIconView.dpToPx(10);
        int rowPadding = (int) SignatureIconView.dpToPx(5);

        int rightEnding =  (int) SignatureIconView.dpToPx(7);
        
        // just for tracking
        int row = 1;

        for (int i = 0; i < totalItems; i++) {

            SignatureItem item = items.get(i);

            // Restarts from the full name on each pass so an earlier ellipsis is not shortened
            // again.
            item.displayName = item.name;
            String displayName = item.displayName;
            String name = item.name;
            if (displayName.length() > maxShowLen) {
                displayName = displayName.substring(0, maxShowLen);
                name = name.substring(0, maxShowLen);
            }
            item.bounds = new RectF();
            RectF r = item.bounds;

            int w = (int) owner.textPaint.measureText(name);
            int myWidth = w + item.iconWidth + owner.getPaddingLeft() + owner.getPaddingRight();

            // if there will not be space
            if (x != 0 && x + myWidth + rightPadding >= width) {
                startRow = endRow + rowPadding;
                endRow = startRow + bottomY;
                x = 0;
                row++;
            }

            r.top = startRow;
            r.bottom = endRow;

            // The first item in a row starts at 1; later ones leave a rightPadding gap after the
            // previous item.
            if (x == 0) {
                x++;
                r.left = x;
            } else {
                r.left = x + rightPadding;
            }
            // An item wider than the space left is clipped to the view width, which triggers the
            // ellipsizing below.
            r.right = Math.min(r.left + myWidth, width);

            if (r.right == width && name != null) {
                // get widths for all chars
                float maxWidth = r.right - r.left - item.iconWidth - rightEnding - ellipsisWidth;
                owner.textPaint.getTextWidths(name, widths);
                // we've got all our widths, now start adding
                float total = 0;
                int myLen = widths.length;
                int x1;

                // x1 counts the chars that fit before the first one that overflows; if none
                // overflows, it runs to the array length.
                for (x1 = 0; x1 < myLen; x1++) {
                    total += widths[x1];
                    if (total > maxWidth) {
                        break;
                    }
                }

                // there is some width to use
                if (x1 != 0) {

                    int strLen = name.length();
                    int bestLen = x1;

                    // A count past the name length means nothing overflowed; then 3 chars are
                    // taken off names longer than 3.
                    if (bestLen > strLen) {
                        if (strLen > 3) {
                            bestLen = strLen - 3; // take 3 off
                        } else {
                            bestLen = strLen;
                        }
                    }

                    // just do a substring
                    try {
                        // Keeps bestLen - 1 chars plus the ellipsis, so x1 = 8 keeps 7 chars; an
                        // empty name gives end index -1, which throws and keeps the name
                        // unchanged.
                        item.displayName = name.substring(0, bestLen - 1) + "...";
                    } catch (StringIndexOutOfBoundsException sex) {
                        // do NOT chop
                        item.displayName = name;
                    }

                }
            }
            // x tracks the unclipped right edge; rowHeight ends as the bottom of the last row.
            x = (int) r.left + myWidth;
            rowHeight = endRow;
        }

        // create neighbor references
        
        for (int i = 0; i < totalItems; i++) {
            SignatureItem item = items.get(i);

            if (i > 0) {
                // Neighbors follow list order only: left and up are the previous index, right and
                // down the next; the first and last items keep the values SignatureItem gives
                // them.
                item.leftNeighbor = i - 1;
                item.topNeighbor = item.leftNeighbor;
            }

            if (totalItems > i + 1) {
                item.rightNeighbor = i + 1;
                item.bottomNeighbor = item.rightNeighbor;
            }
        }
        layoutWidth = width;
    }

    public boolean hasSelection() {
        return selectedIndex >= 0 && items.size() >= selectedIndex;
    }

    public void drawItems(Canvas canvas) {
        SignatureItem item;

        // draw valid item bounds
        int totalItems = items.size();

        // Baseline offset inside an item, using the ascent cached by the owner's measureHeight.
        int yTop = owner.getPaddingTop() + ((-owner.ascent));

        for (int i = 0; i < totalItems; i++) {
            item = items.get(i);

            // figure out colors, drawing is handled inside here
            boolean inactive = true;
            // The selected item gets pressed colors in states 1 and 3, selection colors in state 2
            // and default colors otherwise, but it is always outlined as active.
            if (selectedIndex == i) {
                if (owner.touchState == 1) {
                    owner.backgroundPaint.setColor(owner.pressedColor);
                    owner.textPaint.setColor(owner.selectedTextColor);
                    inactive = false;
                } else if (owner.touchState == 2) {
                    owner.backgroundPaint.setColor(owner.selectedColor);
                    owner.textPaint.setColor(owner.selectedTextColor);
                    inactive = false;
                } else if (owner.touchState == 3) {
                    owner.backgroundPaint.setColor(owner.pressedColor);
                    owner.textPaint.setColor(owner.selectedTextColor);
                    inactive = false;
                } else {
                    owner.backgroundPaint.setColor(0xFFCCCCCC);
                    owner.textPaint.setColor(0xFFFFFFFF);
                    inactive = false;
                }
            } else {
                owner.backgroundPaint.setColor(0xFFCCCCCC);
                owner.textPaint.setColor(0xFFFFFFFF);
                inactive = true;
            }

            canvas.drawRoundRect(item.bounds, 12, 12, owner.backgroundPaint);

            float xIcon = (item.bounds.left + owner.getPaddingLeft());
            // The icon is centered within item.bounds.
            float yIcon = item.bounds.top + (item.bounds.height() - item.iconHeight) / 2;
            canvas.drawBitmap(item.icon, xIcon, yIcon, owner.fillPaint);
            // Text starts right after the icon, on the baseline offset from the item's top.
            canvas.drawText(item.displayName, xIcon + item.iconWidth,
                item.bounds.top + yTop, owner.textPaint);

            if (inactive == true) {
                owner.strokePaint.setColor(0xFF999999);
                canvas.drawRoundRect(item.bounds, 12, 12, owner.strokePaint);
            } else {
                // use the always-computed backgroundPaint and dim depending on state
                float[] sat = new float[3];
                int bc = owner.backgroundPaint.getColor();
                // The active outline is the fill color at full saturation and 75% brightness, so a
                // brightness of 0.8 becomes 0.6.
                Color.colorToHSV(bc, sat);
                sat[1] = 1;
                sat[2] *= .75f;
                bc = Color.HSVToColor(sat);
                owner.strokePaint.setColor(bc);
                canvas.drawRoundRect(item.bounds, 12, 12, owner.strokePaint);
            }
        }
    }

    /**
     * Selects the first item whose bounds contain the point, or clears the selection if none does.
     */
    public void selectAt(float x, float y) {
        SignatureItem item;

        int totalItems = items.size();
        for (int i = 0; i < totalItems; i++) {
            item = items.get(i);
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

    public void addItem(String displayName, String name) {
        items.add(new SignatureItem(owner, displayName, name));
    }

    public SignatureItem getSelectedItem() {
        if (!hasSelection()) {
            return null;
        }

        return items.get(selectedIndex);
    }

    public void selectFirst() {
        // On an empty list this does nothing and leaves any earlier index in place.
        if (!items.isEmpty()) {
            selectedIndex = 0;
        }
    }

    public boolean selectIndex(int index) {

        // Returns false for -1 without changing the selection; any other index outside the list
        // clears the selection.
        if (index == -1) {
            return false;
        }

        int totalItems = items.size();
        for (int i = 0; i < totalItems; i++) {
            if (i == index) {
                selectedIndex = i;
                return true;
            }
        }

        clearSelection();
        return false;
    }

    public void release() {
    }
}
