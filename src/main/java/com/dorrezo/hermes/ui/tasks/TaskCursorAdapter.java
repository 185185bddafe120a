/*
 * Binds task rows from a cursor into list views, caching subviews in a TaskViewHolder per row. For
 * each row it builds a start-to-due date range and styles the row by completion. Complete tasks
 * get strike-through, incomplete tasks get bold text, and incomplete tasks due before today get a
 * highlight color. It also shows importance, reminder and optional category icons. Icons,
 * formatters, the date buffer and the start of today are built once in the constructor and shared
 * by every row.
 */
package com.dorrezo.hermes.ui.tasks;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.DateFormats;
import com.dorrezo.hermes.ui.ErrorMessages;
import com.dorrezo.hermes.ui.common.CategoryColorView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Cursor adapter for task list rows.
 */
public class TaskCursorAdapter extends ResourceCursorAdapter {
	/**
	 * Kept for the color lookups made on each bind.
	 */
	private Resources resources;
	/**
	 * displayDateFormat renders dates for the user; parseDateFormat reads the UTC strings stored
	 * in the cursor and is fixed to Locale.US, so parsing does not depend on the device locale.
	 */
	private DateFormat displayDateFormat, parseDateFormat;
	/**
	 * Shared by all rows and cleared at the start of each bind, so it only ever holds the row
	 * currently being bound.
	 */
	private StringBuffer dateRangeBuffer;
	private Bitmap completeIcon;
	private Bitmap incompleteIcon;
	private Bitmap highImportanceIcon;
	private Bitmap lowImportanceIcon;
	private boolean showCategoryIcons = true;
	/**
	 * Midnight of the day the adapter was created; it is not refreshed, so the past-due cutoff
	 * stays at that day for the adapter's lifetime.
	 */
	private Date todayStart;

