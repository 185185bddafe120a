/*
 * Binds task rows by using the subject as the title and a "start ~ due" text built from UTC date
 * strings converted to local time. Completed tasks get the complete color and a struck-through
 * title. Open tasks due before the adapter's todayStart get the expired color, and the importance
 * and reminder columns switch their icons. Because rows are recycled, each bind sets colors, paint
 * flags and visibility in both directions.
 */
package com.dorrezo.hermes.dashboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.DateFormats;
import com.dorrezo.hermes.ui.ErrorMessages;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Used to bind task items in a cursor object into cells in a listview
 */
public class TaskCursorAdapter extends ItemCursorAdapter {

	@SuppressWarnings("unused")
	private static final String logTag = TaskCursorAdapter.class.getSimpleName();
	/**
	 * Reused for every row; bindItemView empties it and formatDates appends the date text.
	 */
	private StringBuffer timeBuffer;
	private DateFormat dateFormat;
    private DateFormat parseFormat;
    /**
     * Local midnight of the day init ran; it is not refreshed later, so expiry is judged against
     * that day.
     */
    private Date todayStart;
    private Bitmap highPriorityIcon;
    private Bitmap lowPriorityIcon;
    /**
     * Text colors of the first subject view created, used to restore rows that are not complete.
     */
    private ColorStateList defaultDateColors;
    
	public TaskCursorAdapter(Context context, int layout, Cursor cursor) {
		super(context, layout, cursor);
		init(context);
	}

	void init(Context context) {
    		timeBuffer = new StringBuffer(64);
		// Resets the date to midnight local time
		todayStart = new Date();
		// Hours, minutes and seconds are zeroed but milliseconds remain, so they are subtracted
		// next: 12:34:56.789 becomes 00:00:00.789 and then 00:00:00.000.
		todayStart.setHours(0);
		todayStart.setMinutes(0);
		todayStart.setSeconds(0);        
		todayStart.setTime(todayStart.getTime() - todayStart.getTime() % 1000);
		dateFormat = ErrorMessages.getDateFormat(context);
        parseFormat = new SimpleDateFormat(DateFormats.service);
	        highPriorityIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mail_list_priority_high);
	        lowPriorityIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mail_list_priority_low);
	}

	
	/**
	 * Appends "start ~ " and then the due date to timeBuffer, and returns the local due date, or
	 * null when the due string is empty or unparseable. With only a due date the text is " ~ due";
	 * with only a start it is "start ~ " and the result is null.
	 */
	private Date formatDates(final String startDateString, final String endDateString) {
		if (! TextUtils.isEmpty(startDateString)) {
			try {
				Date dateUtc = parseFormat.parse(startDateString);
				Date dateLocal = ErrorMessages.toLocalTime(dateUtc);
				timeBuffer.append(dateFormat.format(dateLocal));
				timeBuffer.append(" ~ ");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if (! TextUtils.isEmpty(endDateString)) {
	            // An empty buffer means no start was written, including a start that failed to
	            // parse, so the separator leads the due date.
	            if (timeBuffer.length() <= 0) {
	                timeBuffer.append(" ~ ");
	            }
			try {
				Date dateUtc = parseFormat.parse(endDateString);
				Date dateLocal = ErrorMessages.toLocalTime(dateUtc);
				timeBuffer.append(dateFormat.format(dateLocal));
				return dateLocal;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
	ItemViewHolder createViewHolder(View view) {
		TaskViewHolder holder = new TaskViewHolder();		
		holder.unreadIcon = (ImageView) view.findViewById(R.id.unread1);
        	holder.senderText = (TextView) view.findViewById(R.id.sender1);
        	holder.subjectText = (TextView) view.findViewById(R.id.subject1);
        	// Captured only from the first holder, before any bind has changed its colors.
        	if (defaultDateColors == null) {
        		defaultDateColors = holder.subjectText.getTextColors();
        	}
        	holder.importanceIcon = (ImageView) view.findViewById(R.id.importance_icon);
        	holder.reminderIcon = (ImageView) view.findViewById(R.id.reminder_icon);
        return holder;
	}

	@Override
	void bindItemView(View view, Context context, Cursor cursor, int position) {
		boolean complete = false;
		// The tag set in newView; the cast requires rows created by this adapter's
		// createViewHolder.
		TaskViewHolder holder = (TaskViewHolder)view.getTag();

		timeBuffer.delete(0, timeBuffer.length());
		
		String startDateString = cursor.getString(cursor.getColumnIndexOrThrow("utc_start_date"));
        	String endDateString = cursor.getString(cursor.getColumnIndexOrThrow("utc_due_date"));
		Date justDate = formatDates(startDateString, endDateString);
		String justDateString = timeBuffer.toString();

        	String title = cursor.getString(cursor.getColumnIndexOrThrow("subject"));
        	if (TextUtils.isEmpty(title)) {
        		title = getResources().getString(R.string.no_title_label);
        	}
        	
		int completeState = cursor.getInt(cursor.getColumnIndexOrThrow("complete"));
		// Only a stored 1 counts as complete; any other value is treated as open.
		complete = (completeState == 1);
		
        	// Both branches set the colors and the strike-through flag, because a recycled view
        	// keeps whatever the previous row set.
        	if (complete) {
            		holder.senderText.setTextColor(
            			getResources().getColor(R.color.complete_date_color)
            		);
            		holder.subjectText.setTextColor(
                		getResources().getColor(R.color.complete_date_color)
                	);
            		holder.senderText.setPaintFlags(
            			holder.senderText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG
            		);
        	} else {
            		holder.senderText.setTextColor(
            			getResources().getColor(R.color.widget_title)
            		);
            		if (defaultDateColors != null) {
            			holder.subjectText.setTextColor(defaultDateColors);
            		}
            		holder.senderText.setPaintFlags(
            			holder.senderText.getPaintFlags() & ~ Paint.STRIKE_THRU_TEXT_FLAG
            		);
        	}

        	// Check if the task is expired
        	if (justDate != null && ! complete && justDate.before(todayStart)) {
        		// Overrides the title color set above: a task due at any time before todayStart
        		// counts as expired, while one due later that day does not.
        		holder.senderText.setTextColor(
        			getResources().getColor(R.color.expired_task_color)
        		);
        	}
        
        	holder.senderText.setText(title);
        	holder.subjectText.setText(justDateString);
        
		int importance = cursor.getInt(cursor.getColumnIndexOrThrow("importance"));
        	// Importance 2 shows the high icon and 0 the low icon; any other value, such as 1,
        	// hides the icon.
        	if (importance == 2) {
            		holder.importanceIcon.setImageBitmap(highPriorityIcon);
            		holder.importanceIcon.setVisibility(View.VISIBLE);
        	} else if (importance == 0) {
            		holder.importanceIcon.setImageBitmap(lowPriorityIcon);
            		holder.importanceIcon.setVisibility(View.VISIBLE);
        	} else {
        		holder.importanceIcon.setVisibility(View.GONE);
        	}

		int reminder = cursor.getInt(cursor.getColumnIndexOrThrow("reminder_set"));
                        	
        	if (reminder == 1) {
            		holder.reminderIcon.setVisibility(View.VISIBLE);
        	} else {
        		holder.reminderIcon.setVisibility(View.GONE);
        	}
	}
}
