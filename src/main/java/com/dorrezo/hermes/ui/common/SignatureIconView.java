/*
 * Custom view that shows a set of rounded labels with icons, wrapped into rows by a
 * SignatureLayout, and lets the user pick one by keypad or touch. The view owns the paints,
 * colors, padding and touchState that the layout reads while measuring and drawing, so both
 * classes share that state directly. Measuring lays the items out first, and drawing is delegated
 * to the layout. Touch events go through a GestureDetector, and D-pad keys move the layout's
 * selection by neighbor index. A short center press calls the OnTapListener, and a long one
 * performs a long click.
 */
package com.dorrezo.hermes.ui.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dorrezo.hermes.R;

public class SignatureIconView extends View implements View.OnCreateContextMenuListener {
    private static final String TAG = SignatureIconView.class.getSimpleName();

    SignatureLayout layout;

    int ascent;
    /**
     * drawItems picks the selected item's colors from this value.
     */
    int touchState = 0; // 0 = none, 1 = touch_down, 2 = focus, 3 = pre_context_menu

    Paint textPaint; // for general
    Paint backgroundPaint; // for fill color box
    Paint fillPaint; // for icon bitmaps
    Paint strokePaint; // for stroke outline
    
    private int reserved = 0;

    OnTapListener listener;
    int selectedColor;
    int pressedColor;
    int selectedTextColor;
    private GestureDetector gestureDetector;