	/**
	 * The default constructor.
	 */
	public TaskCursorAdapter(Context context, int layout, Cursor c) {
		super(context, layout, c);
		resources = context.getResources();

		// Loading icons
		completeIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_list_tasks_complete);
		incompleteIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_list_tasks_incomplete);
		highImportanceIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_mail_list_priority_high);
		lowImportanceIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_mail_list_priority_low);

		// Allocating date formatters
		displayDateFormat = ErrorMessages.getDateFormat(context);
		parseDateFormat = new SimpleDateFormat(DateFormats.UTC_PATTERN, Locale.US);

		// Mark categorized setting
		if (context.getClass().equals(TasksAlertActivity.class)) {
			// Rows on the alert screen skip category icons even when the feature is supported.
			showCategoryIcons = false;
		}

		// Alloc string buffer
		dateRangeBuffer = new StringBuffer(64);
		// Cache date for past date highlighting
		todayStart = new Date();
		// The setters leave the milliseconds in place, and the last step removes them. For
		// example, a time of 00:00:00.750 loses 750 ms and becomes exactly 00:00:00.000 local
		// time.
		todayStart.setHours(0);
		todayStart.setMinutes(0);
		todayStart.setSeconds(0);
		todayStart.setTime(todayStart.getTime() - (todayStart.getTime() % 1000));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View newView = super.newView(context, cursor, parent);

		// Adding view holder that holds all the subviews
		TaskViewHolder vh = new TaskViewHolder();
		vh.statusIcon = (ImageView) newView.findViewById(R.id.status_icon);
		vh.subjectView = (TextView) newView.findViewById(R.id.subject);
		vh.dateView = (TextView) newView.findViewById(R.id.date);
		vh.importanceIcon = (ImageView) newView.findViewById(R.id.importance_icon);
		vh.reminderIcon = (ImageView) newView.findViewById(R.id.reminder_icon);
		vh.categoryIconLayout = (FrameLayout) newView.findViewById(R.id.category_icon_layout);
		vh.categoryIcon = (CategoryColorView) newView.findViewById(R.id.category_icon);
		newView.setTag(vh);

		return newView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TaskViewHolder vh = (TaskViewHolder) view.getTag();

		// Formatting and setting date
		dateRangeBuffer.delete(0, dateRangeBuffer.length());
		// Cleared so that a recycled view does not keep the previous row's due date when this row
		// has none or its due date fails to parse.
		vh.dueDate = null;
		fillDateRange(vh, cursor.getString(cursor.getColumnIndexOrThrow("utc_start_date")), cursor
				.getString(cursor.getColumnIndexOrThrow("utc_due_date")));
		vh.dateView.setText(dateRangeBuffer.toString());

		// Setting state icon
		vh.subjectView.setTextColor(0xFFFFFFFF);
		// The subject color was reset to white just above because a recycled view may still carry
		// the expired color. The strike-through flag is likewise set or cleared explicitly in each
		// branch.
		if (cursor.getInt(cursor.getColumnIndexOrThrow("complete")) == 1) {// Complete
			vh.statusIcon.setImageBitmap(completeIcon);
			vh.subjectView.setPaintFlags(vh.subjectView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			vh.subjectView.setTypeface(Typeface.DEFAULT);
			vh.dateView.setTypeface(Typeface.DEFAULT);
			vh.dateView.setTextColor(resources.getColor(R.color.complete_date_color));
		} else {// Incomplete
			vh.statusIcon.setImageBitmap(incompleteIcon);
			vh.subjectView.setPaintFlags(vh.subjectView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
			vh.subjectView.setTypeface(null, Typeface.BOLD);
			vh.dateView.setTypeface(null, Typeface.BOLD);
			vh.dateView.setTextColor(resources.getColor(R.color.inprogress_date_color));

			// Highlighting past date
			if (vh.dueDate != null && vh.dueDate.before(todayStart)) {
				// Reached only for incomplete tasks whose parsed due date is before todayStart; a
				// task due later today is not highlighted.
				vh.subjectView.setTextColor(resources.getColor(R.color.expired_task_color));
			}
		}

		// Setting subject text
		cursor.copyStringToBuffer(cursor.getColumnIndexOrThrow("subject"), vh.subjectBuffer);
		// A subject that copies no characters shows the no-title label.
		if (vh.subjectBuffer.sizeCopied <= 0) {
			vh.subjectView.setText(R.string.no_title_label);
		} else {
			vh.subjectView.setText(vh.subjectBuffer.data, 0, vh.subjectBuffer.sizeCopied);
		}

		// Setting importance icon
		int importance = cursor.getInt(cursor.getColumnIndexOrThrow("importance"));
		// Importance 2 shows the high icon and 0 the low icon; any other value, including 1, hides
		// the icon.
		if (importance == 2) {
			vh.importanceIcon.setImageBitmap(highImportanceIcon);
			vh.importanceIcon.setVisibility(View.VISIBLE);
		} else if (importance == 0) {
			vh.importanceIcon.setImageBitmap(lowImportanceIcon);
			vh.importanceIcon.setVisibility(View.VISIBLE);
		} else {
			vh.importanceIcon.setVisibility(View.GONE);
		}

		// Setting reminder icon
		if (cursor.getInt(cursor.getColumnIndexOrThrow("reminder_set")) == 1) {
			vh.reminderIcon.setVisibility(View.VISIBLE);
		} else {
			vh.reminderIcon.setVisibility(View.GONE);
		}

		// Setting category icons when supported and enabled for this screen
		if (vh.categoryIconLayout != null) {
			// The layout may lack the category views, hence the null checks. Icons appear only
			// when feature 5 is supported and this screen allows them.
			if (ErrorMessages.isFeatureSupported(context, 5) && showCategoryIcons) {
				vh.categoryIconLayout.setVisibility(View.VISIBLE);
				if (vh.categoryIcon != null) {
					vh.categoryIcon.setCategories(cursor.getString(cursor.getColumnIndexOrThrow("categories_index")));
				}
			} else {
				vh.categoryIconLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the displayed range in dateRangeBuffer and sets vh.dueDate as a side effect. With
	 * both dates it yields "start ~ due", with only a start "start ~ ", and with only a due date "
	 * ~ due". A string that fails to parse adds nothing for its half and only prints a stack
	 * trace.
	 */
	private void fillDateRange(TaskViewHolder vh, String utcStartDate, String utcDueDate) {
		if (!TextUtils.isEmpty(utcStartDate)) {
			try {
				Date date = parseDateFormat.parse(utcStartDate);
				dateRangeBuffer.append(displayDateFormat.format(ErrorMessages.utcToLocal(date)));
				dateRangeBuffer.append(" ~ ");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		if (!TextUtils.isEmpty(utcDueDate)) {
			// An empty buffer here means no start was written, so the separator is added first to
			// mark the value as a due date.
			if (dateRangeBuffer.length() <= 0) {
				dateRangeBuffer.append(" ~ ");
			}
			try {
				// vh.dueDate is assigned only when parsing succeeds, which the past-due check in
				// bindView relies on.
				vh.dueDate = ErrorMessages.utcToLocal(parseDateFormat.parse(utcDueDate));
				dateRangeBuffer.append(displayDateFormat.format(vh.dueDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
}
