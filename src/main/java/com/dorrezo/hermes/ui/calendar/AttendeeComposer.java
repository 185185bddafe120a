/*
 * Drives the attendee part of an event editor: an autocomplete address field, an add button that
 * launches contact pickers, and the attendee rows the EasAttendees provider stores per event.
 * initViews must run after the layout is set, because the other view methods use the views it
 * finds. Picker results enter through handleResult and appendRecipient, and loadRecipients fills
 * the field from stored rows. saveAttendees diffs the field against those rows, deleting dropped
 * ones (exposed through getAttendees) and inserting new ones. Typing drives local suggestion
 * filtering and a delayed search whose broadcasts the caller must register and unregister for.
 */
package com.dorrezo.hermes.ui.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Rfc822Tokenizer;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.ResourceCursorAdapter;

import com.dorrezo.hermes.Address;
import com.dorrezo.hermes.R;
import com.dorrezo.hermes.util.EasAttendees;
import com.dorrezo.hermes.engine.ContactUris;
import com.dorrezo.hermes.ui.ErrorMessages;
import com.dorrezo.hermes.ui.calendar.meeting.MeetingRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class AttendeeComposer {

	/**
	 * Package-visible so the listener classes can start pickers from it.
	 */
	Activity activity;
	MultiAutoCompleteTextView recipientField;
	private LinearLayout attendeesContainer;
	ImageButton addButton;
	/**
	 * Holds the stored attendees that the last saveAttendees call deleted; it is cleared at the
	 * start of each save.
	 */
	private Vector attendees;
	private ResourceCursorAdapter suggestionAdapter;
	/**
	 * Never assigned in this class; scheduleSearch and cancelSearch only cancel it when it is
	 * non-null.
	 */
	com.dorrezo.hermes.engine.ContactSearchTask galSearcher;
	ProgressBar progressBar;
	/**
	 * The filter text of the most recent scheduled search, set just before searchRunnable is
	 * posted.
	 */
	public String searchText;
	/**
	 * When false, saveAttendees writes nothing and returns false; only show and hide change it.
	 */
	private boolean attendeesShown = true;
	private com.dorrezo.hermes.ui.AddressValidator validator;
	private static final String logTag = AttendeeComposer.class.getSimpleName();
	/**
	 * Bound to the looper of the thread that builds the composer, so searchRunnable runs on that
	 * thread after its delay.
	 */
	private Handler handler = new Handler();

	View.OnFocusChangeListener focusListener = new FocusListener(this);

	private final View.OnClickListener addClickListener = new AddClickListener(this);
	private TextWatcher textWatcher = new RecipientTextWatcher(this);

	private final BroadcastReceiver searchReceiver = new SearchReceiver(this);
	public Runnable searchRunnable = new SearchRunnable(this);

	public AttendeeComposer(Activity a) {
		activity = a;
		suggestionAdapter = createAdapter();
		validator = new com.dorrezo.hermes.ui.AddressValidator();
		attendees = new Vector();
	}

	/**
	 * Reads the API level from the SDK string; a missing or unparsable value leaves it at 0, which
	 * takes the single-argument adapter path. Level 9 and up use the two-argument constructor with
	 * false.
	 */
	private ResourceCursorAdapter createAdapter() {
		ResourceCursorAdapter adapt = null;
		int version = 0;

		try {
			if (Build.VERSION.SDK != null) {
				version = Integer.parseInt(Build.VERSION.SDK);
			}
		} catch (Exception e) {
		}

		if (version < 9) {
			adapt = new com.dorrezo.hermes.ui.RecipientDropdownAdapter(activity);
		} else {
			adapt = new com.dorrezo.hermes.ui.RecipientDropdownAdapter(activity,
					false);
		}
		return adapt;

	}

	/**
	 * Looks up the attendee views and attaches the adapter, tokenizer and
	 * listeners.
	 **/
	public void initViews() {
		recipientField = (MultiAutoCompleteTextView) activity
				.findViewById(R.id.composer_to);
		addButton = (ImageButton) activity.findViewById(R.id.composer_add_to);
		attendeesContainer = (LinearLayout) activity
				.findViewById(R.id.attendees_container);
		progressBar = (ProgressBar) activity
				.findViewById(R.id.progress_small_to);

		// The RFC 822 tokenizer makes autocomplete act only on the comma-separated address under
		// the cursor.
		recipientField.setAdapter(suggestionAdapter);
		recipientField.setTokenizer(new Rfc822Tokenizer());
		recipientField.setOnFocusChangeListener(focusListener);
		recipientField.addTextChangedListener(textWatcher);
		addButton.setOnClickListener(addClickListener);
	}

	/**
	 * Appends a recipient to the attendee field.
	 * 
	 * Trailing spaces of the field are trimmed and a separator is added after
	 * the previous recipient if needed. A recipient whose address is already
	 * in the field is not appended again.
	 * 
	 * @param recipient
	 * @param requestCode
	 *            request code of the picker the recipient came from
	 */
	private void appendRecipient(String recipient, int requestCode) {
		// Only picker request codes 0 and 5 are handled; any other code is logged and changes
		// nothing.
		if (requestCode == 0 || requestCode == 5) {

			MultiAutoCompleteTextView recieptent = recipientField;

			String existingRecipients = recieptent.getText().toString();
			if (existingRecipients != null) {
				while (existingRecipients.length() > 0) {
					int index = existingRecipients.lastIndexOf(" ");
					if (index == existingRecipients.length() - 1) {
						existingRecipients = existingRecipients.substring(0,
								index);
						recieptent.setText(existingRecipients);
						recieptent.setSelection(existingRecipients.length());
					} else
						break;

				}
			}

			// A field ending in ',' or ';' gets one space appended, and any other non-empty field
			// gets ", " before the new recipient.
			if (existingRecipients != null && existingRecipients.length() > 0) {
				if (existingRecipients.charAt(existingRecipients.length() - 1) == ','
						|| existingRecipients
								.charAt(existingRecipients.length() - 1) == ';') {
					if (existingRecipients.charAt(existingRecipients.length()
							- 1) != ' ')
						recieptent.append(" ");
				} else {
					recieptent.append(", ");
				}
			}

			if (recipient != null && recipient.length() > 0) {
				if (recipient.charAt(recipient.length() - 1) == ','
						|| recipient.charAt(recipient.length() - 1) == ';') {
					if (recipient.charAt(recipient.length() - 1) != ' ') {
						recipient = recipient + " ";
					}
				} else {
					recipient = recipient + ", ";
				}
			}

			boolean needAppend = true;

			if (recipient != null && recipient.indexOf('<') >= 0
					&& recipient.indexOf('>') > recipient.indexOf('<')) {
				String email = recipient.substring(recipient.indexOf('<'),
						recipient.indexOf('>'));

				if (!TextUtils.isEmpty(email)) {
					String alreadyRecipient = recieptent.getText().toString();
					if (alreadyRecipient.contains(email)) {
						needAppend = false;
					}
				}
			}

			if (needAppend) {
				recieptent.append(recipient);
			}
		} else {
			Log.v(logTag, "Unknown recipient type");
		}

	}

	/**
	 * Dispatches by the request codes that AddRecipientDialogListener uses. Code 5 carries one
	 * string in keySelectItem, and code 0 carries a list in email_addr. Cancelled results, null
	 * data and other codes change nothing.
	 */
	public void handleResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 5:
			if (resultCode == Activity.RESULT_OK && data != null) {
				String strKey = data.getStringExtra("keySelectItem");
				appendRecipient(strKey, requestCode);
			}
			break;
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					// Joins the picked addresses into one comma separated string
					Bundle b = data.getExtras();
					ArrayList recipientsList = (ArrayList) b
							.getStringArrayList("email_addr");
					String recipientsString = "";
					// Each address gets a trailing comma, and every one after the first also gets
					// a leading space. For example, [a, b] gives "a, b,", which appendRecipient
					// then ends with a space.
					for (int i = 0; i < recipientsList.size(); i++) {
						if (TextUtils.isEmpty(recipientsString)) {
							if (i == 0) {
								recipientsString = recipientsString
										+ (String) recipientsList.get(i) + ",";
							} else {
								recipientsString = recipientsString
										+ " "
										+ (String) recipientsList.get(i) + ",";
							}
						} else {
							recipientsString = recipientsString + " "
									+ (String) recipientsList.get(i) + ",";
						}

					}
					appendRecipient(recipientsString, requestCode);
				}
			}
			break;
		}
	}

	/**
	 * Replaces the text of the attendee field.
	 * 
	 * @param recipients
	 *            A set of recipients
	 */
	public void setRecipients(String recipients) {
		recipientField.setText(recipients);
	}

	/**
	 * Rebuilds the field from the event's stored rows, each followed by a comma. A name has its
	 * single quotes removed and, when non-empty and different from the email, wraps it as "Name"
	 * <email>. With no rows, the field is left untouched.
	 */
	public void loadRecipients(String strEventId) {
		ContentResolver resolver = activity.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(EasAttendees.easAttendeesUri, new String[] { "name",
					"email" }, "event_id=?", new String[] { strEventId }, null);
			if (cursor != null && cursor.moveToFirst()) {
				StringBuffer addrs = new StringBuffer();
				do {
					String name = cursor.getString(0);
					String email = cursor.getString(1);
					if (name != null) {
						name = name.replace("'", "");
						if (!name.equals(email)
								&& (!TextUtils.isEmpty(name))) {
							email = "\"" + name + "\" <" + email + ">";
						}
					}
					addrs = addrs.append(email).append(",");
				} while (cursor.moveToNext());

				setRecipients(addrs.toString());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns the attendees removed by the last save.
	 * 
	 * @return Vector of attendees
	 */
	public Vector getAttendees() {
		return attendees;
	}

	/**
	 * Deletes the stored attendees that are no longer in the field and inserts
	 * the new ones. Returns true if the event had or got attendees.
	 */
	public boolean saveAttendees(Context context, ContentResolver resolver,
			long eventId) {
		boolean needSentInvitation = false;
		// With the attendee section hidden, nothing is written and false is returned, even if rows
		// exist.
		if (!attendeesShown) {
			return needSentInvitation;
		}

		// With only the field gone, the method reports whether rows already exist and changes none
		// of them.
		if (recipientField.getVisibility() == View.GONE) {
			return (hasAttendees(resolver, eventId));
		}

		// dedupeAddresses returns an array as long as the parsed one, with nulls at the tail.
		// Those nulls enter attendeeEntries and are skipped by removeAddress and by the insert
		// loop.
		Address[] addresses = dedupeAddresses(Address.parse(recipientField
				.getText().toString()));

		Vector attendeeEntries = new Vector(Arrays.asList(addresses));

		// Cleared first so that the vector holds only the removals made by this save.
		attendees.clear();
		Cursor cursor = null;
		try {
			cursor = resolver.query(EasAttendees.easAttendeesUri, new String[] {
					"eas_attendees._id", "email", "name", "type" }, "event_id="
					+ eventId, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					String email = cursor.getString(1);
					String name = cursor.getString(2);
					int type = cursor.getInt(3);
					long attendee_id = cursor.getLong(0);
					// A stored row whose email is still in the field removes its match from
					// attendeeEntries, leaving only new addresses there. A row with no match is
					// recorded in attendees and deleted.
					if (!removeAddress(attendeeEntries, email)) {
						attendees
								.add(new com.dorrezo.hermes.ui.calendar.CalendarEntry(
										this, email, name, type));
						Uri uri = ContentUris.withAppendedId(EasAttendees.easAttendeesUri,
								attendee_id);
						resolver.delete(uri, null, null);
					}
				} while (cursor.moveToNext());
				// Any stored row, whether kept or deleted, makes the result true.
				needSentInvitation = true;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Whatever remains is new. Each entry gets a row with the event id and type 1, and its
		// address is used as the name when it has no personal part.
		if (!attendeeEntries.isEmpty()) {
			ContentValues values = new ContentValues();
			for (int k = 0; k < attendeeEntries.size(); k++) {
				Address addr = (Address) attendeeEntries.get(k);
				// One ContentValues is reused, so it must be cleared before each row.
				values.clear();
				if (addr != null) {
					values.put("email", addr.getAddress());
					String entryName = addr.getPersonal();
					if (TextUtils.isEmpty(entryName)) {
						values.put("name", addr.getAddress());
					} else {
						values.put("name", entryName);
					}
					values.put("event_id", eventId);
					values.put("type", 1);
					resolver.insert(EasAttendees.easAttendeesUri, values);
					needSentInvitation = true;
				}
			}
		}
		return needSentInvitation;
	}

	/**
	 * Returns a CalendarEntry for each stored row of the event whose email parses to at least one
	 * Address.
	 */
	public Vector loadAttendeeList(ContentResolver resolver, long eventId) {
		Vector list = new Vector();
		Cursor cursor = null;
		try {
			cursor = resolver.query(EasAttendees.easAttendeesUri, new String[] {
					"eas_attendees._id", "email", "name", "type" }, "event_id="
					+ eventId, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String email = cursor.getString(1);
					String name = cursor.getString(2);
					String s = email;
					Address[] addrArray = Address.parse(s);
					if (addrArray == null || addrArray.length == 0) {
						// Inside a do-while, continue still evaluates moveToNext, so skipping a
						// row does not end the loop.
						continue;
					}
					int type = cursor.getInt(3);
					list.add(new com.dorrezo.hermes.ui.calendar.CalendarEntry(
							this, email, name, type));
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Returns true as soon as one row exists; the finally block closes the cursor on that early
	 * return as well.
	 */
	public boolean hasAttendees(ContentResolver resolver, long event_id) {
		Cursor cursor = null;
		try {
			cursor = resolver.query(EasAttendees.easAttendeesUri, new String[] {
					"eas_attendees._id", "email" }, "event_id=" + event_id, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return true;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Sends a meeting request for the event without setting attendees on it, whereas
	 * sendInvitationTo passes an explicit list first.
	 */
	public static void sendInvitation(Context context, long event_id,
			String subject, String message) {
		MeetingRequest req = new MeetingRequest(context, event_id, subject,
				message);
		req.send();
	}

	public static void sendInvitationTo(Context context, long event_id,
			String subject, Vector attendeeList, String message) {
		MeetingRequest req = new MeetingRequest(context, event_id, subject,
				message);
		req.setAttendees(attendeeList);
		req.send();
	}

	/**
	 * Removes only the first entry whose address equals email exactly, including case. Null slots
	 * and a null email never match.
	 */
	private boolean removeAddress(Vector addressList, String email) {
		boolean removed = false;
		int i = 0;
		while (i < addressList.size()) {
			try {
				Address addr = (Address) addressList.get(i);
				if (addr != null && addr.getAddress().equals(email)) {
					addressList.remove(i);
					removed = true;
					break;
				}
			} finally {
				i++;
			}
		}
		return removed;
	}

	/**
	 * Sets meeting_status to 1 whenever the field has any text. An empty field leaves values
	 * unchanged rather than writing 0. isMeeting reads the flag back.
	 */
	public void putMeetingStatus(ContentValues values) {
		String strValue = recipientField.getText().toString();
		if (!TextUtils.isEmpty(strValue)) {
			values.put("meeting_status", 1);
		}
	}

	/**
	 * Keeps the first occurrence of each address in input order, packed at the front, and the
	 * result has the input's length. For example, [a, b, a] gives [a, b, null]. The inner scan
	 * stops at the first null slot, because that marks the end of the kept entries.
	 */
	public Address[] dedupeAddresses(Address[] addrs) {
		Address[] addresses = new Address[addrs.length];
		int count = 0;
		for (int i = 0; i < addrs.length; i++) {
			if (count == 0) {
				// First time through the loop so automatically add the address
				addresses[count] = addrs[i];
				count++;
			} else {
				int j = 0;
				boolean found = false;
				while (j < addresses.length) {
					if (addresses[j] != null) {
						// Check for duplicate e-mail address and ignore it
						if (addrs[i].getAddress().equals(addresses[j].getAddress())) {
							found = true;
							break;
						}
					} else {
						break;
					}
					j++;
				}

				if (!found) {
					addresses[count] = addrs[i];
					count++;
				}
			}
		}

		return addresses;
	}

	/**
	 * True only when meeting_status is present and equals 1.
	 */
	public boolean isMeeting(ContentValues values) {
		if (values.containsKey("meeting_status")
				&& values.getAsInteger("meeting_status").intValue() == 1) {
			return true;
		}
		return false;
	}

	/**
	 * show and hide also set attendeesShown for saveAttendees, whereas validate checks the
	 * container's visibility directly.
	 */
	public void show() {
		attendeesContainer.setVisibility(View.VISIBLE);
		attendeesShown = true;
	}

	public void hide() {
		attendeesContainer.setVisibility(View.GONE);
		attendeesShown = false;
	}

	/**
	 * Returns true whenever the container is gone. Otherwise it deletes empty tokens from the
	 * field, and the first invalid token found from the end is focused and selected, making the
	 * result false.
	 */
	public boolean validate() {
		if (attendeesContainer.getVisibility() != View.GONE) {
			Editable text = recipientField.getText();
			Rfc822Tokenizer tokenizer = new Rfc822Tokenizer();
			if (text != null) {
				int end = text.length();
				// Scanning from the end backwards keeps the offsets of earlier tokens valid after
				// a deletion to their right.
				while (end > 0) {
					int start = tokenizer.findTokenStart(text, end);
					// Check if this is a valid email address. If not, give an error
					// Message
					CharSequence sub = text.subSequence(start,
							tokenizer.findTokenEnd(text, start));
					if (TextUtils.isEmpty(sub)) {
						text.replace(start, end, "");
					} else if (!validator.isValid(sub)) {
						recipientField.requestFocus();
						recipientField.setSelection(start,
								tokenizer.findTokenEnd(text, start));

						return false;
					}
					end = start;
				}
			}
		}

		return true;
	}

	/**
	 * Compares the stored attendees with the valid addresses in the field. A count difference
	 * means changed; with equal non-zero counts, it is changed only if some field address is
	 * missing from the stored emails. Order is ignored, so field [a, a] against stored [a, b]
	 * reports no change.
	 */
	public boolean hasChanges(ContentResolver resolver, long eventId) {
		Vector oldAttendees = loadAttendeeList(resolver, eventId);
		String sbFields = recipientField.getText().toString();
		Vector newAttendees = new Vector();
		Rfc822Tokenizer tokenizer = new Rfc822Tokenizer();
		if (sbFields != null) {
			int end = sbFields.length();
			int start = -1;
			while (end > 0) {
				start = tokenizer.findTokenStart(sbFields, end);
				CharSequence sub = sbFields.subSequence(start,
						tokenizer.findTokenEnd(sbFields, start));
				// Empty or invalid tokens are dropped, so they never count as a change.
				if (!TextUtils.isEmpty(sub) && validator.isValid(sub)) {
					Address[] addr = Address.parse(sub.toString());
					if (addr.length != 0) {
						newAttendees.add(addr[0]);
					}
				}
				end = start;
			}
		}
		int oldSize = oldAttendees.size();
		int newSize = newAttendees.size();

		if (oldSize != newSize) {
			return true;
		} else if (oldSize == 0 && newSize == 0) {
			return false;
		}

		// old and new are same size and non-empty, compare each.
		for (int i = 0; i < newSize; ++i) {
			String addr = ((Address) newAttendees.get(i)).getAddress();
			if (TextUtils.isEmpty(addr)) {
				continue;
			}
			int j = 0;
			for (; j < oldSize; ++j) {
				CalendarEntry e = (CalendarEntry) oldAttendees.get(j);
				if (!TextUtils.isEmpty(e.email) && e.email.equals(addr)) {
					break;
				}
			}
			if (j == oldSize) {
				// Couldn't find matching recipient
				return true;
			}
		}
		return false;
	}

	public void updateFilter(CharSequence s) {
		String from = s.toString();

		String[] values = TextUtils.split(from, ",");
		if (values.length > 0) {
			int len = values.length;
			String str = values[len - 1].trim();
			from = str;
		}

		if (from.length() >= 2) {
			suggestionAdapter.getFilter().filter(from);
		}
	}

	/**
	 * Cancels any running search and deletes everything under SEARCH_GAL_URI. If the device is
	 * connected and the last comma piece has at least 2 characters, it stores that piece in
	 * searchText and reposts searchRunnable 500 ms out. Each keystroke therefore restarts the
	 * delay, and only a pause lets the search run.
	 */
	public void scheduleSearch(CharSequence s) {
		progressBar.setVisibility(View.GONE);
		if (galSearcher != null) {
			galSearcher.cancel();
		}

		// start new search
		String filter = s.toString();
		String[] values = TextUtils.split(filter, ",");
		if (values.length > 0) {
			int len = values.length;
			String str = values[len - 1].trim();
			filter = str;
		}
		activity.getContentResolver().delete(
				ContactUris.SEARCH_GAL_URI, null,
				null);
		if (ErrorMessages.isConnected(activity)
				&& filter.length() >= 2) {
			searchText = filter;
			handler.removeCallbacks(searchRunnable);
			handler.postDelayed(searchRunnable, 500);
		}
	}

	/**
	 * Listens for the started, done and failed search broadcasts. It must be paired with
	 * unregisterReceiver, which throws if the receiver is not registered.
	 */
	public void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dorrezo.hermes.intent.action.SEARCH_GAL_STARTED");
		filter.addAction("com.dorrezo.hermes.intent.action.SEARCH_GAL_DONE");
		filter.addAction("com.dorrezo.hermes.intent.action.SEARCH_GAL_FAILED");
		activity.registerReceiver(searchReceiver, filter);
	}

	public void unregisterReceiver() {
		activity.unregisterReceiver(searchReceiver);
	}

	public void removeWatcher() {
		recipientField.removeTextChangedListener(textWatcher);
	}

	/**
	 * Drops a pending delayed search, cancels a running one and hides the spinner; initViews must
	 * have run first.
	 */
	public void cancelSearch() {
		if (handler != null) {
			handler.removeCallbacks(searchRunnable);
		}
		if (galSearcher != null) {
			galSearcher.cancel();
		}
		progressBar.setVisibility(View.GONE);
	}
}
