package com.dorrezo.hermes.dashboard.listview;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.dashboard.CalendarListAdapter;
import com.dorrezo.hermes.dashboard.ItemCursorAdapter;
import com.dorrezo.hermes.dashboard.MailListAdapter;
import com.dorrezo.hermes.dashboard.TaskCursorAdapter;

/**
 * List view that is shown within the dashboard. has a handle to a handler for async 
 * loading of data and a cursor that stores the data
 * 
 * Abstract classes,make it easy when implementing a particular list
 * */
public abstract class DashBoardList extends ListView implements AdapterView.OnItemClickListener {
	
	// activity
	protected final Activity activity;
	/**
	 * Must be an Activity: the constructor casts it, and the empty view needs its layout.
	 */
	protected Context context;
		
	private ItemCursorAdapter adapter;

	// data
	public Cursor cursor;
	protected AsyncQueryHandler queryHandler;

	/** The view to show if the list is empty */
	private View emptyView;
	
	private ListDataObserver observer;

	private static final String LOG_TAG = DashBoardList.class.getSimpleName();


	/**
	 * setUp runs inside this constructor, before any subclass field is set. So getListType and
	 * getEmptyText must not depend on subclass fields.
	 */
	public DashBoardList(Context context, AsyncQueryHandler handler) {
		super(context);
		this.context = context;		
		activity = (Activity) context;
		queryHandler = handler;
		setUp();
	}

	
	private void setUp() {
		// init empty view
		createEmptyView();

		/** observer for detecting list changes */
		observer = new ListDataObserver(this);

		// The cursor is still null here; swapCursor supplies the data later.
		adapter =  createAdapter(getListType());
		// target must implement onItemClickListener
		this.setOnItemClickListener((OnItemClickListener) this);
	}

	
	/**
	 * we receive a cursor from the event handler. set this value to the
	 * listCursor. if there is a currently active cursor, then unregister the
	 * observer, and close
	 * 
	 * @param cursor
	 */
	public void swapCursor(Cursor cursor) {

		if (this.cursor != null) {
			this.cursor.unregisterDataSetObserver(observer);
			this.cursor.close();			
		}
		this.cursor = cursor;

		if (this.cursor != null) {
			this.cursor.registerDataSetObserver(observer);
		}

		if (this.cursor != null) {
			this.adapter.changeCursor(this.cursor);
		}

		// The ListView shows or hides the empty view by itself from the adapter's count.
		this.setEmptyView(emptyView);
		this.setAdapter(adapter);

		// Hidden explicitly only when rows exist.
		if ((this.cursor != null) && (this.cursor.getCount() > 0)) {
			hideEmptyView();
		}

	}

	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Releases the cursor when the view leaves the window.
		if (this.cursor != null) {
			this.cursor.unregisterDataSetObserver(observer);
			this.cursor.close();			
			this.cursor = null;
		}			
	}

	/**
	 * Create emptyview layout
	 * */
	public void createEmptyView() {

		// The activity layout must already contain the View_Lists ViewFlipper, because the empty
		// view is added to it.
		LayoutInflater inflater = (LayoutInflater) activity.getLayoutInflater();
		emptyView= inflater.inflate(R.layout.empty_dashboard,null);
		emptyView.setVisibility(View.GONE);
		String text = this.getEmptyText();
		TextView textView = (TextView)emptyView.findViewById(R.id.text);
		textView.setText(text);
		ViewFlipper viewFlipper = (ViewFlipper) activity
				.findViewById(R.id.View_Lists);

		LayoutParams layoutParam = new AbsListView.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		// Added to the flipper, not to this list, so it can take the list's place.
		viewFlipper.addView(emptyView, layoutParam);
	
	}
	
	public void hideEmptyView() {

		emptyView.setVisibility(View.GONE);

	}

	/**
	 * list adapter; specifies the row item layout for displaying rows
	 * 
	 * @param type list type
	 * @return the adapter, or null for an unknown type
	 */
	public ItemCursorAdapter createAdapter(int type) {

		// An unknown type returns null.
		ItemCursorAdapter adapter = null;

		switch (type) {
		case 0: {
			adapter =   new MailListAdapter(context,R.layout.dashboard_list_mail_item, cursor);		
			break;
		}
		case 1: {
			adapter =   new CalendarListAdapter(context,	R.layout.dashboard_list_item, cursor);				
			break;
		}
		case 2: {
			adapter =   new TaskCursorAdapter(context,R.layout.dashboard_list_tasks_item, cursor);		
			break;
		}
		default:
			break;
		}
		return adapter;
	}
	
	
	/**
	 * Called when registering data observer.
	 */
	public void registerObserver() {
	}

	/**
	 * Called when unregistering data observer
	 */
	public void unregisterObserver() {
	}

	abstract public int getListType();
	abstract public String getEmptyText();

}
