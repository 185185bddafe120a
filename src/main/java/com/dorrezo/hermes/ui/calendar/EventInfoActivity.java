/*
 * Shows one calendar event that the launching intent names by URI: its times, recurrence,
 * location, description, category icon, attendees and an editable reminder. onCreate queries the
 * row. loadEventData and readEventRow cache the event's id, times, time zone and recurrence, plus
 * the parent row when this row is an exception. computeFlags then derives the edit and delete
 * permissions, and bindEventViews, populateAttendees and the reminder helpers fill the layout.
 * onCursorChanged reruns the same load-and-bind path when the observed row changes, and onPause
 * writes a single chosen reminder back through EditEvent. The options menu leads to editing,
 * duplicating, deleting, replying and categorizing, and received meetings also get a
 * MeetingDialog.
 */
package com.dorrezo.hermes.ui.calendar;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.text.method.HideReturnsTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrezo.hermes.Address;
import com.dorrezo.hermes.R;
import com.dorrezo.hermes.util.Accounts;
import com.dorrezo.hermes.util.EasAttendees;
import com.dorrezo.hermes.util.EasCalendars;
import com.dorrezo.hermes.util.ProviderUtils;
import com.dorrezo.hermes.providers.calendar.CalendarRefresher;
import com.dorrezo.hermes.providers.helper.FolderColorCache;
import com.dorrezo.hermes.providers.helper.MsTimeZoneParser;
import com.dorrezo.hermes.providers.helper.RecurrenceRule;
import com.dorrezo.hermes.ui.ErrorMessages;
import com.dorrezo.hermes.ui.common.AddressView;
import com.dorrezo.hermes.ui.common.CategoryColorView;
import com.dorrezo.hermes.ui.common.CategoryPickerDialog;
import com.dorrezo.hermes.ui.common.ItemActionListener;
import com.dorrezo.hermes.ui.calendar.meeting.MeetingDialog;
import com.dorrezo.hermes.ui.contacts.ContactsSenderSearchActivity;
import com.dorrezo.hermes.ui.mail.Composer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Serves as the click listener for each reminder row's remove button, and as the
 * ItemActionListener for taps on attendee addresses.
 */
public class EventInfoActivity extends ViewObserveFromServer implements View.OnClickListener, ItemActionListener {
	/**
	 * Every read from the event cursor uses a fixed index into this array: for example, 16 is
	 * dtstart and 20 is start_time_millis. Reordering or inserting entries changes what each of
	 * those reads returns. computeFlags reads the meeting status from index 15.
	 */
	private static final String[] EVENT_PROJECTION = new String[] {
        "_id",             						// 0 don't change
        "title",           						// 1 don't change
        "rrule",           						// 2 don't change
        "allday",         						// 3 don't change
        "timezone",  							// 4 don't change
        "description",     						// 5 don't change
        "eventLocation",  						// 6 don't change
        "reminder",		     					// 7 don't change
        "meeting_status",       				// 8 don't change
        "original_event_id",    				// 9 don't change
        "sync_dirty",   			  			// 10 don't change
        "organizer_email",   					// 11 don't change
        "exception_id",   			  			// 12 don't change
        "organizer_name",	  					// 13 don't change
        "folder_rowid",							// 14 don't change
        "meeting_status", 						// 15 don't change
        "dtstart",								// 16 don't change
        "dtend",								// 17 don't change
        "duration",								// 18 don't change
        "dt_stamp",								// 19 don't change
        "start_time_millis", 					// 20 don't change
        "end_time_millis",	 					// 21 don't change
        "categories_index", 					// 22 don't change
    };
	
	/**
	 * Reads use index 1 for type, 2 for response status, 3 for name and 4 for email.
	 */
	private static final String[] ATTENDEE_PROJECTION = new String[] {
        "eas_attendees._id",         			// 0 do not change
        "type",             					// 1 do not change
        "status",	            				// 2 do not change
        "name",           						// 3 do not change
        "email",    							// 4 do not change
    };
	
	private static final int[] ATTENDEE_COLUMN_INDEXES = new int[] {
		3,
		2,
		4,
		5,
	};
	
	private Uri eventUri;
	private long eventId;
	private Cursor eventCursor;
    private long beginTime;       	// in UTC milliseconds since epoch
    private long endTime;         	// in UTC milliseconds since epoch
    /**
     * Minute values parsed from resources, matched by position with reminderLabels.
     * EditEvent.addMinutesToList may add the event's own value to both lists.
     */
    private ArrayList reminderMinutes;
    private ArrayList reminderLabels;
    private int defaultReminder;
    private DeleteEventHelper deleteHelper;
    private long folderRowId;
    private ContentValues eventValues;
    private Cursor exceptionCursor = null;
    /**
     * Minutes from the reminder column (index 7), or -1 when that column is null. onCursorChanged
     * compares the old and new values to decide whether the reminder row must be rebuilt.
     */
    private int reminderValue = -1;
    private LinearLayout remindersContainer;
    /**
     * The reminder item rows now shown. onClick removes from it, and updateRemindersVisibility
     * hides the container when it is empty.
     */
    private final ArrayList reminderViews = new ArrayList(0);
    
    private String exceptionRrule = "";  // rrule of the original event when this row is an exception
    