    public SignatureIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SignatureIconView(Context context) {
        super(context);
        init();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            // Gaining focus enters focus state and selects the first item, if there is one; losing
            // focus clears the selection but leaves touchState unchanged.
            touchState = 2; // focus!
            layout.selectFirst();
            invalidate();
        } else {
            layout.clearSelection();
            invalidate();
        }
    }

    public void addItem(String displayName, String name) {
        layout.addItem(displayName, name);
        // requestLayout is needed because a new item can add a row and so change the measured
        // height.
        requestLayout();
        invalidate();
    }

    public void setSingleItem(String displayName) {
        clearSignature();
        addItem(displayName, displayName);
    }

    private void clearSignature() {
        layout.release();
    }

    public void setListener(OnTapListener listener) {
        this.listener = listener;
    }

    static float dpToPx(int dp) {
        // The added 0.5 makes the caller's int cast round to the nearest pixel; 14 dp at density 2
        // gives 28.5, cast to 28.
        return (dp * Resources.getSystem().getDisplayMetrics().density) + 0.5f;
    }

    private final void init() {
        listener = null;
        layout = new SignatureLayout(this);
        textPaint = new Paint();

        textPaint.setAntiAlias(true);
        textPaint.setTextSize(dpToPx(14));
        textPaint.setColor(0xFFFFFFFF);
        // The text size above is in dp, but this padding is raw pixels and is read by the layout
        // for item sizes.
        setPadding(10, 4, 10, 6);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(0xFFCCCCCC);

        fillPaint = new Paint();

        strokePaint = new Paint();
        strokePaint.setColor(0xFF999999);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(2);

        Resources res = getContext().getResources();
        selectedColor = res.getColor(R.color.selection);
        pressedColor = res.getColor(R.color.pressed);
        selectedTextColor = res.getColor(R.color.calendar_event_selected_text_color);

        gestureDetector = new GestureDetector(getContext(), new SignatureGestureListener(this));

        setClickable(true);
        // The view is its own context-menu listener, so performLongClick from onKeyUp reaches
        // onCreateContextMenu, which adds no items.
        setOnCreateContextMenuListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Items are laid out at the offered width before measureHeight because layoutItems sets
        // the row height that getRowHeight returns.
        layout.layoutItems(textPaint, width);
        int myWidth = measureWidth(widthMeasureSpec);
        int myHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(myWidth, myHeight);
    }

    private int measureWidth(int widthMeasureSpec) {
        int ret = 0;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Every branch returns the spec size, so the view always takes the full offered width.
        if (mode == MeasureSpec.EXACTLY) {
            ret = width;
        } else if (mode == MeasureSpec.AT_MOST) {
            // take no more than the given width
            ret = Math.min(width, width);
        } else { // unspecified, take the given width
            ret = width;
        }
        return ret;
    }

    private int measureHeight(int heightMeasureSpec) {
        int ret = 0;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Cached for drawItems to use as the text baseline offset, so drawing relies on a measure
        // pass having run first.
        ascent = (int) textPaint.ascent();

        if (mode == MeasureSpec.EXACTLY) {
            ret = height;
        } else {

            // Total height of the laid-out rows plus 4 px, or one row's height if no layout has
            // stored a height yet; rows ending at 90 give 94.
            int layoutHeight = layout.getRowHeight();

            if (mode == MeasureSpec.AT_MOST) {
                // take as much as we need, and no more than height
                ret = Math.min(layoutHeight, height);
            } else { // undefined, take as much as you need
                ret = layoutHeight;
            }
        }
        return ret;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        layout.drawItems(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        // Every action reaches the gesture detector so it sees complete down, move and up
        // sequences; down, move, up and cancel always report the event as handled.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                gestureDetector.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                gestureDetector.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                gestureDetector.onTouchEvent(event);
                // Release ends the pre-context-menu state so the item goes back to normal colors;
                // other states are kept.
                if (touchState == 3) {
                    touchState = 0;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                gestureDetector.onTouchEvent(event);
                // Cancel drops the selection so no item stays highlighted.
                layout.clearSelection();
                invalidate();
                break;
            default:
                if (gestureDetector.onTouchEvent(event)) {
                    break;
                }
                // Other actions fall back to default View handling only when the detector does not
                // consume them.
                handled = super.onTouchEvent(event);
                break;
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hold time decides between tap and long press below; with a 500 ms timeout, a 300 ms
        // hold counts as a tap.
        long timeHeld = event.getEventTime() - event.getDownTime();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (touchState == 0) {
                    break;
                }
                // handle enter
                if (touchState == 1) {
                    // From touch-down state, a release only moves to focus state and does not tap.
                    touchState = 2;
                    invalidate();
                    break;
                } else {
                    if (timeHeld < ViewConfiguration.getLongPressTimeout()) {
                        // for regular clicks, find out what was selected, then do callback
                        if (layout.getSelectedItem() != null && listener != null) {
                            // The tap fires only when an item is selected and a listener is set;
                            // the state resets to 0 either way.
                            listener.onTap();
                        }
                        touchState = 0;
                        invalidate();
                        break;
                    } else {
                        // for long clicks, fire long click
                        // set pre context menu state
                        touchState = 3;
                        // State 3 shows the pressed colors until a touch release or a key press
                        // changes it.
                        invalidate();
                        performLongClick();
                    }
                }
                break;
        }
        // fall through call super
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean redraw = false;
        boolean handled = true;
        // get focus if we don't have it
        // handle direxction
        touchState = 2;

        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                // Enter is consumed without moving the selection.
                return handled;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // With a selection, it moves to the neighbor index. If selectIndex refuses, the
                // selection and state are cleared and the key goes to super below, whose result
                // decides whether it is consumed. Without a selection, the first item is selected.
                if (layout.hasSelection()) {
                    SignatureItem sel = layout.getSelectedItem();
                    if (sel == null) {
                        break;
                    }
                    if (layout.selectIndex(sel.rightNeighbor)) {
                        redraw = true;
                    } else {
                        touchState = 0;
                        layout.clearSelection();
                        invalidate();
                    }
                } else {
                    layout.selectFirst();
                    redraw = true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (layout.hasSelection()) {
                    SignatureItem sel = layout.getSelectedItem();
                    if (sel == null) {
                        break;
                    }
                    if (layout.selectIndex(sel.leftNeighbor)) {
                        redraw = true;
                    } else {
                        touchState = 0;
                        layout.clearSelection();
                        invalidate();
                    }
                } else {
                    layout.selectFirst();
                    redraw = true;
                }
                break;
            // Up and down use the same targets as left and right, because layoutItems sets top to
            // the previous item and bottom to the next.
            case KeyEvent.KEYCODE_DPAD_UP:
                if (layout.hasSelection()) {
                    SignatureItem sel = layout.getSelectedItem();
                    if (sel == null) {
                        break;
                    }
                    if (layout.selectIndex(sel.topNeighbor)) {
                        redraw = true;
                    } else {
                        touchState = 0;
                        layout.clearSelection();
                        invalidate();
                    }
                } else {
                    layout.selectFirst();
                    redraw = true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (layout.hasSelection()) {
                    SignatureItem sel = layout.getSelectedItem();
                    if (sel == null) {
                        break;
                    }
                    if (layout.selectIndex(sel.bottomNeighbor)) {
                        redraw = true;
                    } else {
                        touchState = 0;
                        layout.clearSelection();
                        invalidate();
                    }
                } else {
                    layout.selectFirst();
                    redraw = true;
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }

        // Only a successful move or first selection consumes the key outright; otherwise super's
        // result is returned.
        if (redraw) {
            invalidate();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }
}
