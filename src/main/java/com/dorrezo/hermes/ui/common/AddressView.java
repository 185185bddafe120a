/*
 * Draws a set of name and address items held by an AddressModel and lets the user move a selection
 * with the D-pad and act on it. setAddresses or addAddress fill the model; onMeasure lays the
 * items out for the spec width before sizing, and onDraw hands all painting to the model. A state
 * field tracks idle, pressed, action-group and menu-showing modes. Focus and key-down enter the
 * action group; a short D-pad center release calls the listener's primary action, and a long one
 * marks the menu as showing and calls performLongClick. Touches go to a GestureDetector built
 * around an AddressGestureListener.
 */
package com.dorrezo.hermes.ui.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dorrezo.hermes.Address;
import com.dorrezo.hermes.R;

public class AddressView extends View implements
        View.OnCreateContextMenuListener {

    private GestureDetector gestureDetector;

    /**
     * These are the values held in state; key-down always enters STATE_ACTION_GROUP, and a short
     * center release returns to STATE_IDLE.
     */
    static final int STATE_ACTION_GROUP = 2;
    static final int STATE_IDLE = 0;
    static final int STATE_MENU_SHOWING = 3;
    static final int STATE_PRESSED = 1;

    AddressModel model;
    Paint textPaint;
    Paint fillPaint;
    Paint strokePaint;
    /**
     * The text ascent, recached in measureHeight on every measure pass.
     */
    int ascent;
    // current view state
    int state = STATE_IDLE;
    int selectionColor;
    int pressedColor;
    int selectedTextColor;
    /**
     * Passed back unchanged as the first argument of onItemPrimaryAction.
     */
    int selectionId = 0;

    ItemActionListener listener;

    public AddressView(Context context) {
        super(context);
        initViews();
    }

    public AddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {

        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Gaining focus selects the first item so the D-pad keys have a starting point; losing
        // focus clears the selection.
        if (gainFocus) {

            state = STATE_ACTION_GROUP;
            model.selectFirst();
            invalidate();

        } else {

            model.clearSelection();
            invalidate();
        }
    }

    public void addAddress(final String name, final String address) {

        // requestLayout is needed because an added item can change the measured height.
        model.addItem(name, address);
        requestLayout();
        invalidate();
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public void setSelectionId(int id) {
        this.selectionId = id;
    }

    /**
     * Converts dp to pixels, adding 0.5 for rounding; for example, 14 at density 1.5 gives 21.5.
     */
    static float dipToPx(int value) {
        final float screenDensity = Resources.getSystem().getDisplayMetrics().density;
        return value * screenDensity + 0.5f;
    }

    private final void initViews() {

        listener = null;
        model = new AddressModel(this);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(dipToPx(14));
        textPaint.setColor(0xffffffff);
        // Padding is in raw pixels, not dp; useWidePadding changes only the left side.
        setPadding(10, 3, 10, 3);

        fillPaint = new Paint();
        fillPaint.setColor(0xff999999);

        strokePaint = new Paint();
        strokePaint.setColor(0xffc8c8c8);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(2);

        Resources res = this.getContext().getResources();
        selectionColor = res.getColor(R.color.selection);
        pressedColor = res.getColor(R.color.pressed);
        selectedTextColor = res.getColor(R.color.calendar_event_selected_text_color);

        gestureDetector = new GestureDetector(
                getContext(), new AddressGestureListener(this));

        // set clickable so the view will receive touch events
        setClickable(true);
        // Registering as the context menu listener ties into the long-click path that onKeyUp
        // starts with performLongClick.
        setOnCreateContextMenuListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // lay out the items for the available width before measuring
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        model.layoutItems(textPaint, width);
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec) {

        int result = 0;
        final int mode = MeasureSpec.getMode(measureSpec);
        final int size = MeasureSpec.getSize(measureSpec);

        // Every mode yields the spec size, so the view takes all the width it is offered; under
        // UNSPECIFIED that size can be 0.
        if (mode == MeasureSpec.EXACTLY) {

            // we were told how big to be
            result = size;

        } else {

            switch (mode) {
                case MeasureSpec.AT_MOST:
                    result = Math.min(size, size);
                    break;
                default:
                    result = size;
                    break;
            }
        }

        return result;
    }

    private int measureHeight(int measureSpec) {

        int result = 0;
        final int mode = MeasureSpec.getMode(measureSpec);
        final int size = MeasureSpec.getSize(measureSpec);

        // cache the text ascent
        ascent = (int) textPaint.ascent();

        if (mode == MeasureSpec.EXACTLY) {

            // we were told how big to be
            result = size;

        } else {

            // Unless the height is exact, it is the model's line height after layoutItems plus 4
            // px, capped by the spec under AT_MOST; for example, 60 under AT_MOST 50 gives 50.
            result = model.getLineHeight() + 4;

            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        model.drawItems(canvas);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean result = true;
        // Each case feeds the detector, but only the default case lets super handle events the
        // detector ignores; the others always report true.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                gestureDetector.onTouchEvent(event);
                break;

            case MotionEvent.ACTION_MOVE:
                gestureDetector.onTouchEvent(event);
                break;

            case MotionEvent.ACTION_UP:
                gestureDetector.onTouchEvent(event);
                // Ending a touch after the menu was shown returns the view to idle; other states
                // are left as they are.
                if (state == STATE_MENU_SHOWING) {
                    state = STATE_IDLE;
                }
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                gestureDetector.onTouchEvent(event);
                // A cancelled touch drops the selection so no item stays highlighted.
                model.clearSelection();
                invalidate();

                break;

            default:
                if (gestureDetector.onTouchEvent(event)) {
                    result = true;
                    break;
                }
                result = super.onTouchEvent(event);

        }

        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // The length of the press decides between the primary action and the menu.
        long timeBetween = event.getEventTime() - event.getDownTime();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER: {

                // A release while idle does nothing, and a release while pressed only moves to the
                // action group without acting.
                if (state == STATE_IDLE) {
                    break;

                } else if (state == STATE_PRESSED) {
                    state = STATE_ACTION_GROUP;
                    invalidate();
                    break;
                }

                if (timeBetween < ViewConfiguration.getLongPressTimeout()) {

                    // short press triggers the primary action of the selected item

                    AddressItem item = model.getSelectedItem();
                    if (item != null) {
                        if (listener != null) {
                            listener.onItemPrimaryAction(selectionId, item.name,
                                    item.address);
                        }
                    }

                    state = STATE_IDLE;
                    invalidate();

                } else {

                    // Held at least the long-press timeout, the key marks the menu as showing
                    // before performLongClick; a later touch release resets the view to idle.
                    state = STATE_MENU_SHOWING;
                    invalidate();
                    performLongClick();
                }

                break;
            }
            default:
                break;
        }
        // super receives every key release, including center presses already handled above.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = true;
        boolean dirty = false;
        // Any key, including ones passed on to super, switches to the action group first.
        state = STATE_ACTION_GROUP;
        switch (keyCode) {

            case KeyEvent.KEYCODE_DPAD_DOWN: {

                if (model.hasSelection()) {
                    AddressItem item = model.getSelectedItem();

                    // A selection with no item leaves dirty false, so super.onKeyDown decides the
                    // result.
                    if (item == null) {
                        break;
                    }

                    // When selectIndex rejects the neighbour index, the selection is dropped and
                    // the view goes idle; dirty stays false, so super.onKeyDown decides the
                    // result.
                    if (!model.selectIndex(item.nextIndex)) {
                        state = STATE_IDLE;
                        model.clearSelection();
                        invalidate();
                        break;
                    }
                } else {
                    model.selectFirst();
                }
                dirty = true;
                break;
            }

            // Same pattern as the down key, stepping through prevIndex.
            case KeyEvent.KEYCODE_DPAD_UP: {

                if (model.hasSelection()) {
                    AddressItem item = model.getSelectedItem();
                    if (item == null) {
                        break;
                    }

                    if (!model.selectIndex(item.prevIndex)) {
                        state = STATE_IDLE;
                        model.clearSelection();
                        invalidate();
                        break;
                    }

                } else {
                    model.selectFirst();
                }
                dirty = true;
                break;
            }

            // Left and right follow the item's horizontal neighbours, with the same fallback
            // rules.
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                if (model.hasSelection()) {
                    AddressItem item = model.getSelectedItem();

                    if (item == null) {
                        break;
                    }

                    if (!model.selectIndex(item.leftNeighbor)) {
                        state = STATE_IDLE;
                        model.clearSelection();
                        invalidate();
                        break;
                    }

                } else {
                    model.selectFirst();
                }
                dirty = true;
                break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if (model.hasSelection()) {
                    AddressItem item = model.getSelectedItem();

                    if (item == null) {
                        break;
                    }

                    if (!model.selectIndex(item.rightNeighbor)) {
                        state = STATE_IDLE;
                        model.clearSelection();
                        invalidate();
                        break;
                    }

                } else {
                    model.selectFirst();
                }
                dirty = true;
                break;
            }
            case KeyEvent.KEYCODE_ENTER: {

                // consumed without further handling
                return result;
            }

            default:
                return super.onKeyDown(keyCode, event);
        }

        // Only a changed or newly made selection redraws the view and reports the key as handled.
        if (dirty) {
            invalidate();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    /**
     * Replaces all items: the model is reset, then each parsed address is added, using the address
     * as its name when the name is empty.
     */
    public void setAddresses(String to) {
        clearSelection();

        Address[] addresses = Address.parse(to);

        int length = addresses.length;
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                String name = addresses[i].getName();
                String address = addresses[i].getAddress();
                if (TextUtils.isEmpty(name)) {
                    name = address;
                }
                addAddress(name, address);
            }
        }
    }

    private void clearSelection() {
        model.reset();

    }

    /**
     * Sets the left padding to 46 px, keeping the other sides as initViews set them.
     */
    public void useWidePadding() {
        setPadding(46, 3, 10, 3);
    }
}