    /**
     * Both flags are only ever set to true, by computeFlags, and onPrepareOptionsMenu uses them to
     * disable the edit and delete items.
     */
    private boolean modifyBlocked = false;
    private boolean deleteBlocked = false;
    /**
     * Nonzero when this row is an exception of a recurring event. Attendees, the category picker
     * and the "all events" edit choice then target that parent row.
     */
    private long originalEventId = 0L;
    private long exceptionId = 0L;
    
    private boolean meetingEvent = false;
    private MeetingDialog meetingDialog;
    
    private String rrule = "";
    private String dtStamp = "";
    
    /**
     * Registered in onResume and unregistered in onPause, so it only receives broadcasts while the
     * activity is in the foreground.
     */
    private final BroadcastReceiver  syncReceiver = new SyncStatusReceiver(this);
    
    /**
     * True when the parent row of an exception has a null reminder. Reminder views are then
     * disabled and onPause saves nothing.
     */
    private boolean noReminder = false;
    /**
     * startMillis and endMillis are parsed from the dtstart/dtend strings and used only for
     * reminder allowance checks. They are separate from beginTime/endTime, which describe the
     * occurrence shown on screen.
     */
    private long startMillis = 0l;
    private long endMillis;
    private TimeZone timeZone = TimeZone.getDefault();
    private String duration = "";
    
    private boolean editLaunched = false;
    
    private String accountEmail = "";
    
    /**
     * The remove button sits inside a reminder item row, which sits inside the container. The row
     * is dropped from both the layout and reminderViews so that the list and the screen stay in
     * step.
     */
    @Override
	public void onClick(View v) {
		LinearLayout reminderItem = (LinearLayout) v.getParent();
		LinearLayout parent = (LinearLayout) reminderItem.getParent();
		parent.removeView(reminderItem);
		reminderViews.remove(reminderItem);
		updateRemindersVisibility();
	}

	@Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Must be requested before setContentView so that updateSyncProgress can show the
        // title-bar spinner.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        Intent intent = getIntent();
        eventUri = intent.getData();
        // Without a data URI the activity never sets a layout or loads anything.
        if (eventUri == null) {
            return;
        }
        ContentResolver cr = getContentResolver();
        
        // These describe the occurrence being viewed and default to 0 when the extras are absent.
        // onCursorChanged later replaces them with the row's millis columns.
        beginTime = intent.getLongExtra("beginTime", 0);
        endTime = intent.getLongExtra("endTime", 0);
        folderRowId = intent.getLongExtra("FolderRowId", -1);
        
        eventCursor = managedQuery(eventUri, EVENT_PROJECTION, null, null, null);
        setContentView(R.layout.event_info_activity);
        
        Resources res = getResources();
        
        // A false result means the row was missing and readEventRow has already called finish().
        if (!loadEventData(cr, res)) {
        	return;
        }
        
		// Each resource string is parsed to an Integer, so "10" becomes 10. A non-numeric entry
		// would throw NumberFormatException here.
		String[] intervals = res.getStringArray(R.array.reminder_minutes_values);
		int len = intervals.length;
		ArrayList newIntervals = new ArrayList(len);
		for (int i = 0; i < len; i++) {
			newIntervals.add(Integer.parseInt(intervals[i]));
		}
		
		reminderMinutes = newIntervals;
		String[] labels = res.getStringArray(R.array.reminder_minutes_labels);
		reminderLabels = new ArrayList(Arrays.asList(labels));
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference is stored as a string and falls back to "10" when unset.
		defaultReminder = Integer.parseInt(prefs.getString(
				"preferences_default_reminder", "10"));
		
		remindersContainer = (LinearLayout) findViewById(R.id.reminders_container);
		
		loadAccountEmail();
		
		// Must run after loadEventData, because it relies on rrule and exceptionRrule being
		// filled.
		computeFlags();
        
		// Binding comes before initReminders because bindEventViews sets reminderValue, which the
		// reminder row is built from.
		bindEventViews(eventCursor);
		populateAttendees();
        initReminders();
        updateRemindersVisibility();
        
        deleteHelper = new DeleteEventHelper(this, true);
        
