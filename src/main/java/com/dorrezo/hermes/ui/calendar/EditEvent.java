package com.dorrezo.hermes.ui.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.providers.helper.MsTimeZoneParser;
import com.dorrezo.hermes.providers.helper.RecurrenceException;
import com.dorrezo.hermes.providers.helper.RecurrenceExpander;
import com.dorrezo.hermes.providers.helper.RecurrenceHelper;
import com.dorrezo.hermes.providers.helper.RecurrenceRule;
import com.dorrezo.hermes.providers.helper.RecurrenceSet;
import com.dorrezo.hermes.providers.helper.TimeZoneFormatter;
import com.dorrezo.hermes.ui.common.LockActivity;
import com.dorrezo.hermes.util.Accounts;
import com.dorrezo.hermes.util.EasCalendarFolders;
import com.dorrezo.hermes.util.EasCalendars;
import com.dorrezo.hermes.util.EasExceptions;
import com.dorrezo.hermes.util.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Creates or edits an event. Without data a new event is made; with an event URI the extra
 * modify_time says what is changed: 0 the event, 1 only the occurrence at beginTime (an
 * exception of the series), 2 the whole series, 4 a copy saved as a new event. It also makes an
 * event from a mail (is_make_event, make_event_mail_id).
 */
public class EditEvent extends LockActivity implements View.OnClickListener, DialogInterface.OnClickListener,
		DialogInterface.OnCancelListener, CompoundButton.OnCheckedChangeListener {

	// widgets
	EditText titleField;
	private EditText locationField;
	EditText descriptionField;
	Button startDateButton;
	Button endDateButton;
	Button startTimeButton;
	Button endTimeButton;
	private Button untilButton;
	private CheckBox allDayCheck;
	Spinner calendarsSpinner;
	private Spinner repeatsSpinner;
	private ImageButton addReminderButton;
	private Button saveButton;
	private Button discardButton;
	ProgressDialog loadingDialog;
	AlertDialog noCalendarsDialog;

	// the event
	Uri eventUri;
	long eventId = -1;
	long folderRowId = -1;
	/** The calendar row id the event is saved in. */
	long folder = -1;
	private int modifyTime;
	private long beginTime;
	ContentValues originalValues;
	String originalRrule;
	/** The rule the event is saved with. */
	RecurrenceRule recurrence = new RecurrenceRule();
	String originalTitle = "";
	String originalDescription = "";
	Time startTime = new Time();
	Time endTime = new Time();
	/** The date the series repeats until. */
	Time dateTime = new Time();
	private boolean hasUntil;
	private int initialRepeat;

	Cursor calendarsCursor;
	boolean calendarsLoaded;
	boolean finishPending;
	final CalendarOptions calendarOptions = new CalendarOptions(this);
	AttendeeComposer attendeeComposer;

	private ArrayList reminderMinutes;
	private ArrayList reminderLabels;
	private final ArrayList reminderViews = new ArrayList(0);
	private int reminderValue = -1;
	private int defaultReminder;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.edit_event);

		Intent intent = getIntent();
		eventUri = intent.getData();
		modifyTime = intent.getIntExtra("modify_time", 0);
		beginTime = intent.getLongExtra("beginTime", 0);
		long end = intent.getLongExtra("endTime", 0);
		folderRowId = intent.getLongExtra("FolderRowId", -1);

		findViews();
		attendeeComposer = new AttendeeComposer(this);
		attendeeComposer.initViews();

		Resources res = getResources();
		String[] values = res.getStringArray(R.array.reminder_minutes_values);
		reminderMinutes = new ArrayList(values.length);
		for (int i = 0; i < values.length; i++) {
			reminderMinutes.add(Integer.parseInt(values[i]));
		}
		reminderLabels = new ArrayList(Arrays.asList(res.getStringArray(R.array.reminder_minutes_labels)));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		defaultReminder = Integer.parseInt(prefs.getString("preferences_default_reminder", "10"));

		boolean allDay = intent.getBooleanExtra("allDay", false);
		if (eventUri != null) {
			if (!loadEvent()) {
				finish();
				return;
			}
			allDay = originalValues.getAsInteger("allday") != null && originalValues.getAsInteger("allday") == 1;
			setTitle(modifyTime == 4 ? R.string.event_duplicate : R.string.edit_event_label);
		} else {
			if (beginTime == 0) {
				// the next full hour
				beginTime = (System.currentTimeMillis() / DateUtils.HOUR_IN_MILLIS + 1) * DateUtils.HOUR_IN_MILLIS;
			}
			startTime.set(beginTime);
			endTime.set(end > beginTime ? end : beginTime + DateUtils.HOUR_IN_MILLIS);
			if (allDay) {
				endTime.set(startTime);
			}
			reminderValue = defaultReminder;
			setTitle(R.string.event_create);
		}
		allDayCheck.setChecked(allDay);
		updateAllDayViews(allDay);
		allDayCheck.setOnCheckedChangeListener(this);

		setupRepeats();
		initReminders();
		updateDateButton(startDateButton, startTime.toMillis(false));
		updateDateButton(endDateButton, endTime.toMillis(false));
		updateTimeButton(startTimeButton, startTime.toMillis(false));
		updateTimeButton(endTimeButton, endTime.toMillis(false));

		// The calendars load in the background; a save asked for before they are there waits.
		getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		new CalendarQueryHandler(this, getContentResolver()).startQuery(0, null, EasCalendarFolders.foldersUri,
				new String[] { "_id", "display_name" }, null, null,
				"folder_type ASC, display_name COLLATE LOCALIZED ASC");
		calendarsSpinner.setOnItemSelectedListener(calendarOptions);

		if (eventUri == null && intent.getBooleanExtra("is_make_event", false)) {
			long mailId = intent.getLongExtra("make_event_mail_id", -1);
			if (mailId != -1) {
				new MessageQueryHandler(this, getContentResolver()).startQuery(0, null,
						ContentUris.withAppendedId(Messages.messagesUri, mailId),
						new String[] { "subject", "display_from", "display_to", "cc", "bcc", "body", "date_received" },
						null, null, null);
			}
		}
	}

	private void findViews() {
		titleField = (EditText) findViewById(R.id.title);
		locationField = (EditText) findViewById(R.id.location);
		descriptionField = (EditText) findViewById(R.id.description);
		startDateButton = (Button) findViewById(R.id.start_date);
		startTimeButton = (Button) findViewById(R.id.start_time);
		endDateButton = (Button) findViewById(R.id.end_date);
		endTimeButton = (Button) findViewById(R.id.end_time);
		allDayCheck = (CheckBox) findViewById(R.id.is_all_day);
		calendarsSpinner = (Spinner) findViewById(R.id.calendars);
		repeatsSpinner = (Spinner) findViewById(R.id.repeats);
		untilButton = (Button) findViewById(R.id.repeat_until);
		addReminderButton = (ImageButton) findViewById(R.id.reminder_add);
		saveButton = (Button) findViewById(R.id.save);
		discardButton = (Button) findViewById(R.id.discard);

		startDateButton.setOnClickListener(this);
		startTimeButton.setOnClickListener(this);
		endDateButton.setOnClickListener(this);
		endTimeButton.setOnClickListener(this);
		untilButton.setOnClickListener(this);
		addReminderButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		discardButton.setOnClickListener(this);
	}

	/**
	 * Reads the event row. Times: an occurrence edit takes the occurrence's times from the intent,
	 * every other edit the times of the row. All-day events are stored at UTC midnight and shown
	 * on their dates; the end date shown is the last day.
	 */
	private boolean loadEvent() {
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(eventUri, null, null, null, null);
		if (cursor == null) {
			return false;
		}
		try {
			if (!cursor.moveToFirst()) {
				return false;
			}
			originalValues = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(cursor, originalValues);
		} finally {
			cursor.close();
		}
		eventId = originalValues.getAsLong("_id");
		originalRrule = originalValues.getAsString("rrule");
		originalTitle = nonNull(originalValues.getAsString("title"));
		originalDescription = nonNull(originalValues.getAsString("description"));
		titleField.setText(originalTitle);
		descriptionField.setText(originalDescription);
		locationField.setText(nonNull(originalValues.getAsString("eventLocation")));
		Long folderRow = originalValues.getAsLong("folder_rowid");
		if (folderRow != null) {
			folderRowId = folderRow;
		}
		Integer reminder = originalValues.getAsInteger("reminder");
		reminderValue = reminder == null ? -1 : reminder;
		if (!TextUtils.isEmpty(originalRrule)) {
			recurrence.parse(originalRrule);
		}

		long start = originalValues.getAsLong("start_time_millis");
		long end = originalValues.getAsLong("end_time_millis");
		if (modifyTime == 1) {
			long duration = end - start;
			start = beginTime;
			end = beginTime + duration;
		}
		boolean allDay = originalValues.getAsInteger("allday") != null && originalValues.getAsInteger("allday") == 1;
		if (allDay) {
			Time utc = new Time(Time.TIMEZONE_UTC);
			utc.set(start);
			startTime.set(utc.monthDay, utc.month, utc.year);
			utc.set(end > start ? end - DateUtils.DAY_IN_MILLIS : start);
			endTime.set(utc.monthDay, utc.month, utc.year);
		} else {
			startTime.set(start);
			endTime.set(end);
		}

		long attendeesOf = originalValues.getAsLong("original_event_id") != null
				&& originalValues.getAsLong("original_event_id") != 0 ? originalValues.getAsLong("original_event_id") : eventId;
		attendeeComposer.loadRecipients(String.valueOf(attendeesOf));
		return true;
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	// ---- repeats ----

	/**
	 * The repeat choices: 0 once, 1 daily, 2 every weekday, 3 weekly on the start's weekday, 4
	 * monthly on the start's day, 5 monthly on the start's nth weekday, 6 yearly. An occurrence
	 * edit cannot change the series' rule, so the choice is hidden then.
	 */
	private void setupRepeats() {
		Resources r = getResources();
		String weekday = DateUtils.getDayOfWeekString(startTime.weekDay + 1, DateUtils.LENGTH_LONG);
		int nth = (startTime.monthDay - 1) / 7 + 1;
		String[] choices = new String[] {
			r.getString(R.string.does_not_repeat),
			r.getString(R.string.daily),
			r.getString(R.string.every_weekday),
			r.getString(R.string.weekly, weekday),
			r.getString(R.string.monthly_on_day, startTime.monthDay),
			r.getString(R.string.monthly_on_day_count, nth, weekday),
			r.getString(R.string.yearly_plain)
		};
		ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, choices);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		repeatsSpinner.setAdapter(adapter);

		initialRepeat = 0;
		if (originalValues != null && originalValues.getAsInteger("recurrence_type") != null) {
			int type = originalValues.getAsInteger("recurrence_type");
			Integer dow = originalValues.getAsInteger("recurrence_day_of_week");
			switch (type) {
			case 0:
				initialRepeat = 1;
				break;
			case 1:
				initialRepeat = dow != null && dow == 62 ? 2 : 3;
				break;
			case 2:
				initialRepeat = 4;
				break;
			case 3:
				initialRepeat = 5;
				break;
			case 5:
			case 6:
				initialRepeat = 6;
				break;
			}
			String until = originalValues.getAsString("recurrence_until");
			if (!TextUtils.isEmpty(until)) {
				Time t = new Time();
				t.parse(until.replace("-", "").replace(":", "").replaceAll("\\.\\d+", ""));
				updateDate(t.toMillis(false));
			}
		}
		if (!hasUntil) {
			untilButton.setText(R.string.repeat_forever);
		}
		repeatsSpinner.setSelection(initialRepeat);
		if (modifyTime == 1 || (originalValues != null && isException())) {
			repeatsSpinner.setVisibility(View.GONE);
			untilButton.setVisibility(View.GONE);
		}
	}

	private boolean isException() {
		Long original = originalValues.getAsLong("original_event_id");
		return original != null && original != 0;
	}

	/** The EAS recurrence of the chosen repeat, from the start time. */
	private void putRecurrence(ContentValues values) {
		int choice = repeatsSpinner.getSelectedItemPosition();
		values.putNull("recurrence_interval");
		values.putNull("recurrence_occurrences");
		values.putNull("recurrence_day_of_week");
		values.putNull("recurrence_day_of_month");
		values.putNull("recurrence_week_of_month");
		values.putNull("recurrence_month_of_year");
		values.putNull("recurrence_until");
		switch (choice) {
		case 1:
			values.put("recurrence_type", 0);
			break;
		case 2:
			values.put("recurrence_type", 1);
			values.put("recurrence_day_of_week", 62);
			break;
		case 3:
			values.put("recurrence_type", 1);
			values.put("recurrence_day_of_week", 1 << startTime.weekDay);
			break;
		case 4:
			values.put("recurrence_type", 2);
			values.put("recurrence_day_of_month", startTime.monthDay);
			break;
		case 5:
			values.put("recurrence_type", 3);
			values.put("recurrence_day_of_week", 1 << startTime.weekDay);
			values.put("recurrence_week_of_month", (startTime.monthDay - 1) / 7 + 1);
			break;
		case 6:
			values.put("recurrence_type", 5);
			values.put("recurrence_day_of_month", startTime.monthDay);
			values.put("recurrence_month_of_year", startTime.month + 1);
			break;
		default:
			values.putNull("recurrence_type");
			values.putNull("rrule");
			return;
		}
		if (hasUntil) {
			Time until = new Time(dateTime);
			until.hour = 23;
			until.minute = 59;
			until.second = 59;
			until.switchTimezone(Time.TIMEZONE_UTC);
			values.put("recurrence_until", until.format2445());
		}
		values.put("rrule", RecurrenceHelper.getRrule(values));
	}

	// ---- dates and times ----

	final void updateDate(long millis) {
		dateTime.set(millis);
		hasUntil = true;
		untilButton.setText(DateUtils.formatDateTime(this, millis, DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH));
	}

	final void updateDateButton(View view, long millis) {
		((Button) view).setText(DateUtils.formatDateTime(this, millis, DateUtils.FORMAT_SHOW_WEEKDAY
				| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH
				| DateUtils.FORMAT_ABBREV_WEEKDAY));
	}

	final void updateTimeButton(View view, long millis) {
		int flags = DateUtils.FORMAT_SHOW_TIME;
		if (DateFormat.is24HourFormat(this)) {
			flags |= DateUtils.FORMAT_24HOUR;
		}
		((Button) view).setText(DateUtils.formatDateTime(this, millis, flags));
	}

	/** Keeps the picked times; the pickers have already set the buttons. */
	final void updateTime(Time start, Time end) {
		startTime.set(start);
		endTime.set(end);
	}

	private void updateAllDayViews(boolean allDay) {
		int visibility = allDay ? View.GONE : View.VISIBLE;
		startTimeButton.setVisibility(visibility);
		endTimeButton.setVisibility(visibility);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked && endTime.before(startTime)) {
			endTime.set(startTime);
			updateDateButton(endDateButton, endTime.toMillis(false));
		}
		updateAllDayViews(isChecked);
	}

	// ---- clicks ----

	@Override
	public void onClick(View v) {
		if (v == startDateButton || v == endDateButton) {
			Time t = v == startDateButton ? startTime : endTime;
			new DatePickerDialog(this, new EventDateSetListener(this, v), t.year, t.month, t.monthDay).show();
		} else if (v == startTimeButton || v == endTimeButton) {
			Time t = v == startTimeButton ? startTime : endTime;
			new TimePickerDialog(this, new EditEventTimeSetListener(this, v), t.hour, t.minute,
					DateFormat.is24HourFormat(this)).show();
		} else if (v == untilButton) {
			Time t = hasUntil ? dateTime : startTime;
			if (!hasUntil) {
				dateTime.set(startTime);
			}
			new DatePickerDialog(this, new EditEventDateSetListener(this, v), t.year, t.month, t.monthDay).show();
		} else if (v == addReminderButton) {
			addReminderItem(this, reminderViews, reminderMinutes, reminderLabels, defaultReminder);
			addReminderButton.setEnabled(false);
		} else if (v == saveButton) {
			if (!calendarsLoaded) {
				finishPending = true;
				loadingDialog = ProgressDialog.show(this, null, getString(R.string.saving_event), true, true);
			} else {
				saveEvent();
			}
		} else if (v == discardButton) {
			finish();
		} else {
			// the remove button of a reminder row
			LinearLayout row = (LinearLayout) v.getParent();
			((LinearLayout) row.getParent()).removeView(row);
			reminderViews.remove(row);
			addReminderButton.setEnabled(true);
		}
	}

	/** OK of the "no calendars" dialog. */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		finish();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		attendeeComposer.registerReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		attendeeComposer.cancelSearch();
		attendeeComposer.unregisterReceiver();
	}

	@Override
	protected void onDestroy() {
		if (attendeeComposer != null && attendeeComposer.recipientField != null) {
			attendeeComposer.removeWatcher();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		attendeeComposer.handleResult(requestCode, resultCode, data);
	}

	/** Puts the mail's text into a field the user has not changed yet. */
	final void fillField(EditText field, String original, String value) {
		if (field.getText().toString().equals(original == null ? "" : original)) {
			field.setText(value);
		}
	}

	// ---- saving ----

	/**
	 * The values of the edited event as stored: times as UTC RFC 2445 texts with the event's time
	 * zone record, the reminder and, unless one occurrence is edited, the repeat rule.
	 */
	ContentValues getEventValues() {
		ContentValues values = new ContentValues();
		boolean allDay = allDayCheck.isChecked();
		Time start = new Time(startTime);
		Time end = new Time(endTime);
		com.dorrezo.hermes.ui.calendar.recurrence.CalendarUtils.setWholeDays(allDay, start, end);
		long startMillis = start.toMillis(true);
		long endMillis = end.toMillis(true);
		start.switchTimezone(Time.TIMEZONE_UTC);
		end.switchTimezone(Time.TIMEZONE_UTC);

		String title = titleField.getText().toString();
		values.put("title", title);
		values.put("description", descriptionField.getText().toString());
		values.put("eventLocation", locationField.getText().toString());
		values.put("allday", allDay ? 1 : 0);
		values.put("dtstart", start.format2445());
		values.put("dtend", end.format2445());
		values.put("start_time_millis", startMillis);
		values.put("end_time_millis", endMillis);
		String timezone = originalValues != null ? originalValues.getAsString("timezone") : null;
		if (TextUtils.isEmpty(timezone)) {
			timezone = new TimeZoneFormatter().getDisplayName(TimeZone.getDefault());
		}
		values.put("timezone", timezone);
		EasCalendars.setDtStamp(values);

		ArrayList minutes = getReminderMinutes(reminderViews, reminderMinutes);
		int reminder = minutes.isEmpty() ? -1 : (Integer) minutes.get(0);
		if (reminder == -1) {
			values.putNull("reminder");
		} else {
			values.put("reminder", reminder);
		}

		if (modifyTime != 1 && (originalValues == null || !isException())
				&& (originalValues == null || modifyTime == 4 || repeatsSpinner.getSelectedItemPosition() != initialRepeat || hasUntil)) {
			putRecurrence(values);
		}
		String rrule = values.containsKey("rrule") ? values.getAsString("rrule") : originalRrule;
		recurrence = new RecurrenceRule();
		if (!TextUtils.isEmpty(rrule)) {
			recurrence.parse(rrule);
		}
		return values;
	}

	/**
	 * Refuses an end before the start with an error dialog.
	 */
	boolean validateTimes(ContentValues values, TimeZone timezone) {
		Long start = values.getAsLong("start_time_millis");
		Long end = values.getAsLong("end_time_millis");
		if (start != null && end != null && end < start) {
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.error_end_time_later_start_time)
					.setPositiveButton(android.R.string.ok, new EditEventDismissListener(this)).show();
			return false;
		}
		return true;
	}

	/**
	 * Saves the event. A new event or copy is inserted; an occurrence edit writes an exception of
	 * the series; a change of the whole series goes through UpdateEventHandler, which keeps the
	 * exceptions that still fit; an event moved to another calendar is deleted and inserted there
	 * after a confirmation (SaveEventHandler).
	 */
	void saveEvent() {
		if (!attendeeComposer.validate()) {
			return;
		}
		folder = calendarsSpinner.getSelectedItemId();
		ContentValues values = getEventValues();
		String timezone = values.getAsString("timezone");
		TimeZone tz = new MsTimeZoneParser(timezone).getTimeZone();
		if (!validateTimes(values, tz)) {
			return;
		}
		ContentResolver cr = getContentResolver();

		if (eventUri == null || modifyTime == 4) {
			values.put("folder_rowid", folder);
			attendeeComposer.putMeetingStatus(values);
			putOrganizer(values);
			EasCalendars.fillSyncValues(values, cr, folder, null);
			Uri uri = cr.insert(EasCalendars.calendarsUri, values);
			if (uri != null) {
				long id = ContentUris.parseId(uri);
				if (attendeeComposer.saveAttendees(this, cr, id)) {
					AttendeeComposer.sendInvitation(this, id, null, "REQUEST");
				}
			}
			notifySaveComplete();
			finish();
			return;
		}

		Long savedFolder = originalValues.getAsLong("folder_rowid");
		if (savedFolder != null && savedFolder != folder && modifyTime != 1 && !isException()) {
			new AlertDialog.Builder(this).setTitle(R.string.edit_event_label)
					.setMessage(R.string.confirm_move_event)
					.setPositiveButton(android.R.string.ok, new EditEventRetryListener(this, new SaveEventHandler(this)))
					.setNegativeButton(android.R.string.cancel, new EditEventCancelListener(this)).show();
			return;
		}

		if (modifyTime == 1 || isException()) {
			String exceptionTime = CalendarUtils.formatIcalTime(allDayCheck.isChecked(),
					new MsTimeZoneParser(originalValues.getAsString("timezone")).getTimeZone(), beginTime);
			updateEventEntry(cr, values, eventUri, exceptionTime, beginTime);
			notifySaveComplete();
			finish();
			return;
		}

		if (!TextUtils.isEmpty(originalRrule)) {
			UpdateEventHandler handler = new UpdateEventHandler(this);
			Integer exceptions = originalValues.getAsInteger("exceptions_count");
			if (exceptions != null && exceptions > 0 && values.containsKey("rrule")) {
				// a new rule can drop the changed occurrences
				new AlertDialog.Builder(this).setTitle(R.string.edit_event_label)
						.setMessage(R.string.confirm_change_series)
						.setPositiveButton(android.R.string.ok, new EditEventRetryListener(this, handler))
						.setNegativeButton(android.R.string.cancel, new EditEventNoopListener(this)).show();
			} else {
				handler.sendEmptyMessage(0);
			}
			return;
		}

		updateEventEntry(cr, values, eventUri, null, values.getAsLong("start_time_millis"));
		notifySaveComplete();
		finish();
	}

	/** The account is the organizer of a meeting made here. */
	private void putOrganizer(ContentValues values) {
		if (attendeeComposer.isMeeting(values)) {
			ContentValues account = Accounts.getActiveAccountValues(getContentResolver(),
					new String[] { "email_address" });
			if (account != null) {
				values.put("organizer_email", account.getAsString("email_address"));
			}
		}
	}

	/**
	 * Writes the edit. Without exceptionTime the event row is updated and its attendees saved:
	 * invitations go to the attendees when something changed, cancellations to removed ones.
	 * With exceptionTime (the occurrence's original start) an exception of the series is written:
	 * a new exception row, or the one this row already stands for, and the series is marked for
	 * sync.
	 */
	void updateEventEntry(ContentResolver cr, ContentValues values, Uri uri, String exceptionTime, long startMillis) {
		if (exceptionTime == null) {
			boolean attendeesChanged = attendeeComposer.hasChanges(cr, eventId);
			attendeeComposer.putMeetingStatus(values);
			putOrganizer(values);
			cr.update(uri, values, null, null);
			boolean invite = attendeeComposer.saveAttendees(this, cr, eventId);
			Vector removed = attendeeComposer.getAttendees();
			if (!removed.isEmpty()) {
				AttendeeComposer.sendInvitationTo(this, eventId, null, removed, "CANCEL");
			}
			if (invite && (attendeesChanged || fieldsChanged(values))) {
				AttendeeComposer.sendInvitation(this, eventId, null, "REQUEST");
			}
			return;
		}

		ContentValues exception = new ContentValues();
		exception.put("start_time", values.getAsString("dtstart"));
		exception.put("end_time", values.getAsString("dtend"));
		exception.put("subject", values.getAsString("title"));
		exception.put("body", values.getAsString("description"));
		exception.put("location", values.getAsString("eventLocation"));
		exception.put("all_day_event", values.getAsInteger("allday"));
		exception.put("reminder", values.getAsInteger("reminder"));
		exception.put("dt_stamp", values.getAsString("dt_stamp"));
		long masterId;
		if (isException()) {
			masterId = originalValues.getAsLong("original_event_id");
			long exceptionId = originalValues.getAsLong("exception_id");
			cr.update(ContentUris.withAppendedId(EasExceptions.exceptionsUri, exceptionId), exception, null, null);
			values.put("sync_dirty", 0);
			cr.update(uri, values, null, null);
		} else {
			masterId = eventId;
			exception.put("event_id", masterId);
			exception.put("exception_start_time", exceptionTime);
			cr.insert(EasExceptions.exceptionsUri, exception);
		}
		Uri masterUri = ContentUris.withAppendedId(EasCalendars.calendarsUri, masterId);
		Cursor c = cr.query(EasExceptions.exceptionsUri, new String[] { "_id" }, "event_id=?",
				new String[] { String.valueOf(masterId) }, null);
		int count = 0;
		if (c != null) {
			count = c.getCount();
			c.close();
		}
		ContentValues master = new ContentValues();
		master.put("exceptions_count", count);
		cr.update(masterUri, master, null, null);
		AttendeeComposer.sendInvitation(this, masterId, exceptionTime, "REQUEST");
	}

	/** Whether the update changes what an invitation tells the attendees. */
	private boolean fieldsChanged(ContentValues values) {
		String[] keys = { "title", "eventLocation", "description", "start_time_millis", "end_time_millis",
				"allday", "rrule" };
		for (String key : keys) {
			if (values.containsKey(key) && !TextUtils.equals(values.getAsString(key), originalValues.getAsString(key))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The EXDATE list of the series after its start moved within the day: the remaining
	 * exceptions keep their dates and take the new time of day.
	 */
	String createExrule(ContentResolver cr, long id, TimeZone tz, ContentValues values) {
		Calendar newStart = Calendar.getInstance(tz);
		newStart.setTimeInMillis(values.getAsLong("start_time_millis"));
		StringBuilder list = new StringBuilder();
		Cursor c = cr.query(EasExceptions.exceptionsUri, new String[] { "exception_start_time_millis" },
				"event_id=?", new String[] { String.valueOf(id) }, "exception_start_time_millis");
		if (c != null) {
			try {
				while (c.moveToNext()) {
					Calendar exdate = Calendar.getInstance(tz);
					exdate.setTimeInMillis(c.getLong(0));
					exdate.set(Calendar.HOUR_OF_DAY, newStart.get(Calendar.HOUR_OF_DAY));
					exdate.set(Calendar.MINUTE, newStart.get(Calendar.MINUTE));
					exdate.set(Calendar.SECOND, newStart.get(Calendar.SECOND));
					Time t = new Time(Time.TIMEZONE_UTC);
					t.set(exdate.getTimeInMillis());
					if (list.length() > 0) {
						list.append(',');
					}
					list.append(t.format2445());
				}
			} finally {
				c.close();
			}
		}
		return list.length() == 0 ? null : list.toString();
	}

	final void notifySaveComplete() {
		Toast.makeText(this, R.string.saving_event, Toast.LENGTH_SHORT).show();
	}

	// ---- reminders, also used by EventInfoActivity and the alerts ----

	private void initReminders() {
		resetReminderItems(this, reminderViews);
		if (reminderValue != -1) {
			addMinutesToList(this, reminderMinutes, reminderLabels, reminderValue);
			addReminderItem(this, reminderViews, reminderMinutes, reminderLabels, reminderValue);
			addReminderButton.setEnabled(false);
		}
	}

	/** The minutes chosen in each reminder row. */
	static ArrayList getReminderMinutes(ArrayList rows, ArrayList minutes) {
		ArrayList result = new ArrayList(rows.size());
		for (int i = 0; i < rows.size(); i++) {
			Spinner spinner = (Spinner) ((LinearLayout) rows.get(i)).findViewById(R.id.reminder_value);
			int position = spinner.getSelectedItemPosition();
			if (position >= 0 && position < minutes.size()) {
				result.add(minutes.get(position));
			}
		}
		return result;
	}

	/**
	 * For a series, the reminder may not reach back to the occurrence before: no other occurrence
	 * may start within the reminder's lead time after the first one.
	 */
	static boolean isReminderAllowed(String rrule, long start, long end, int minutes, TimeZone timezone) {
		if (TextUtils.isEmpty(rrule) || minutes <= 0) {
			return true;
		}
		RecurrenceSet set = new RecurrenceSet(rrule, null, null, null);
		Calendar cal = Calendar.getInstance(timezone);
		cal.setTimeInMillis(start);
		Time first = new Time();
		first.set(cal.get(Calendar.SECOND), cal.get(Calendar.MINUTE), cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH), cal.get(Calendar.YEAR));
		try {
			long[] occurrences = new RecurrenceExpander().expand(first, set, start,
					start + minutes * DateUtils.MINUTE_IN_MILLIS, timezone);
			int others = 0;
			for (int i = 0; occurrences != null && i < occurrences.length; i++) {
				if (occurrences[i] > start) {
					others++;
				}
			}
			return others == 0;
		} catch (RecurrenceException e) {
			return true;
		}
	}

	/**
	 * Writes the reminder (the first value; -1 clears it) to the event, or to the exception when
	 * the row stands for one, and marks it for sync. Returns true when it changed.
	 */
	static boolean saveReminders(Activity activity, ContentResolver cr, long eventId, long startMillis,
			long originalEventId, long exceptionId, ArrayList values, int oldValue) {
		int minutes = values.isEmpty() ? -1 : (Integer) values.get(0);
		if (minutes == oldValue) {
			return false;
		}
		ContentValues update = new ContentValues();
		if (minutes == -1) {
			update.putNull("reminder");
		} else {
			update.put("reminder", minutes);
		}
		Uri eventUri = ContentUris.withAppendedId(EasCalendars.calendarsUri, eventId);
		if (originalEventId != 0 && exceptionId != 0) {
			cr.update(ContentUris.withAppendedId(EasExceptions.exceptionsUri, exceptionId), update, null, null);
			ContentValues row = new ContentValues(update);
			row.put("sync_dirty", 0);
			cr.update(eventUri, row, null, null);
			// the series carries its exceptions to the server
			cr.update(ContentUris.withAppendedId(EasCalendars.calendarsUri, originalEventId), new ContentValues(),
					null, null);
		} else {
			update.put("sync_dirty", 1);
			cr.update(eventUri, update, null, null);
		}
		return true;
	}

	/** Adds a reminder value that is not in the list yet, in order, with its label. */
	static void addMinutesToList(Context context, ArrayList values, ArrayList labels, int minutes) {
		if (values.indexOf(minutes) != -1) {
			return;
		}
		Resources res = context.getResources();
		String label;
		if (minutes % 1440 == 0) {
			label = res.getString(R.string.reminder_days, minutes / 1440);
		} else if (minutes % 60 == 0) {
			label = res.getString(R.string.reminder_hours, minutes / 60);
		} else {
			label = res.getString(R.string.reminder_minutes, minutes);
		}
		int index = 0;
		while (index < values.size() && (Integer) values.get(index) < minutes) {
			index++;
		}
		values.add(index, minutes);
		labels.add(index, label);
	}

	static void setReminderItem(Activity activity, LinearLayout row, int minutes, ArrayList values, ArrayList labels) {
		Spinner spinner = (Spinner) row.findViewById(R.id.reminder_value);
		ArrayAdapter adapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, labels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		int index = values.indexOf(minutes);
		spinner.setSelection(index == -1 ? 0 : index);
	}

	static void resetReminderItems(Activity activity, ArrayList rows) {
		for (int i = 0; i < rows.size(); i++) {
			LinearLayout row = (LinearLayout) rows.get(i);
			if (row.getParent() != null) {
				((LinearLayout) row.getParent()).removeView(row);
			}
		}
		rows.clear();
	}

	/**
	 * A row with the minutes spinner and a remove button into the activity's reminders
	 * container; the activity handles the remove click.
	 */
	static void addReminderItem(Activity activity, ArrayList rows, ArrayList values, ArrayList labels, int minutes) {
		LinearLayout parent = (LinearLayout) activity.findViewById(R.id.reminders_container);
		LayoutInflater inflater = activity.getLayoutInflater();
		LinearLayout row = (LinearLayout) inflater.inflate(R.layout.edit_reminder_item, parent, false);
		parent.addView(row);
		row.findViewById(R.id.reminder_remove).setOnClickListener((View.OnClickListener) activity);
		setReminderItem(activity, row, minutes, values, labels);
		rows.add(row);
	}

	static void setRemindersEnabled(Activity activity, ArrayList rows, boolean enabled) {
		for (int i = 0; i < rows.size(); i++) {
			LinearLayout row = (LinearLayout) rows.get(i);
			row.findViewById(R.id.reminder_value).setEnabled(enabled);
			row.findViewById(R.id.reminder_remove).setEnabled(enabled);
		}
	}
}
