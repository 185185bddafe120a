package com.dorrezo.hermes.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.AccountNotFoundException;
import com.dorrezo.hermes.engine.AccountProvider;
import com.dorrezo.hermes.util.Accounts;
import com.dorrezo.hermes.util.SyncDays;
import com.dorrezo.hermes.util.SyncProfiles;
import com.dorrezo.hermes.util.SyncTimes;
import com.dorrezo.hermes.util.SyncView;
import com.dorrezo.hermes.ui.common.LockActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Settings screen for the sync profile, polling interval, roaming flag and the weekly push
 * schedule of the custom profile. Queries here address that profile as sync_profile_id 4.
 */
public class GeneralSettings extends LockActivity implements 
	View.OnClickListener {

	private static final String[] PROJECTION = {
		"_id", "display_name", "description"
	};
	
	public static final String TAG = GeneralSettings.class.getSimpleName();
	
	private Button saveButton;
	private Button cancelButton;
	private CheckBox roamingCheck;
	private Cursor cursor;
	private TextView emptyView = null;
	private ViewGroup dialogView = null;
	
	/**
	 * List of all user defined sync times.
	 */
	ListView syncTimeList = null;
	
	/**
	 * Adapter to bind sync times to the time range list.
	 */
	SyncProfileAdapter syncTimeAdapter = null;
	
	/**
	 * Subject of the profile.
	 */
	TextView subjectView = null;
	
	/**
	 * This is the profile description.
	 */
	LinearLayout descriptionView = null;
	
	/**
	 * Push/polling indicator.
	 */
	LinearLayout pushPollingView = null; 
	private ArrayAdapter profileAdapter;
	Spinner profileSpinner;
	Spinner pollingSpinner;
	Spinner intervalSpinner;
	
	private View[] dayViews = null;
	
	
	/**
	 * Dialog for editing the sync times of one day.
	 */
	private AlertDialog dialog = null;

	/**
	 * Seven lists: index 0 holds weekday index 1. Each entry is a ContentValues with sync_day_id,
	 * begin, end and sync_method. Begin and end are minutes from midnight, 0 to 1440.
	 */
	private ArrayList weekSchedules = null;
	
	int currentWeekday = 0;
	
	ArrayList syncTimes = null;
	/**
	 * Collects slots from every day dialog saved during this visit and is never cleared here.
	 */
	ArrayList removedSlots = new ArrayList();
	ArrayList originalSlots = null;
	
	private ArrayList buildSyncTimeTitles() {
		ArrayList names = new ArrayList();
		
		names.add(getString(R.string.sync_time_title_manual));
		names.add(getString(R.string.sync_time_title_direct_push));
		names.add(getString(R.string.sync_time_title_polling));
		names.add(getString(R.string.sync_time_title_custom));
		
		return names;
	}
	
	@Override
	protected void onPause() {
		// Cancelled before finishing so the dialog window is not left attached to a finishing
		// activity.
		if (dialog != null) {
			dialog.cancel();
		}
		
		super.onPause();
		
		// The screen never stays paused behind others, so leaving it drops every edit not stored
		// with the save button.
		finish();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.general_settings);
        
        cursor = managedQuery(SyncProfiles.syncProfilesUri, PROJECTION, null, null, 
        		"_id ASC");
        profileSpinner = (Spinner) findViewById(R.id.profile_spinner);
        
        profileAdapter = new ArrayAdapter(this, 
        		  android.R.layout.simple_spinner_item, buildSyncTimeTitles());
        profileAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        profileSpinner.setAdapter(profileAdapter);
        selectProfileSpinner();
        	
        pollingSpinner = (Spinner) findViewById(R.id.manual_polling_spinner);
        
        ArrayAdapter<CharSequence> pollingAdapter = ArrayAdapter.createFromResource(
                this, R.array.custom_other_mode, android.R.layout.simple_spinner_item);
        pollingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pollingSpinner.setAdapter(pollingAdapter);		
		
		intervalSpinner = (Spinner) findViewById(R.id.interval_spinner);
		
        ArrayAdapter<CharSequence> intervalAdapter = ArrayAdapter.createFromResource(
                this, R.array.polling_interval, android.R.layout.simple_spinner_item);
        intervalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        intervalSpinner.setAdapter(intervalAdapter);	
        
        // Runs after selectProfileSpinner because it restores the mode only when the custom
        // profile is selected.
        selectPollingMode();
        selectInterval();
        
		// Fills weekSchedules before the spinner listeners below are attached.
		initDayViews();
		
		profileSpinner.setOnItemSelectedListener(new IntervalSelectionListener(this));
		pollingSpinner.setOnItemSelectedListener(new TitleVisibilityListener(this));
        
        saveButton = (Button) findViewById(R.id.save);
        cancelButton = (Button) findViewById(R.id.cancel);

        roamingCheck = (CheckBox) findViewById(R.id.roaming_check);
        
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        roamingCheck.setOnClickListener(this);
        
        updateRoamingCheck();
    }
    
    /**
     * Initialization of day views.
     */
	private void initDayViews() {
    	descriptionView = 
    		(LinearLayout) findViewById(R.id.profile_description);
    	subjectView = 
    		(TextView) findViewById(R.id.profile_subject);
    	pushPollingView = 
    		(LinearLayout) findViewById(R.id.push_polling_information);
		
		dayViews = new View[7];
		
		// Counts 1 to 7 to match DateUtils weekday numbering, which starts at Sunday. The tag
		// carries this 1-based index to showDayDialog, while dayViews is indexed from 0.
		for (int i = 1; i <= 7; i++) {
			dayViews[i - 1] = 
				findViewById(DayViewIds.getDayViewId(i));
			dayViews[i - 1].findViewById(R.id.day_button).setTag(new Integer(i));
			dayViews[i - 1].findViewById(R.id.day_button).setOnClickListener(this);
			
			dayViews[i - 1].findViewById(R.id.day_title).setTag(new Integer(i));
			dayViews[i - 1].findViewById(R.id.day_title).setOnClickListener(this);
			
			TextView titleText =
				(TextView) dayViews[i - 1].findViewById(R.id.day_title);
			
			titleText.setText(DateUtils.getDayOfWeekString(i, DateUtils.LENGTH_MEDIUM));
		}
		
		loadWeeklySchedule();
	}
    
    /**
     * Paints all hour bars of a day in polling style.
     */
    private void resetDayBarImages(int day) {
		for (int i = 0; i < DayViewIds.getCount(); i++) {
			ImageView image = (ImageView) dayViews[day].findViewById(DayViewIds.getBarImageId(i));
			// Any method other than 1 draws the polling image, and 2 is passed here for that.
			image.setImageResource(getTimeBarDrawable(i, 2));
		}
	}
    
	/**
	 * Only the hours listed in range are repainted; all others keep their image, so callers reset
	 * the day first.
	 */
	private void setDayBarImages(int day, int syncMethod, ArrayList range) {
		for (int i = 0; i < range.size(); i++) {
			ImageView image = (ImageView) dayViews[day].findViewById(DayViewIds.getBarImageId((Integer) range.get(i)));
			image.setImageResource(getTimeBarDrawable((Integer) range.get(i), syncMethod));
		}
	}

	/**
	 * Paints all 7 days.
	 */
	final void updateAllDays() {
		for (int i = 0; i < 7; i++) {
			resetDayBarImages(i);
			
			for (int k = 0; k < ((ArrayList) weekSchedules.get(i)).size(); k++) {
				ContentValues values = (ContentValues) ((ArrayList) weekSchedules.get(i)).get(k);
				setDayBarImages(i, values.getAsInteger("sync_method"), 
						getHourRange(values.getAsInteger("begin"), values.getAsInteger("end")));
			}
		}
	}
	
	/**
	 * Returns every hour the minute range touches, rounding the end up. Begin 90 and end 150 give
	 * hours 1 and 2, and an end of 1440 stops at hour 23. An end at or before the begin hour gives
	 * an empty list.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList getHourRange(int minutesBegin, int minutesEnd) {
		ArrayList range = new ArrayList();
		
		int hourBegin = minutesBegin/60;
	
		int hourEnd = minutesEnd/60 + 
			(minutesEnd%60 == 0 ? 0 : 1);
	
		for (int i = hourBegin; i < hourEnd; i++) {
			range.add(new Integer(i));
		}
		
		return range;
	}
	
	/**
	 * Hours 0 and 23 get the top and bottom caps of the bar. Method 1 picks push images and any
	 * other value picks polling images.
	 */
	private int getTimeBarDrawable(int hour, int syncMethod) {
		int bar;
		
		switch (hour) {
			case 0:
				bar = 
					syncMethod == 1 ? 
							R.drawable.custom_mode_time_bar_push_top : R.drawable.custom_mode_time_bar_polling_top;
				break;
			case 23 : 
				bar = 
					syncMethod == 1 ?
							R.drawable.custom_mode_time_bar_push_bottom : R.drawable.custom_mode_time_bar_polling_bottom;
				break;
			default:
				bar = 
					syncMethod == 1 ?
						R.drawable.custom_mode_time_bar_push_middle : R.drawable.custom_mode_time_bar_polling_middle;					
				break;
		}
		
		return bar;
	}
	
	/**
	 * Loads only the push slots (sync_method 1) of profile 4. The gaps between them are rebuilt on
	 * save from the polling mode.
	 */
	@SuppressWarnings("unchecked")
	private void loadWeeklySchedule() {
		ContentResolver resolver = getContentResolver();
		
		Cursor syncCursor = resolver.query(SyncView.contentUri, 
				null, "sync_profile_id = 4 and sync_method=1", 
				null, "sync_day_id ASC");
		
		weekSchedules = new ArrayList();
		// Every day gets a list up front, so days without rows still have an empty list.
		for (int i = 0; i < 7; i++) {
			weekSchedules.add(new ArrayList());
		}
		
		if (syncCursor != null) {
			try {
				if (syncCursor.moveToFirst()) {
					do {
						int columnIndex;
						ContentValues values = new ContentValues();
						
						columnIndex = syncCursor.getColumnIndexOrThrow(
								"weekday_index");
						// weekday_index is 1-based and is used below as index - 1 into the seven
						// lists.
						int weekDayIndex = 
							syncCursor.getInt(columnIndex);
						
						columnIndex = syncCursor.getColumnIndexOrThrow(
								"sync_day_id");
						values.put("sync_day_id", syncCursor.getInt(columnIndex));
						
						columnIndex = syncCursor.getColumnIndexOrThrow(
								"begin");
						values.put("begin", 
								syncCursor.getInt(columnIndex));
						
						columnIndex = syncCursor.getColumnIndexOrThrow(
								"end");
						values.put("end", 
								syncCursor.getInt(columnIndex));
						
						columnIndex = syncCursor.getColumnIndexOrThrow(
								"sync_method");
						values.put("sync_method", 
								syncCursor.getInt(columnIndex));
						
						((ArrayList) weekSchedules.get(weekDayIndex - 1)).add(values);
					} while(syncCursor.moveToNext());
				}
			} finally {
				syncCursor.close();
			}
		}
		
		// The query orders rows by day, not by begin, so each day is sorted here for the gap logic
		// in saveSyncSlots.
		for (int i = 0; i < 7; i++) {
			sortByBegin((ArrayList) weekSchedules.get(i));
		}
	}
	
	/**
	 * Sorts the sync slot array list with the begin key. Sync slots are represented as 
	 * contentValues format.
	 * @param syncTimes {@link ArrayList} - the array list to sort.
	 */
	@SuppressWarnings("unchecked")
	private void sortByBegin(ArrayList syncTimes) {
		Comparator cmp = new BeginTimeComparator(this);
		Collections.sort(syncTimes, cmp);
	}
	
	/**
	 * Applies the edited sync times of one day to the weekly schedule and
	 * repaints that day.
	 * @param weekdayIndex {@link Integer}start from 1.
	 */
	@SuppressWarnings("unchecked")
	final void saveDaySchedule(int weekdayIndex) {
		// Callers pass the 1-based weekday index; this converts it to the list index.
		weekdayIndex = weekdayIndex - 1;
		ArrayList daySchedule = (ArrayList) weekSchedules.get(weekdayIndex);
		
		// Removes the original slots from the weeklySchedule.
		if (originalSlots != null) {
			for (int i = 0; i < originalSlots.size(); i++) {
				// Removes the first entry equal to each original slot's values.
				daySchedule.remove(((SyncTimeRange) originalSlots.get(i)).getValues());
			}
			
			// Remembers the removed original slots.
			removedSlots.addAll(originalSlots);
		}
		
		// Resets the day's bars before painting.
		resetDayBarImages(
				weekdayIndex);
	
		for (int i = 0; i < syncTimes.size(); i++) {
			((SyncTimeRange) syncTimes.get(i)).refresh();
			
			// Prevents a slot that is already in the day's list from being added twice.
			int index = daySchedule.indexOf(((SyncTimeRange) syncTimes.get(i)).getValues()); 
			if (index == -1) { 
				daySchedule.add(((SyncTimeRange) syncTimes.get(i)).getValues());
			}
		}
		
		for (int i = 0; i < daySchedule.size(); i++) {
			ContentValues value = (ContentValues) daySchedule.get(i);
			setDayBarImages(weekdayIndex, value.getAsInteger("sync_method"), 
							getHourRange(value.getAsInteger("begin"), value.getAsInteger("end")));
		}
	}
	
	/**
	 * Builds the dialog content for one day; day is 1-based. The adapter is created only when
	 * profile 4 has a sync day row for that weekday.
	 */
	private void showDayDialog(int day) {
		dialogView = 
			(ViewGroup) LayoutInflater.from(this).inflate(R.layout.sync_profile_setting_dialog_view, null);
		dialogView.findViewById(R.id.add_sync_time).setOnClickListener(this);
		
		emptyView = 
			(TextView) dialogView.findViewById(R.id.empty_sync_time_profile);
		syncTimeList = 
			(ListView) dialogView.findViewById(R.id.sync_time_list_view);
		
		syncTimes = new ArrayList();
		originalSlots = new ArrayList();
		
		ContentResolver resolver = getContentResolver(); 
		
		String selection = "weekday_index=" + day + " and sync_profile_id=4";
		
		Cursor syncDays = resolver.query(SyncDays.syncDaysUri, 
				new String[] { 
					"_id", 
				},
				selection, null, null);
		
		if (syncDays != null) {
			try {
				if (syncDays.moveToFirst()) {
					syncTimeAdapter = new SyncProfileAdapter(this, syncTimes, 
							originalSlots, syncDays.getInt(0));
				}
			} finally {
				syncDays.close();
			}
		}
		
		syncTimeList.setAdapter(syncTimeAdapter);
		// Remembers which weekday the open dialog edits.
		currentWeekday = day;
		
		ArrayList currentSchedule = ((ArrayList) weekSchedules.get(day - 1));
		for (int i = 0; i < currentSchedule.size(); i++) {
			syncTimeAdapter.addRange((ContentValues) currentSchedule.get(i));
		}
		
		setEmptyState(syncTimeAdapter.isEmpty());
	}
	
	/**
	 * Sets the empty state of the dialog view.
	 * @param isEmpty <code>True</code> if the dialog doesn't have any syncTimes,
	 * <code>false</code> otherwise.
	 */
	public void setEmptyState(boolean isEmpty) {
		if (isEmpty) {
			syncTimeList.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			syncTimeList.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Drops the references of the closed day dialog. removedSlots and weekSchedules are kept.
	 */
	final void clearViews() {
	    syncTimeList = null;
	    syncTimeAdapter = null;
	    dialogView = null;
	    
	    syncTimes = null;
	    originalSlots = null;
	    emptyView = null;
	    dialog = null;		
	}
	
	/**
	 * Splits the range into two pieces. The original range is reset with new begin and end values
	 * and the current polling mode's sync method, and the result keeps the original values.
	 * @param original {@link ContentValues} the original range, which will be reset with {@code begin} and
	 * {@code end} values.
	 * @param begin begin of the new range.
	 * @param end end of the new range.
	 */
	private ContentValues splitSlot(ContentValues original, int begin, int end) {
		int currentPollingMode = getPollingMode();
		
		ContentValues result = new ContentValues(original);
		original.put("begin", 
							begin);
		original.put("end", end);
		
		// Mode 0 maps to sync_method 0 and mode 1 to 2. Any other mode leaves the slot's own
		// sync_method in place.
		if (currentPollingMode == 0) {
			original.put("sync_method", 0);
		} else if (currentPollingMode == 1) {
			original.put("sync_method", 2);
		}
		
		return result;
	}
	
	/**
	 * Returns the sync day id of a weekday in the custom profile.
	 * @param weekdayIndex 1 stands for Sunday.
	 * @return -1 if there is no such sync day.
	 */
	private int getWeekdayId(int weekdayIndex) {
		// Returns -1 when the query returns no cursor or no row.
		int id = -1;
		ContentResolver resolver = getContentResolver(); 
		
		String selection = "weekday_index=" + weekdayIndex + " and sync_profile_id=4";
		
		Cursor syncDays = resolver.query(SyncDays.syncDaysUri, 
				new String[] { 
					"_id", 
				},
				selection, null, null);
		
		if (syncDays != null) {
			try {
				if (syncDays.moveToFirst()) {
					id = syncDays.getInt(0);
				}
			} finally {
				syncDays.close();
			}
		}
		
		return id;
	}
	
	/**
	 * Returns the begin time of the next schedule. The schedule array
	 * list must be sorted with begin time.
	 * @param schedule {@link ArrayList} the schedule list.
	 * @param position {@link Integer} the position of the current schedule.
	 * @return {@link Integer} begin time represented as minutes starting from
	 * 0.
	 */
	private int getNextBegin(ArrayList schedule, int position) {
		// Requires position + 1 < size; saveSyncSlots calls it only for positions before the last.
		return ((ContentValues) schedule.get(position + 1)).getAsInteger("begin");
	}
	
	/**
	 * Returns the begin time of the current schedule. The schedule array
	 * list must be sorted with begin time.
	 * @param schedule {@link ArrayList} the schedule list.
	 * @param position {@link Integer} the position of the current schedule.
	 * @return {@link Integer} begin time represented as minutes starting from
	 * 0.
	 */
	private int getBegin(ArrayList schedule, int position) {
		return ((ContentValues) schedule.get(position)).getAsInteger("begin");
	}
	
	/**
	 * Returns the end time of the current schedule. The schedule array
	 * list must be sorted with begin time.
	 * @param schedule {@link ArrayList} the schedule list.
	 * @param position {@link Integer} the position of the current schedule.
	 * @return {@link Integer} end time represented as minutes starting from
	 * 0.
	 */	
	private int getEnd(ArrayList schedule, int position) {
		return ((ContentValues) schedule.get(position)).getAsInteger("end");
	}
	
	/**
	 * Completes all schedules of a week, filling gaps with the selected
	 * polling mode, and stores them.
	 */
	@SuppressWarnings("unchecked")
	private void saveSyncSlots() {
		// Every sync time of profile 4 is deleted and rebuilt in one bulk insert, so each save
		// fully replaces all seven days.
		ArrayList contentValues = new ArrayList();

		// Deletes all sync times of the custom profile.
		getContentResolver().delete(SyncTimes.syncTimesUri, 
				"_id in (SELECT _id FROM sync_view WHERE sync_profile_id=4)", null); 

		int pollingMode = getPollingMode();
		
		for (int i = 0; i < 7; i++) {
			ArrayList currentSchedule = ((ArrayList) weekSchedules.get(i));
			int schedulesCount = ((ArrayList) weekSchedules.get(i)).size();
			
			
			if (schedulesCount == 0) {
				
				// This is an empty schedules. A day is missing on the schedule,
				// so we create a new schedule starts from 0 at midnight to
				// 00:00 next day with the user defined POLLING mode.
				int wId = getWeekdayId(i + 1);
				
				// A weekday without a sync day row for profile 4 is skipped and nothing is stored
				// for it.
				if (wId >= 0) {
					ContentValues value = new ContentValues();
					
					value.put("begin", 
							0);
					value.put("end", 
							24 * 60);
					
					// Same mapping as splitSlot; any other mode leaves sync_method unset.
					if (pollingMode == 0) {
						value.put("sync_method", 0);
					} else if (pollingMode == 1) {
						value.put("sync_method", 2);
					}

					value.put("sync_day_id", getWeekdayId(i + 1));
					
					contentValues.add(value);
				} 
			} else {
				sortByBegin(currentSchedule);
				
				// Each split returns a copy of the slot as it stood and turns the list entry
				// itself into the gap. After addAll below, every slot and every gap is therefore
				// inserted once. Example: a single slot 480 to 1020 yields that slot, 0 to 480 and
				// 1020 to 1440.
				for (int k = 0; k < schedulesCount; k++) {
					ContentValues current = ((ContentValues) currentSchedule.get(k));
					int currentBegin = getBegin(currentSchedule, k);
					int currentEnd = getEnd(currentSchedule, k);
					
					// Checks the left side of the first 
					if (k == 0) {
						if (currentBegin == 0) {
							// Don't split anything.
						} else {
							// Create a new slice of range with current user defined 
							// mode.
							contentValues.add(splitSlot(current, 0, currentBegin));
						}
					} 

					// Checks the right side of the last element
					if (k == schedulesCount - 1) {
						if (currentEnd == 24 * 60) {
							// Don't split anything.
						} else {
							// Creates a new range for this.
							contentValues.add(splitSlot(current, currentEnd, 24 * 60));
						}
					} else {
						// A slot ending at or after the next begin produces no gap slot.
						if (currentEnd < getNextBegin(currentSchedule, k)) {
							// Similar to the first case, creates a new slot for this gap.
							contentValues.add(splitSlot(current, currentEnd, getNextBegin(currentSchedule, k)));
						}
					}
				}
				// Entries were changed in place above, so after a save weekSchedules no longer
				// holds the loaded slots.
				contentValues.addAll(currentSchedule);
			}
		}
		
		getContentResolver().bulkInsert(SyncTimes.syncTimesUri, 
				(ContentValues[]) contentValues.toArray(new ContentValues[0]));

	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.day_button :
			case R.id.day_title :
				// The old dialog is dismissed before showDayDialog replaces the views and adapter
				// it shows.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				
				showDayDialog((Integer) v.getTag());
					
				dialog = new AlertDialog.Builder(this)
						.setView(
								dialogView)
								.setTitle(
										DateUtils.getDayOfWeekString(
												(Integer) v.getTag(), DateUtils.LENGTH_LONG))
								.setOnCancelListener(
										new DialogCancelListener(this))
								.create();
					
				dialog.show();
				break;
			case R.id.add_sync_time :
				// Leaves the empty state before the first append so the new row is visible.
				if (syncTimeAdapter.getCount() == 0) {
					setEmptyState(false);
				}
				syncTimeAdapter.appendRange();
				break;
			case R.id.save:
				saveSettings();
				finish();
				break;
			case R.id.cancel:
				finish();
				break;
		}
	}
	
	private void saveSettings() {
		ContentResolver resolver = getContentResolver();
		// Compared with the spinner so the profile-changed flag is set only when the type really
		// differs.
		int prevType = ErrorMessages.getStoredProfileType(resolver, 2);
		
		ContentValues changes = null;
		boolean commit = false;
		
		if (getSelectedProfileType() != prevType) {
			changes = new ContentValues();
			changes.put("sync_profile_id", 
					getSelectedProfileType());
			commit = true;
			markProfileChanged();
		}
		
		// The polling mode is kept in preferences, not in the account row.
		if (pollingSpinner.getVisibility() == View.VISIBLE) {
			setCustomOtherMode(getPollingMode());
		}
		
		if (intervalSpinner.getVisibility() == View.VISIBLE) {
			commit = true;
			
			if (changes == null) {
				changes = new ContentValues();
			}
			changes.put("polling_interval", 
					getPollingIntervalSeconds());
		}
		
		// Forces the account update and the engine restart on every save, whatever changed above.
		commit = true;
		if (changes == null) {
			changes = new ContentValues();
		}
		changes.put("enable_profile_in_roaming",
				roamingCheck.isChecked() ? 1 : 0);
		// Runs whichever profile is selected.
		saveSyncSlots();
		
		if (commit) {
			resolver.update(Accounts.accountsUri, changes, null, null);
			startService(new Intent(
					"com.dorrezo.hermes.intent.action.RESTART_SYNC_ENGINE"));
		}
	}
	
	/**
	 * Returns -1 when there is no cursor or the position lies outside it.
	 */
	final long getItemId(int position) {
		long id = -1;	
		if (cursor != null && cursor.moveToPosition(position)) {
			id = cursor.getLong(cursor.getColumnIndex(
					"_id"));
		}	
		return id;
	}
	
	/**
	 * Spinner positions 0 to 3 map to profile ids 1 to 4. Anything else, including no selection,
	 * falls back to 2.
	 */
	private int getSelectedProfileType() {
		int profileType = -1;
		
		switch(profileSpinner.getSelectedItemPosition()) {
		case 0 :
			profileType = 1;
			break;
		case 1 :
			profileType = 2;
			break;
		case 2 :
			profileType = 3;
			break;
		case 3 :
			profileType = 4;
			break;
		default :
			profileType = 2;
			break;
		}
		
		return profileType;
	}
	
	/**
	 * Returns the spinner position. Slot building maps only positions 0 and 1.
	 */
	private int getPollingMode() {
		return pollingSpinner.getSelectedItemPosition();
	}
	
	/**
	 * Positions 0 to 7 map to 300 s up to 86400 s; any other position gives 10800 s.
	 * selectInterval is the inverse and must keep the same order.
	 */
	private int getPollingIntervalSeconds() {
		int interval = 3 * 60 * 60;
		
		switch (intervalSpinner.getSelectedItemPosition()) {
		case 0:
			interval = 5 * 60;
			break;
		case 1:
			interval = 15 * 60;
			break;
		case 2:
			interval = 30 * 60;
			break;
		case 3:
			interval = 60 * 60;
			break;
		case 4:
			interval = 3 * 60 * 60;
			break;
		case 5:
			interval = 6 * 60 * 60;
			break;
		case 6:
			interval = 12 * 60 * 60;
			break;
		case 7:
			interval = 24 * 60 * 60;
			break;
		}
		
		return interval;
	}
	
	/**
	 * A missing account reads as roaming disabled.
	 */
	private boolean readRoamingPreference() {
		boolean isEnabled = false;
		
		try {
			int value = AccountProvider.getInstance(this).getIntValue("enable_profile_in_roaming");
			isEnabled = (value != 0);
		} catch (AccountNotFoundException ex) {
			// Treated as disabled.
		}
		
		return isEnabled;
	}
	
	/**
	 * When roaming is restricted, the box is forced off and disabled. Otherwise it shows the
	 * stored value and keeps its enabled state.
	 */
	private void updateRoamingCheck() {
		if (ErrorMessages.isRoamingRestricted(this)) {
			roamingCheck.setChecked(false);
			roamingCheck.setEnabled(false);
		} else {
			roamingCheck.setChecked(readRoamingPreference());	
		}
	}
	
	/**
	 * Updates the roaming checkbox depending on what profile type is
	 * currently selected on the profile spinner.
	 */
	final void updateRoamingEnabled() {
		boolean isEnabled = false;
		
		if (ErrorMessages.isRoamingRestricted(this)) {
			roamingCheck.setChecked(false);
			roamingCheck.setEnabled(false);
		} else {
			// Only manual (position 0) disables the box. Its check mark is left as is and is still
			// written on save.
			switch (profileSpinner.getSelectedItemPosition()) {
			case 1 :
			case 2 :
			case 3 :
				isEnabled = true;
				break;
			default :
				break;
			}
			
			roamingCheck.setEnabled(isEnabled);
		}
	}
	
	final void showProfileDescription() {
		int selectedItem = profileSpinner.getSelectedItemPosition();
		
		String description = null;
		
		// Positions without a case, such as no selection, show nothing.
		switch (selectedItem) {
		case 0 :
			description = getString(R.string.manual_description);
			break;
		case 2 :
			description = getString(R.string.polling_description);
			break;
		case 3 :
			description = getString(R.string.custom_description);
			break;
		case 1 :
			description = getString(R.string.direct_push_description);
			break;
		}
		
		if (description != null) {
			Toast.makeText(this, description, Toast.LENGTH_SHORT).show();
		}
	}

	private void selectProfileSpinner() {
		int profileType = ErrorMessages.getStoredProfileType(
				getContentResolver(), 2);
		
		// Unknown stored types leave the spinner at its default position.
		switch (profileType) {
		case 1:
			profileSpinner.setSelection(0);
			break;
		case 2:
			profileSpinner.setSelection(1);
			break;
		case 3:
			profileSpinner.setSelection(2);
			break;
		case 4:
			profileSpinner.setSelection(3);
			break;
		}
	}
	
	private void selectPollingMode() {
		if (profileSpinner.getSelectedItemPosition() == 3) {
			int mode = getCustomOtherMode();
			if (mode == 0) {
				pollingSpinner.setSelection(0);
			} else if (mode == 1) {
				pollingSpinner.setSelection(1);
			}
		}
	}
	
	private void selectInterval() {
		int pollingInterval = ErrorMessages.getStoredPollingInterval(
				getContentResolver(), 3 * 60 * 60);
		
		// Values not in the list leave the spinner at its default position.
		switch (pollingInterval) {
		case 5 * 60:
			intervalSpinner.setSelection(0);
			break;
		case 15 * 60:
			intervalSpinner.setSelection(1);
			break;
		case 30 * 60:
			intervalSpinner.setSelection(2);
			break;
		case 60 * 60:
			intervalSpinner.setSelection(3);
			break;
		case 3 * 60 * 60:
			intervalSpinner.setSelection(4);
			break;
		case 6 * 60 * 60:
			intervalSpinner.setSelection(5);
			break;
		case 12 * 60 * 60:
			intervalSpinner.setSelection(6);
			break;
		case 24 * 60 * 60:
			intervalSpinner.setSelection(7);
			break;
		}
	}
	
	private void markProfileChanged() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("PREF_IS_CHANGED_PROFILE", true);
		editor.commit();
	}
	
	/**
	 * Returns 0 when nothing has been stored.
	 */
	final int getCustomOtherMode() {
		return PreferenceManager.getDefaultSharedPreferences(this).getInt(
				"PREF_CUSTOM_OTHER_MODE", 0);
	}
	
	private void setCustomOtherMode(int mode) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("PREF_CUSTOM_OTHER_MODE", mode);
		editor.commit();
	}
}