        if (meetingEvent) {
        	String title = eventCursor.getString(1);
        	if (title == null || title.length() == 0)
        		title = res.getString(R.string.no_title_label);
        	
        	// The id starts as the URI's last segment, which is this row's id. For an exception it
        	// is replaced by the parent id, and this row's dtstart string is passed along.
        	long folderId = Long.parseLong(eventUri.getLastPathSegment());
        	eventCursor.getString(16);
        	String calendarIdStr = null;
        	if (originalEventId != 0) {
        		folderId = originalEventId;
        		calendarIdStr = eventCursor.getString(16);
        	}
        	
            meetingDialog = MeetingDialog.createRecurring(
    				this,
    				folderId,
    				calendarIdStr,
    				title,
    				beginTime,
    				endTime,
    				new EventInfoFinishCallback(this));
        	
            meetingDialog.dispatch(true);
        } else {
        	MeetingDialog.hideButtonGroup(this);
        }
        
    }
    
    /**
     * Returns false only when readEventRow finds no row. Otherwise it records the parent and
     * exception ids from columns 9 and 12, and for a nonzero parent queries the parent row for its
     * recurrence rule and reminder state. It then stores this row's rule and sets the window
     * title.
     */
    private boolean loadEventData(ContentResolver cr, Resources res) {
    	if (readEventRow()) {
    		if (eventCursor != null && ! eventCursor.isNull(9)) {
    			originalEventId = eventCursor.getLong(9);
    			
    			exceptionId = eventCursor.getLong(12);
    			
    			if (originalEventId != 0) {
					Uri originalUri = ContentUris.withAppendedId(EasCalendars.calendarsUri, originalEventId);
                    // This runs again on every cursor change, so the previous parent cursor is
                    // closed before it is replaced.
                    if (exceptionCursor != null) {
                    	exceptionCursor.close();
                    }
                    exceptionCursor = cr.query(originalUri, EVENT_PROJECTION, null, null, null);
                    if (exceptionCursor != null && exceptionCursor.getCount() > 0) {
						if (exceptionCursor.moveToFirst()) {
							exceptionRrule = exceptionCursor.getString(2);
							// An exception inherits "no reminder" from a null reminder column on
							// its parent row.
							noReminder = exceptionCursor.isNull(7);
						}
    				}
    			}
				
    		}
    		
    		if (eventCursor != null) {
    			this.rrule = eventCursor.getString(2);
    		}
    		
    		updateTitle(res);
    		return true;
    	}
    	return false;
    }
    
    /**
     * Accepts every cursor.
     */
    @Override
	protected boolean isCursorValid(Cursor cursor) {
    	return true;
	}
    
    /**
     * The parameter shadows the field. Times come from the millis columns 20 and 21 of the cursor
     * passed in, and the reminder row is rebuilt only when the stored minutes differ from before.
     */
    @Override
	protected void onCursorChanged(Cursor eventCursor) {
		ContentResolver cr = getContentResolver();
        Resources res = getResources();
        
        int oldReminder = reminderValue;
        
        if (loadEventData(cr, res)) {
        	beginTime = eventCursor.getLong(20);
        	endTime = eventCursor.getLong(21);
        	bindEventViews(eventCursor);
        	populateAttendees();
        	if (oldReminder != reminderValue)
        		refreshReminders();
        	updateRemindersVisibility();
        }
	}
    
    /**
     * Supplies the From address for replies. It stays "" when there are no active account values.
     */
    private void loadAccountEmail() {
    	ContentResolver cr = getContentResolver();
    	ContentValues values = Accounts.getActiveAccountValues(
    			cr, new String[] { "email_address" });
        
    	if (values != null) {
    		accountEmail = values.getAsString("email_address");
    	}
    }
	
	/**
	 * An exception shares its parent's attendees, so the query filters on the parent id when there
	 * is one. Locale.ENGLISH keeps the digits ASCII in the selection. The caller must close the
	 * returned cursor.
	 */
	private Cursor queryAttendees() {
		String selection;
		
		if (originalEventId != 0) {
			selection = String.format(Locale.ENGLISH, "event_id=%d", originalEventId);
		} else {
			selection = String.format(Locale.ENGLISH, "event_id=%d", eventId);
		}
		
		ContentResolver cr = getContentResolver();
		return cr.query(EasAttendees.easAttendeesUri, ATTENDEE_PROJECTION,
				selection, null,
				null);
	}
	
	/**
	 * Any attendee row gives the invitation title, and no rows give the plain event title. A null
	 * cursor leaves the title unchanged.
	 */
	private void updateTitle(Resources res) {	
		Cursor cursor = null;
		try {
			cursor = queryAttendees();
			
			if (cursor != null) {
				int size = cursor.getCount();
				if (size != 0) {
					setTitle(res.getString(R.string.event_info_title_invite));
				} else {
					setTitle(res.getString(R.string.event_info_title));
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
	
	/**
	 * For an exception the parent's rule decides whether the event counts as recurring. An
	 * exception row with an empty rrule whose parent has one is therefore treated as recurring by
	 * both CalendarRefresher checks.
	 */
	private void computeFlags() {
		long meetingStatus = eventCursor.getLong(15);
		String rrule = this.rrule;
		if (!TextUtils.isEmpty(exceptionRrule)) {
			rrule = exceptionRrule;
		} 
		
		boolean isRecurring = !TextUtils.isEmpty(rrule);
		
		if (! CalendarRefresher.canDelete(meetingStatus, isRecurring)) {
			deleteBlocked = true;
		}
		
		if (! CalendarRefresher.canModify(meetingStatus, isRecurring)) {
			modifyBlocked = true;
		}
		
		meetingEvent = EasCalendars.isReceivedMeeting(meetingStatus);
	}
	
	/**
	 * The reply and reply-all items follow this, so they show only when populateAttendees found at
	 * least one attendee.
	 */
	private boolean isAttendeesVisible() {
		return findViewById(R.id.attendees_container).getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Clears earlier items first, so repeated calls from onCursorChanged do not duplicate rows.
	 * The section is hidden when there are no attendees.
	 */
	private void populateAttendees() {
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout parent = (LinearLayout) findViewById(R.id.attendees_items_container);
		if (parent != null) {
			parent.removeAllViews();
		}
		
		Cursor cursor = null;
		try {
			cursor = queryAttendees();
			
			if (cursor == null)
				return;
			
			LinearLayout container = (LinearLayout) findViewById(R.id.attendees_container);
			int count = cursor.getCount();
			if (count == 0) {
				container.setVisibility(View.GONE);
				return;
			} else {
				cursor.moveToFirst();
				container.setVisibility(View.VISIBLE);
			}
			
			Resources res = getResources();
			String accepted = res.getString(R.string.status_accpet);
			String declined = res.getString(R.string.status_decline);
			String tentative = res.getString(R.string.status_tentative);
			String noResponse = res.getString(R.string.status_noresponse);
			String none = res.getString(R.string.none);
			
			if (cursor.moveToFirst()) {
				do {
					String name = cursor.getString(3);
					String email = cursor.getString(4);
					int status = cursor.getInt(2);
					
					LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.attendees_item, null);
					parent.addView(itemView);
					
					// The stored name field is parsed as an address. Its personal part is used
					// when present, otherwise the email. When parsing yields nothing, an empty
					// name also falls back to the email, and "<empty>" is the last resort.
					Address[] addresses = Address.parse(name);
					if (addresses.length > 0) {
						if (addresses[0].getPersonal() != null) {
							name = addresses[0].getPersonal();
						} else {
							name = email;
						}
					} else if (TextUtils.isEmpty(name)){
						name = email;
					}
					
					if (TextUtils.isEmpty(name)) {
						name = "<empty>";
					}
					
					itemView.setTag(email);
					
					AddressView aview = (AddressView) itemView.findViewById(R.id.attendees_email);
					
					aview.addAddress(name, email);
					
					// A tap on the address reaches onItemPrimaryAction.
					aview.setListener(this);
				
					TextView tview = (TextView) itemView.findViewById(R.id.attendees_status);
					String sstatus = null;
					// Only codes 0, 2, 3, 4 and 5 get a label. Any other code, such as 1, leaves
					// sstatus null and hides the status text.
					switch (status) {
					case 2:
						sstatus = tentative;
						break;
					case 3:
						sstatus = accepted;
						break;
					case 4:
						sstatus = declined;
						break;
					case 0:
						sstatus = none;
						break;
					case 5:
						sstatus = noResponse;
						break;
					}
					
					// Status text is never shown for received meetings.
					if (sstatus == null || meetingEvent) {
						tview.setVisibility(View.GONE);
					} else {
						tview.setText(sstatus);
					}
					
				} while (cursor.moveToNext());
				
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

    @Override
    protected void onResume() {
        // Runs before super.onResume so the cached fields are current and the base class observes
        // the cursor again.
        readEventRow(); // update event record when resume activity
        super.onResume();

        if (exceptionCursor != null) {
        	// Reactivates the parent cursor that onPause deactivated.
        	exceptionCursor.requery();
        }
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dorrezo.hermes.intent.action.SYNC_ITEMS_STARTED");
        intentFilter.addAction("com.dorrezo.hermes.intent.action.SYNC_ITEMS_FAILED");
        intentFilter.addAction("com.dorrezo.hermes.intent.action.SYNC_ITEMS_DONE");
        
        registerReceiver(syncReceiver, intentFilter);
        // Checked immediately because broadcasts sent while the activity was paused were not
        // received.
        updateSyncProgress();
        updateCategoryIcon();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Marks the title selected on every focus change; a TextView with marquee ellipsizing only
        // scrolls while it is selected.
        final TextView titleTextView = (TextView)findViewById(R.id.title);
        if (titleTextView != null) {
            titleTextView.setSelected(true);
        }
        super.onWindowFocusChanged(hasFocus);
    }
    
	/**
	 * Shows the indeterminate title-bar spinner while ProviderUtils reports pending commands for
	 * code 4, and hides it otherwise.
	 */
	final void updateSyncProgress() {
		if (ProviderUtils.hasPendingCommands(this.getContentResolver(),
				4)) {
			this.setProgressBarIndeterminateVisibility(true);
        } else {
        	this.setProgressBarIndeterminateVisibility(false);
        }
	}
    
    /**
     * Finishes the activity when the cursor is null or empty, or cannot move to its first row.
     * Otherwise it caches the id, the parsed start and end, the duration, the time zone from
     * MsTimeZoneParser and the stamp, then hands the cursor to the base class to observe.
     */
    private boolean readEventRow() {
        if (eventCursor != null && eventCursor.getCount() > 0) {
            if (! eventCursor.moveToFirst()) {
                finish();
            } else {
                eventId = eventCursor.getInt(0);
                startMillis = parseTime(eventCursor.getString(16));
                endMillis = parseTime(eventCursor.getString(17));
                duration = eventCursor.getString(18);
                String timeZoneId = eventCursor.getString(4);
                timeZone = new MsTimeZoneParser(timeZoneId).getTimeZone();
                dtStamp = eventCursor.getString(19);
                super.observeCursor(eventCursor);
                return true;
            }
        } else {
            finish();
        }
        return false;
    }
    
	private void updateCategoryIcon() {
		FrameLayout layout = (FrameLayout) findViewById(R.id.category_icon_layout);
		if (layout != null) {
			if (ErrorMessages.isCategoryVisible(this, 4)) {
				layout.setVisibility(View.VISIBLE);
			} else {
				layout.setVisibility(View.GONE);
			}
		}
	}
    
    /**
     * Converts a date-time string through android.text.format.Time. toMillis(false) makes Time
     * recompute daylight saving instead of trusting its isDst field.
     */
    private long parseTime(String time) {
    	Time t = new Time();
    	t.parse(time);
    	
        long millis = t.toMillis(false);
        return millis;
    }

    /**
     * Saves only when exactly one reminder item yields a value. A recurring event that is not an
     * exception must first pass EditEvent.isReminderAllowed for its start, end and zone. An
     * exception or a single event saves unless its parent has no reminder.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (exceptionCursor != null) {
			exceptionCursor.deactivate();
		}
        ContentResolver resolver = getContentResolver();
        ArrayList reminderValues = EditEvent.getReminderMinutes(reminderViews, reminderMinutes);
		int len = reminderValues.size();

		if (len == 1) {
			Integer minutes = (Integer) reminderValues.get(0);
			boolean result = false;
			// This overwrites the rrule field itself with the parent's rule for exceptions, and
			// the change persists after onPause.
			rrule = TextUtils.isEmpty(exceptionRrule) ? rrule : exceptionRrule;

			if (originalEventId == 0 && !TextUtils.isEmpty(rrule)) {
				if (EditEvent.isReminderAllowed(this.rrule, startMillis,
						endMillis, minutes, timeZone)) {
					result = EditEvent.saveReminders(this, resolver, eventId, startMillis,
							originalEventId, exceptionId, reminderValues,
							reminderValue);
				}
			} else {
				if (!noReminder) {
					result = EditEvent.saveReminders(this, resolver, eventId, startMillis,
							originalEventId, exceptionId, reminderValues,
							reminderValue);
				}
			}

			if (result) {
				Toast.makeText(this, R.string.saving_event, Toast.LENGTH_SHORT)
						.show();
			}
        }
		// Balances the registration made in onResume.
		unregisterReceiver(syncReceiver);
    }

    @Override
    protected void onDestroy() {
        // Only the parent cursor needs closing here, since the event cursor came from
        // managedQuery.
        if (exceptionCursor != null) {
        	exceptionCursor.close();
        	exceptionCursor = null;
        }
        super.onDestroy();
    }

    /**
     * Each item's group id equals its item id, so onPrepareOptionsMenu can toggle single items by
     * group, and onOptionsItemSelected matches the same ids 2 to 7.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuItem item;
    	
    	item = menu.add(5, 5, 0, R.string.menu_reply);
		item.setIcon(R.drawable.ic_menu_reply);
		item.setAlphabeticShortcut('r');
		
		item = menu.add(6, 6, 0, R.string.menu_reply_all);
		item.setIcon(R.drawable.ic_menu_reply_all);
		item.setAlphabeticShortcut('a');
		
		item = menu.add(2, 2, 0, R.string.edit_event_label);
		item.setIcon(R.drawable.ic_menu_edit_event);
		item.setAlphabeticShortcut('e');
		
		item = menu.add(3, 3, 0, R.string.event_duplicate);
		item.setIcon(R.drawable.ic_menu_duplicate_event);
		item.setAlphabeticShortcut('c');
		
		item = menu.add(4, 4, 0, R.string.delete_event_label);
		item.setIcon(R.drawable.ic_menu_delete);
		item.setAlphabeticShortcut('d');
		
		item = menu.add(7, 7, 0, R.string.menu_categorize);
		item.setIcon(R.drawable.ic_menu_category);
    	
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Blocked edit and delete items stay in the menu but are disabled.
    	if (!modifyBlocked) {
    		menu.setGroupVisible(2, true);
    		menu.setGroupEnabled(2, true);
    	} else {
    		menu.setGroupEnabled(2, false);
    	}
    	
    	if (!deleteBlocked) {
    		menu.setGroupVisible(4, true);
    		menu.setGroupEnabled(4, true);
    	} else {
    		menu.setGroupEnabled(4, false);
    	}
    	
    	menu.setGroupVisible(3, true);
    	
    	if (isAttendeesVisible()) {
    		menu.setGroupVisible(5, true);
    		menu.setGroupVisible(6, true);
    	} else {
    		menu.setGroupVisible(5, false);
    		menu.setGroupVisible(6, false);
    	}
    	
    	menu.setGroupVisible(7, true);
    	
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Editing a recurring event, or an exception of one, first asks for the scope; any other event
     * opens the editor directly with 0. Every selection reports as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case 2:
				rrule = TextUtils.isEmpty(exceptionRrule) ? rrule
						: exceptionRrule;
				if (!TextUtils.isEmpty(rrule)) {
                	showEditChoice();
                } else {
                	launchEditor(0);
                }
                break;
            case 3:
                duplicateEvent();
                break;
            case 4:
                deleteEvent();
                break;
            case 5:
            	sendReply();
            	break;
            case 6:
            	sendReplyAll();
            	break;
            case 7:
            	showActionDialog(true);
            	break;
            default:
                 break;
        }
        return true;
    }
    
	/**
	 * Attendees of type 1 or 0 go to To, type 2 goes to Cc, and other types are skipped. Each
	 * entry is followed by ", " and the organizer is appended to To last. With attendees A (type
	 * 1) and B (type 2) plus organizer O, this gives To "A, O" and Cc "B, ".
	 */
	private void sendReplyAll() {
		
		Cursor cursor = null;
		StringBuffer sbTo = new StringBuffer();
		StringBuffer sbCc = new StringBuffer();
		try {
			cursor = queryAttendees();
			if (cursor == null)
				return;
			
			if (cursor.moveToFirst()) {
				do {
					String email = cursor.getString(4);
					String name = cursor.getString(3);
					long type = cursor.getLong(1);
					
					Address[] addresses = Address.parse(name);
					// When the name does not parse as an address, the entry becomes "\"name\"
					// <email>".
					if (addresses.length == 0) {
						email = "\"" + name + "\"" + " <" + email + ">";
					}
					
					if (type == 1) {
						sbTo.append(email);
						sbTo.append(", ");
					} else if (type == 2) {
						sbCc.append(email);
						sbCc.append(", ");
					} else if (type == 0) {
						sbTo.append(email);
						sbTo.append(", ");
					}
				} while(cursor.moveToNext());
			}
			
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		String organizerEmail = eventCursor.getString(11);
		String organizerName = eventCursor.getString(13);
		if (!TextUtils.isEmpty(organizerEmail)) {
			if (!TextUtils.isEmpty(organizerName)) {
				organizerEmail = "\"" + organizerName + "\"" + " <" + organizerEmail + ">";
			} 
			sbTo.append(organizerEmail);
		} else {
			// Without an organizer, only the trailing ", " of Cc is trimmed.
			if (sbCc.length() > 2) sbCc.delete(sbCc.length() - 2, sbCc.length());
		}
		
		sendMeetingMail(sbTo.toString(), sbCc.toString(), "com.dorrezo.hermes.intent.action.MEETING_REPLY_ALL");
    }
    
	/**
	 * Exceptions are categorized through their parent row, with folder type 2.
	 */
	void showActionDialog(boolean firstAction) {
		long folderId = originalEventId != 0 ? originalEventId : eventId;
		int folderType = 2;
		
		CategoryPickerDialog dialog = new CategoryPickerDialog(this, 
				folderType,
				folderId,
				null,
				firstAction);
		dialog.show();
	}
	
	/**
	 * Builds a quoted block from the event: a separator line, Subject, Organizer, When and the
	 * description with carriage returns removed. It passes this to Composer as EXTRA_TEXT, along
	 * with subject, sender, To and Cc extras.
	 */
	private void sendMeetingMail(String to, String cc, String action) {
		String description = eventCursor.getString(5);
		String organizerEmail = eventCursor.getString(11);
		String organizerName = eventCursor.getString(13);
		String title = eventCursor.getString(1);
		int allDayInt = eventCursor.getInt(3);
		boolean isAllDay = allDayInt != 0;
		
		int flags;
        // All-day ranges are formatted in UTC with weekday and date only, so the local offset does
        // not move them to a neighbouring day.
        if (isAllDay) {
        	flags = DateUtils.FORMAT_UTC | DateUtils.FORMAT_SHOW_WEEKDAY
        			| DateUtils.FORMAT_SHOW_DATE;
        } else {
        	flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE;
            if (DateFormat.is24HourFormat(this)) {
                flags |= DateUtils.FORMAT_24HOUR;
            }
        }

		String when = DateUtils.formatDateRange(this, beginTime, endTime, flags);
		description = TextUtils.isEmpty(description) ? "" : description.replace("\r", "");
		title = TextUtils.isEmpty(title) ? "" : title;
		
		StringBuffer sb = new StringBuffer();
		sb.append("\n\n-------------------------------\n");
		sb.append("Subject: " + title + "\n");
		if (!TextUtils.isEmpty(organizerEmail)) {
			if (TextUtils.isEmpty(organizerName))
				sb.append("Organizer: " + organizerEmail);
			else
				sb.append("Organizer: " + organizerName + "<" + organizerEmail +">");
		}
		sb.append(" \nWhen: " + when + "\n");

		sb.append(description + "\n");
		
		Intent intent = new Intent(this, Composer.class);
		intent.setAction(action);
		intent.putExtra("Subject", title);
		intent.putExtra("From", accountEmail);
		intent.putExtra("To", to.toString());
		intent.putExtra("Cc", cc.toString());
		intent.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());
		
		startActivity(intent);
	}
    
	/**
	 * Does nothing when the event has no organizer email.
	 */
	private void sendReply() {
		String organizerEmail = eventCursor.getString(11);
		String organizerName = eventCursor.getString(13);
		
		if (!TextUtils.isEmpty(organizerEmail)) {
			if (!TextUtils.isEmpty(organizerName)) {
				organizerEmail = "\"" + organizerName + "\"" + " <" + organizerEmail + ">";
			} 
			sendMeetingMail(organizerEmail, 
					"",
				"com.dorrezo.hermes.intent.action.MEETING_REPLY");
		}
	}
    /**
     * Offers two labelled choices. ReminderChoiceListener handles the picked index, and
     * EventInfoCancelListener handles cancellation.
     */
    public void showEditChoice() {
        CharSequence[] items = new CharSequence[2];
        items[0] = getText(R.string.modify_event);
        items[1] = getText(R.string.modify_all);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setOnCancelListener(new EventInfoCancelListener(this))
                .setTitle(R.string.edit_event_label)
                .setItems(items, new ReminderChoiceListener(this))
                .show();
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		// The delete key opens the same delete flow as the menu and is consumed.
		case KeyEvent.KEYCODE_DEL:
			deleteEvent();
			handled = true;
			break;
		}
		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
    
	private void updateRemindersVisibility() {
		if (reminderViews.size() == 0) {
            remindersContainer.setVisibility(View.GONE);
		} else {
            remindersContainer.setVisibility(View.VISIBLE);
		}
	}
    
    /**
     * Requeries and moves to the first row so the editor starts from current data; if either step
     * fails, the base class handles the error and nothing launches. Code 2 on an exception opens
     * the parent row, and any other code opens this row. This activity then finishes.
     */
    void launchEditor(int changeScheduleButton) {
    	if (eventCursor != null) {
        	if (!eventCursor.requery()) {
                super.handleCursorError();
                return;
            }

            if (!eventCursor.moveToFirst()){
                super.handleCursorError();
                return;
            }
        }
    	
    	Uri launchUri;
    	if (changeScheduleButton == 2
    			&& originalEventId != 0) {
    		launchUri = ContentUris.withAppendedId(EasCalendars.calendarsUri, originalEventId);
    	} else {
    		launchUri = ContentUris.withAppendedId(EasCalendars.calendarsUri, eventId);
    	}
    	
    	editLaunched = true;
		Intent intent = new Intent("android.intent.action.EDIT", launchUri);
		intent.putExtra("beginTime", beginTime);
		intent.putExtra("endTime", endTime);
		intent.putExtra("FolderRowId", folderRowId);
		intent.putExtra("modify_time", changeScheduleButton);
		intent.setClass(this, EditEvent.class);
		startActivity(intent);
		finish();
    }
    
    /**
     * Same refresh and launch steps as launchEditor, but always on this row and with modify_time
     * 4.
     */
    private void duplicateEvent() {
    	if (eventCursor != null) {
        	if (!eventCursor.requery()) {
                super.handleCursorError();
                return;
            }

            if (!eventCursor.moveToFirst()){
                super.handleCursorError();
                return;
            }
        }
    	
    	Uri launchUri = ContentUris.withAppendedId(EasCalendars.calendarsUri, eventId);
    	editLaunched = true;
		Intent intent = new Intent("android.intent.action.EDIT", launchUri);
		intent.putExtra("beginTime", beginTime);
		intent.putExtra("endTime", endTime);
		intent.putExtra("FolderRowId", folderRowId);
		intent.putExtra("modify_time", 4);
		intent.setClass(this, EditEvent.class);
		startActivity(intent);
		finish();
    }

    /**
     * Refreshes the row first, then uses the meeting dialog's delete flow for received meetings
     * and DeleteEventHelper otherwise.
     */
    public void deleteEvent() {
    	if (eventCursor != null) {
        	if (!eventCursor.requery()) {
                super.handleCursorError();
                return;
            }

            if (!eventCursor.moveToFirst()){
                super.handleCursorError();
                return;
            }
        }
    	
        if (eventCursor != null) {
        	if (meetingEvent && meetingDialog != null) {
        		meetingDialog.showDeleteDialog(eventCursor);
        	} else {
				deleteHelper.showDeleteDialog(beginTime, endTime, eventCursor, -1);
        	}
        }
    }

    /**
     * Fills every detail view from the cursor. Line breaks are removed from the title so it stays
     * on one line, the parent's rule replaces this row's when set, and eventValues is rebuilt as a
     * snapshot of the shown fields.
     */
    private void bindEventViews(Cursor eventCursor) {
        String eventName, location, description, when, eventRrule;
        String organizerName, organizerEmail;
        boolean allDay;

        Resources res = getResources();
        ContentResolver cr = getContentResolver();
        
        if (eventCursor != null) {
            eventName = eventCursor.getString(1);
            if (eventName == null || eventName.length() == 0) {
                eventName = res.getString(R.string.no_title_label);
            } else {
            	eventName = eventName.replace("\r", "").replace("\n", "");
            }
            
            allDay = eventCursor.getInt(3) != 0;
            location = eventCursor.getString(6);
            description = eventCursor.getString(5);
            eventRrule = eventCursor.getString(2);
            organizerName = eventCursor.getString(13);
            organizerEmail = eventCursor.getString(11);
            String categoryIndex = eventCursor.getString(22);
            
            long folderId = eventCursor.getLong(14);
            
            if (!"".equals(exceptionRrule)) {
            	eventRrule = exceptionRrule;
            }
            
            if (TextUtils.isEmpty(organizerEmail)) {
            	organizerEmail = "";
            }

            LinearLayout colorView = (LinearLayout) findViewById(R.id.calendar_color);
            int color = FolderColorCache.queryColor(cr, folderId);
            colorView.setBackgroundColor(color);
            
            if (eventName != null) {
                setTextViewValue(R.id.title, eventName);
            }
            
            
            if (organizerEmail != null) {
            	if (TextUtils.isEmpty(organizerName)) {
            		setTextViewValue(R.id.from, organizerEmail);
            	} else {
            		setTextViewValue(R.id.from, organizerName + " <" + organizerEmail + ">");
            	}
            }
            
            int flags;
            
            if (allDay) {
            	flags = DateUtils.FORMAT_UTC | DateUtils.FORMAT_SHOW_WEEKDAY
            			| DateUtils.FORMAT_SHOW_DATE;
            } else {
            	flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE;
	            if (DateFormat.is24HourFormat(this)) {
	                flags |= DateUtils.FORMAT_24HOUR;
	            }
            }
            when = DateUtils.formatDateRange(this, beginTime, endTime, flags);
            setTextViewValue(R.id.when, when);
            
            Time t = new Time();
            // The label shows the device's default zone from a fresh Time, not the event's own
            // zone.
            String tzId = t.timezone;
            setTextViewValue(R.id.timezone, getResources().getString(R.string.view_event_timezone_label) + " : " + tzId);
            
            if (!TextUtils.isEmpty(eventRrule)) {
                // The repeat text is built with beginTime as the rule's start. All-day events use
                // UTC so the start day matches the stored date.
                RecurrenceRule rrule = new RecurrenceRule();
                rrule.parse(eventRrule);
                Time time = new Time();
                if (allDay) {
                	time.timezone = Time.TIMEZONE_UTC;
                }
                setViewVisibility(R.id.repeat_container, View.VISIBLE);
                time.set(beginTime);
                rrule.setStartDate(time);
                setTextViewValue(R.id.repeat, rrule.getRepeatString(getResources()));
            } else {
            	setViewVisibility(R.id.repeat_container, View.GONE);
            }
            
            if (location == null || location.length() == 0) {
                setViewVisibility(R.id.where, View.GONE);
            } else {
                setTextViewValue(R.id.where, location);
            }
            
            if (description == null || description.length() == 0) {
            	setViewVisibility(R.id.description, View.GONE);
            	setViewVisibility(R.id.description_none, View.VISIBLE);
            	String descriptionNone = getResources().getString(R.string.description_none);
                final TextView descriptionText = (TextView) findViewById(R.id.description_none);
                if (descriptionText != null) {
                	descriptionText.setText(descriptionNone);
                }
                Typeface typeface = Typeface.create(descriptionText.getTypeface(), Typeface.BOLD);
                descriptionText.setTypeface(typeface);
				descriptionText.setTextSize(16);
            } else {
            	description = description.replace("\r", "");
                setTextViewValue(R.id.description, description);
                setViewVisibility(R.id.description_none, View.GONE);
            }
            
            CategoryColorView icon = (CategoryColorView) findViewById(R.id.category_icon);
            FrameLayout layout = (FrameLayout) findViewById(R.id.category_icon_layout);
            
            icon.setCategories(categoryIndex);
            // The icon opens the category editor only when there is a category bitmap to show.
            if (icon.hasBitmap()) {
	            layout.setOnClickListener(new EventInfoEditClickListener(this));
            } else {
            	layout.setOnClickListener(null);
            }
            
            if (eventCursor.isNull(7)) {
            	reminderValue = -1;
            } else {
				reminderValue = eventCursor.getInt(7);
			}
            
            eventValues = new ContentValues();
            eventValues.put("start_time_millis", beginTime);
            eventValues.put("end_time_millis", endTime);
            eventValues.put("allday", allDay);
            eventValues.put("rrule", eventRrule);
            eventValues.put("reminder", reminderValue);
            eventValues.put("title", eventName);
            eventValues.put("eventLocation", location);
            eventValues.put("description", description);
            eventValues.put("sync_dirty", this.eventCursor.getLong(10));
            eventValues.put("categories_index", categoryIndex);
        }
    }
    
    /**
     * Makes sure the current minutes appear in the lists, then sets the first reminder row to them
     * and reapplies the enable policy.
     */
    private void refreshReminders() {
    	if (reminderValue != -1) {
    		EditEvent.addMinutesToList(this, reminderMinutes, reminderLabels, reminderValue);
        }
    	
    	if (reminderViews.size() >= 1) {
    		EditEvent.setReminderItem(this, (LinearLayout) reminderViews.get(0),
    				reminderValue, reminderMinutes, reminderLabels);
    		updateReminderPolicy();
    	}
    }
    
    /**
     * Clears the old rows and builds one reminder row from reminderValue, after adding that value
     * to the lists when it is set.
     */
    private void initReminders() {
    	EditEvent.resetReminderItems(this, reminderViews);
    	
    	if (reminderValue != -1) {
    		EditEvent.addMinutesToList(this, reminderMinutes, reminderLabels, reminderValue);
        }
    	
    	EditEvent.addReminderItem(this, reminderViews, reminderMinutes,
    			reminderLabels, reminderValue);
    	
    	updateReminderPolicy();
    }
    
    /**
     * For a recurring event that is not an exception, the check uses the stored minutes, or 10
     * when there are none, and disables the rows when that reminder is not allowed. Otherwise the
     * rows are disabled only when the parent has no reminder.
     */
    private void updateReminderPolicy() {
		if (originalEventId == 0 && !TextUtils.isEmpty(rrule)) {
			int firstValue = reminderValue == -1 ? 10 : reminderValue;
			if (!EditEvent.isReminderAllowed(this.rrule, startMillis,
					endMillis, firstValue, timeZone)) {
				EditEvent.setRemindersEnabled(this, this.reminderViews, false);
			}
    	} else {
    		if (noReminder)
				EditEvent.setRemindersEnabled(this, this.reminderViews, false);
    	}
    }

    /**
     * Also forces the view visible, which undoes an earlier GONE. HideReturnsTransformationMethod
     * shows carriage returns as nothing.
     */
    private void setTextViewValue(int id, CharSequence text) {
        final TextView tv = (TextView) findViewById(id);
        if (tv != null) {
            tv.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        }
    }
    
    private void setViewVisibility(int id, int visibility) {
        View v = findViewById(id);
        if (v != null) {
        	v.setVisibility(visibility);
        }
    }

	/**
	 * Opens a contact search seeded with the tapped attendee's name and email.
	 */
	@Override
	public void onItemPrimaryAction(int position, String name, String email) {
        Intent intent = new Intent(this, ContactsSenderSearchActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("email", email);
        startActivity(intent);
	}

	@Override
	public void onItemSecondaryAction(int position, String name, String email) {
		
	}
}
