/*
 * Shows one mail message body in a ViewAnimator whose child 0 is always a loading view; later
 * children hold a lazily created WebView and a full-screen toggle button. Once loadItem attaches
 * it to an AdapterView, a changed selection is passed to a SelectionCallback through
 * onPositionSelected. loadData then binds or resets the WebView, renders the HTML with preference
 * colors and reports read and truncated state. loadedId, loadingId and selectedPosition together
 * decide whether a selection needs a new load. setAdapterView must be called once before loadItem,
 * loadData or setPosition.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ZoomButtonsController;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.ErrorMessages;

import java.io.File;

import junit.framework.Assert;

/**
 * Acts as the list's OnItemSelectedListener from loadItem until resetView detaches it.
 */
public class BodyView extends ViewAnimator implements AdapterView.OnItemSelectedListener {
    
    final static String TAG = BodyView.class.getSimpleName();
    
    /**
     * Set once by setAdapterView; for loadItem its selected item must be a Cursor.
     */
    private AdapterView listView;
    /**
     * Own zoom overlay, created only on the fallback path in bindWebViewIfUnbound; otherwise null.
     */
    private ZoomController zoomControls;
    private RelativeLayout buttonContainer;
    /**
     * Dropped by loadData and rebuilt by the next intercepted touch.
     */
    public ZoomControlButton fullScreenButton;
    public boolean fullScreen;
    Context context;
    private BodyWebViewClient webViewClient;
    private View loadingView;
    private FrameLayout.LayoutParams matchParams;
    /**
     * The WebView's own zoom buttons controller, found by reflection, or null.
     */
    private ZoomButtonsController zoomController;
    private SelectionCallback loadListener;
    HeaderListener headerListener;
    private ZoomableTextLayout pageController;
    private GestureFilterWebView webView;
    private TextView loadingText;
    /**
     * Child index of the WebView's container, -1 until the WebView is bound.
     */
    int webViewIndex;
    private int webViewPosition;
    /**
     * Last non-loading child shown, which restoreChild returns to.
     */
    private int lastDisplayedChild;
    /**
     * Latest position from setPosition or onItemSelected, returned by getPosition.
     */
    private int position;
    
    public static final int DEFAULT_TEXT_COLOR = 0xff000000; // black. 
    public static final int DEFAULT_BG_COLOR =   0xffFFFFFF; // white.
    
    /**
     * Item id of the message being loaded, or -1 while no item is loading.
     */
    private long loadingId;
    
    /**
     * Item id of the loaded message, or -1 if none is loaded.
     */
    long loadedId;
    
    /**
     * Scale applied to the WebView on creation and in resetLoading; loadItem recomputes it.
     */
    private int initialScale;
    /**
     * Position of the last selection that started a load, -1 after onNothingSelected.
     */
    private int selectedPosition;

    public BodyView(Context context) {
        this(context, null);
    }

    public BodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadedId = -1;
        loadingId = -1;
        loadListener = null;
        headerListener = null;
        zoomControls = null;
        // The start scale is the value dpToPx returns for 100.
        initialScale = (int) ErrorMessages.dpToPx(100);
        selectedPosition = -1;
        pageController = null;
        webView = null;
        webViewIndex = -1;
        webViewPosition = -1;
        this.position = -1;
        this.fullScreen = false;
        // Set up the webViewClient; it is just a simple subclass of webViewClient
        // so we don't have to do it in the outer class
        webViewClient = new BodyWebViewClient(this);
        
        LayoutInflater li = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // create a loading view
        loadingView = li.inflate(R.layout.loading_view, this, false);
        matchParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        loadingText = (TextView) loadingView.findViewById(R.id.loading_textview);
        
        // add the loading view
        addView(loadingView, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
    
    /**
     * Associates a {@link SelectionCallback} with this object.
     * @param listener The listener that will be notified about the selected item.
     */
    public void setLoadListener(SelectionCallback listener) {
        loadListener = listener;
    }

    public void setHeaderListener(HeaderListener listener) {
        headerListener = listener;
    }

   /**
    * Hides only the reflective controller; the own ZoomController overlay is left as it is.
    */
   public void hideZoomControls() {
        if (pageController != null) {
            pageController.resetZoom();
        }
        if (webView != null && zoomController != null) {
            zoomController.setVisible(false);
        }
    }
    
    /** @return The ID of the message currently loaded in the body, or -1 if none is loaded.
     */
    public long getLoadedId() {
        return this.loadedId;
    }
    
    public boolean isLoadingShown() {
        return (getDisplayedChild() == 0);
    }
    
    /**
     * Applies the preference setting for webview background and text color, if any,
     * to the current webview.
     */
    final void applyWebViewColors() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int bgColor = prefs.getInt("webview_background_color", DEFAULT_BG_COLOR);
        int textColor = prefs.getInt("webview_text_color", DEFAULT_TEXT_COLOR);
        
        // An opaque color gives eight hex digits, so dropping the first two removes the alpha:
        // 0xff336699 gives "#336699".
        String colorBgHex = "#" + Integer.toHexString(bgColor).substring(2);
        String colorTxtHex = "#" + Integer.toHexString(textColor).substring(2);
        
        // webView must already exist, as loadData binds it; otherwise this throws
        // NullPointerException.
        webView.setBackgroundColor(bgColor);
        
        // Restyle the loaded page via JavaScript where it is enabled; the colors are
        // also set by the style that loadData adds. With the default colors
        // the page is left as is.
        if (bgColor != DEFAULT_BG_COLOR || textColor != DEFAULT_TEXT_COLOR) {       
            webView.loadUrl("javascript:(function() { " +
                    "document.getElementsByTagName('body')[0].style.color = '" + colorTxtHex + "'; " +
                    "document.getElementsByTagName('body')[0].style.backgroundColor = '" + colorBgHex + "'; " +
                    "document.getElementsByTagName('div')[0].style.color = '" + colorTxtHex + "'; " +
                    "document.getElementsByTagName('div')[0].style.backgroundColor = '" + colorBgHex + "'; " +
                    "document.getElementsByTagName('table')[0].style.color = '" + colorTxtHex + "'; " +
                    "document.getElementsByTagName('table')[0].style.backgroundColor = '" + colorBgHex + "'; " +
                    "})()");
        }   
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    // event handlers
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches are never consumed here; the result always comes from the ViewAnimator itself.
        boolean interceptNext = false;
        if (isLoadingShown()) {
            interceptNext = super.onInterceptTouchEvent(ev);
        } else {
            //create fullscreen button

        	if(fullScreenButton == null){
                buttonContainer = new RelativeLayout(context);
                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            	ZoomControlButton zoomButton = fullScreenButton = new ZoomControlButton(context);
            	zoomButton.setAlpha(120);
            	Drawable buttonBackground = zoomButton.getBackground(); 
            	if (buttonBackground != null) {
            	    buttonBackground.setAlpha(120);
            	}
            	zoomButton.setClickable(true);

            	// fullScreen survives rebuilds, so the new button shows the icon for the current
            	// mode.
            	if(!fullScreen)
            		zoomButton.setImageResource(R.drawable.btn_full_screen);
            	else
            		zoomButton.setImageResource(R.drawable.btn_default_screen);

            	zoomButton.setOnClickListener(new BodyFullScreenClickListener(this));
            	buttonContainer.addView(zoomButton);
                FrameLayout.LayoutParams bodyLayout = new FrameLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                bodyLayout.gravity = Gravity.RIGHT;
                bodyLayout.rightMargin = 5;
                // Added as the last child so it draws above the message content.
                addView(buttonContainer, getChildCount(), bodyLayout);
                // ViewAnimator.addView hides each child added after the first, so the container is
                // made visible again to overlay the shown child.
                buttonContainer.setVisibility(View.VISIBLE);
                buttonContainer.setFocusable(false);
                zoomButton.setFocusable(false);
        	}
            
            // A touch either shows the button and starts its fade-out timer, or restarts the timer
            // when it is already shown, so it stays while the user keeps touching.
            if(fullScreenButton != null && fullScreenButton.getVisibility() != View.VISIBLE) {
                // show the button
                fullScreenButton.setZoomVisible(true, true);
                fullScreenButton.scheduleFadeOut(TextViewZoomControl.zoomControlsTimeout);
            } else if (fullScreenButton != null && fullScreenButton.getVisibility() == View.VISIBLE) {
                fullScreenButton.scheduleFadeOut(TextViewZoomControl.zoomControlsTimeout);
            }

            // The same show-or-extend rule applies to the own zoom overlay, which exists only on
            // the fallback path.
            if(webView != null && zoomControls != null && !zoomControls.isVisible()){
                zoomControls.setZoomVisible(true, true);
                zoomControls.scheduleHide(TextViewZoomControl.zoomControlsTimeout);
            } else if(webView != null && zoomControls != null && zoomControls.isVisible()){
                zoomControls.scheduleHide(TextViewZoomControl.zoomControlsTimeout);
            }

            interceptNext = super.onInterceptTouchEvent(ev);
        }
        return interceptNext;

    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // private and package stuff
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Ensures that the WebView is attached. If not yet attached, attempts to attach and bind it (i.e.,
     * initialize its attributes). If creating the WebView throws a
     * {@link android.database.sqlite.SQLiteException}, the WebView database is deleted and
     * creation is retried.
     */
    private void bindWebViewIfUnbound() {
        if (webView == null) {
            try {
                webView = new GestureFilterWebView(context);
            } catch (SQLiteException se) {
               String dataBaseName = context.getDatabasePath("webview").getAbsolutePath() + ".db";
               try {
                   File file = new File(dataBaseName);
                   if (file.exists()) {
                       file.delete();
                   }
               } catch (Exception e) {
                   // do nothing.
               }

               // A second SQLiteException here is not caught and reaches the caller.
               webView = new GestureFilterWebView(context);
            }
            // bind stuff to the webView
            webView.setWebViewClient(webViewClient);
            webView.setVerticalScrollBarEnabled(true);

            webView.setInitialScale(initialScale);
            WebSettings ws = webView.getSettings();
            ws.setBlockNetworkImage(false);
            ws.setSupportZoom(true);
            ws.setJavaScriptEnabled(false);
            // Built-in zoom starts off and is turned on below only when the own overlay is not
            // created.
            ws.setBuiltInZoomControls(false);
            ws.setSavePassword(false);    

            // add it to ourselves, hidden
            webViewIndex = getChildCount();
            // The WebView sits in a RelativeLayout so the fallback zoom buttons can be laid over
            // its bottom center; the container takes the next child index.
            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.addView(webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(relativeLayout, webViewIndex, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            
            // look up the WebView's own zoom buttons controller via reflection
            try {
                // getZoomButtonsController is looked up by name; any failure, such as the method
                // being absent, leaves zoomController null.
                zoomController = (ZoomButtonsController) Class.forName("android.webkit.WebView").getMethod("getZoomButtonsController").invoke(webView);
            }
            catch (Exception e) {
                zoomController = null;
            }
            int sdkVersion = 0;
            try {
                // Build.VERSION.SDK is a string; if it does not parse, sdkVersion stays 0 and
                // counts as below 11.
                sdkVersion = Integer.parseInt(Build.VERSION.SDK);
            } catch (Exception e) {
                // sdkVersion == 0 indicates an error
            }
            boolean haveSupportBuiltinZoom =
                ((sdkVersion >= 11) /* Build.VERSION_CODES.HONEYCOMB */) ;
            // In effect this holds only when reflection found no controller and the SDK level is
            // below 11 (or 0); then the own ZoomController is placed at bottom center. In every
            // other case the WebView's built-in zoom controls are enabled.
            if (zoomController == null && (zoomController != null || !haveSupportBuiltinZoom)) {
                RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                buttonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                zoomControls = new ZoomController(context, webView);
                relativeLayout.addView(zoomControls.getView(), buttonLayoutParams);
            }
            else {
                ws.setBuiltInZoomControls(true);
            }
        }
        else {
            // An existing WebView is reused rather than recreated.
            resetWebView(webView);
        }
    }
    
    /**
     * Clears the field webView; the parameter only gates the call. With built-in zoom
     * (zoomControls null) nothing is reset.
     */
    private void resetWebView(WebView webView) {
        if ((zoomControls != null) && (webView != null)) {
            this.webView.clearView();
            zoomControls.enableZoom();
        }
    }

    final void showChild(int nextChild) {
        // The switch is skipped when the child is already shown, but the loading text colors below
        // are refreshed on every call so preference changes take effect.
        if (nextChild != getDisplayedChild()) {
            setDisplayedChild(nextChild);
            // Child 0 is not recorded, so restoreChild returns to content rather than to the
            // loading view.
            if (nextChild != 0) {
                lastDisplayedChild = nextChild;
            }
        }

        final SharedPreferences prefList = PreferenceManager.getDefaultSharedPreferences(context);
        int bgColor = prefList.getInt("webview_background_color", DEFAULT_BG_COLOR);
        int txtColor = prefList.getInt("webview_text_color", DEFAULT_TEXT_COLOR);

        loadingText.setTextColor(txtColor);
        loadingText.setBackgroundColor(bgColor);
    }

    public void resetView() {
        showChild(0);
        // Without the listener, selections start no loads until loadItem attaches it again.
        if (listView != null) listView.setOnItemSelectedListener(null);
    }

    public void setAdapterView(AdapterView adapterView) {
        // A second call fails with junit's AssertionFailedError, so the adapter view can be set
        // only once.
        Assert.assertNull(listView);
        listView = adapterView;
    }
    
    /**
     * positionDp only feeds the WebView start scale through dpToPx.
     */
    public void loadItem(int positionDp) {
        
        // set the initial webView scale
        initialScale = (int) ErrorMessages.dpToPx(positionDp);
        
        final int selection = listView.getSelectedItemPosition();
        final long selectionId = listView.getSelectedItemId();

        // The row must have body_truncated and read columns; getColumnIndexOrThrow throws
        // IllegalArgumentException if either is missing.
        final Cursor cursor = (Cursor) listView.getSelectedItem();

        // notify the listener of the selected item's state
        if (cursor != null && this.loadListener != null) {
            // The second argument is true when body_truncated is 1, the third when read is 0.
            this.loadListener.onStateChanged(selectionId,
                cursor.getInt(cursor.getColumnIndexOrThrow("body_truncated")) == 1,
                cursor.getInt(cursor.getColumnIndexOrThrow("read")) == 0);
        }
        listView.setOnItemSelectedListener(this);

        if (this.loadedId == selectionId && selection != -1) {
            // onItemSelected isn't called since id is the same with mLoadedId,
            // simulate to show body properly
            showChild(0);
            // With loadedId cleared, the next loadData treats this item as new and scrolls to the
            // top, and restoreChild does nothing until then.
            this.loadedId = -1L;
            if (this.loadListener != null) {
                this.loadListener.onPositionSelected(selection, selectionId);
            }
        }
    }

    public void resetLoading(long id) {
        if (webView != null) {
            if (webView != null && zoomController != null) {
                zoomController.setVisible(false);
            }
            // Stops any page still loading and blanks it so the previous body is not seen while
            // the next one loads.
            webView.stopLoading();
            webView.clearView();
            // Restores the start scale, which loadItem may have changed.
            webView.setInitialScale(initialScale);
        }

        if (pageController != null) {
            pageController.release();
            pageController.clearText();
            pageController.setZoomPercent(initialScale);
        }
        showChild(0); // always return to loading view.
    }

    public void restoreChild() {
        // Nothing is restored while no message is loaded, so the loading view stays.
        if (loadedId != -1L) {
            showChild(lastDisplayedChild);
        }
    }
    
    public void loadData(int position,  long itemId, String htmlData, boolean isTruncated, boolean markRead) {
        // Dropping the button here makes the next intercepted touch rebuild it as the top child.
        if (buttonContainer != null) {
                removeViewInLayout(buttonContainer);
        }
        fullScreenButton = null;
        bindWebViewIfUnbound();

        // The color style is prepended so its !important rules override the message's own body,
        // div and table colors; "mailto:" is the base URL for relative links.
        webView.loadDataWithBaseURL("mailto:", colorStyle() + htmlData, "text/html", "utf-8", null);
        // The scroll resets only for a different message, so reloading the same item keeps the
        // reading position.
        if (loadedId != itemId) {
            webView.scrollTo(0, 0);
        }
        this.loadedId = itemId;
        // loadingId -1 marks the load done; a reselection of this item is then matched through
        // loadedId.
        this.loadingId = -1;

        // The selection may have moved on while this item loaded, so state is reported only if it
        // is still selected; otherwise a warning is logged.
        if (listView.getSelectedItemId() == itemId) {
            if (loadListener != null) {
                this.loadListener.onStateChanged(itemId, isTruncated, markRead);
            }
        } else {
            Log.w(TAG, "loadData() - itemId != selectedItemdId, " + itemId + ", "
                + listView.getSelectedItemId());
        }
    }

    private String colorStyle() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int bgColor = prefs.getInt("webview_background_color", DEFAULT_BG_COLOR);
        int textColor = prefs.getInt("webview_text_color", DEFAULT_TEXT_COLOR);
        // Default colors give an empty string, leaving the message's own styling untouched.
        if (bgColor == DEFAULT_BG_COLOR && textColor == DEFAULT_TEXT_COLOR) {
            return "";
        }
        String colorBgHex = "#" + Integer.toHexString(bgColor).substring(2);
        String colorTxtHex = "#" + Integer.toHexString(textColor).substring(2);
        // For example, background 0xff202020 and text 0xffe0e0e0 give color #e0e0e0 and
        // background-color #202020 for body, div and table.
        return "<style>body, div, table { color: " + colorTxtHex + " !important; background-color: "
                + colorBgHex + " !important; }</style>";
    }

    public void setPosition(int position) {
        this.position = position;
        if (listView.getSelectedItemPosition() != position) {
            // Clamped to the last item: position 7 in a 5-item list selects 4.
            listView.setSelection(Math.min(position, listView.getCount() - 1));
        }
    }

    public int getPosition() {
        return this.position;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // when same message is selected, do nothing because we already loaded/loading
        // same thing.
        this.position = position;
        // A load starts when the position changed or the id is neither loaded nor loading. With id
        // 42 loaded at position 3, reselecting position 3 with id 42 is discarded, but if position
        // 3 now holds id 50 it loads.
        if (selectedPosition != position || (loadedId != id && loadingId != id)) {
            if (loadListener != null) {
                loadListener.onPositionSelected(position, id);
                // loadingId is set only when a listener exists to start the load.
                loadingId = id;
            }
            selectedPosition = position;
        } else {
            Log.w(TAG, "same selection - discarded! - selection:" + position + ", mLoaded:"
                + loadedId + ", mLoadingId:" + loadingId);
            if (isLoadingShown()) { // loading same item, turn back
                restoreChild();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
        // Clearing both makes the next selection, even of the same row, start a load.
        selectedPosition = -1;
        loadedId = -1;
    }
    
    public boolean isFullScreen() {
        return fullScreen;
    }
    
    /**
     * Only the button icon and the flag change; the layout is left as it is.
     */
    public void enterFullScreen() {
    	if(fullScreenButton != null)
        fullScreenButton.setImageResource(R.drawable.btn_default_screen);

        fullScreen =  true;
    }

    public void exitFullScreen() {
    	if(fullScreenButton != null)
        fullScreenButton.setImageResource(R.drawable.btn_full_screen);

        fullScreen =  false;
    }
}
