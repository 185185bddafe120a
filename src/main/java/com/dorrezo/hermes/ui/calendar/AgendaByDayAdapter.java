package com.dorrezo.hermes.ui.calendar;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.providers.helper.FolderColorCache;

import java.util.ArrayList;

/**
 * The agenda's rows: a header for each day with events, then that day's events. List positions
 * and cursor positions differ by the headers; getCursorPosition maps them (-1 for a header).
 */
class AgendaByDayAdapter extends BaseAdapter {
	private final Context context;
	private final LayoutInflater inflater;
	private final FolderColorCache colorCache = new FolderColorCache();
	private Cursor cursor;
	/** Per row: the cursor position, or -(julian day) - 1 for a day header. */
	private final ArrayList<Integer> rows = new ArrayList<Integer>();

	AgendaByDayAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	void changeCursor(Cursor cursor) {
		if (this.cursor != null && this.cursor != cursor) {
			this.cursor.close();
		}
		this.cursor = cursor;
		rows.clear();
		int lastDay = Integer.MIN_VALUE;
		if (cursor != null) {
			for (int i = 0; cursor.moveToPosition(i); i++) {
				int day = cursor.getInt(9);
				if (day != lastDay) {
					rows.add(-day - 1);
					lastDay = day;
				}
				rows.add(i);
			}
		}
		notifyDataSetChanged();
	}

	int getCursorPosition(int listPos) {
		int row = rows.get(listPos);
		return row < 0 ? -1 : row;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		int row = rows.get(position);
		if (row < 0) {
			return -1;
		}
		cursor.moveToPosition(row);
		return cursor.getLong(0);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position) < 0 ? 0 : 1;
	}

	@Override
	public boolean isEnabled(int position) {
		return rows.get(position) >= 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int row = rows.get(position);
		if (row < 0) {
			View v = convertView;
			if (v == null) {
				v = inflater.inflate(R.layout.agenda_day, parent, false);
				TextViewHolder holder = new TextViewHolder();
				holder.textView = (TextView) v.findViewById(R.id.day);
				v.setTag(holder);
			}
			Time day = new Time();
			day.setJulianDay(-row - 1);
			((TextViewHolder) v.getTag()).textView.setText(DateUtils.formatDateTime(context, day.toMillis(true),
					DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
			return v;
		}
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.agenda_item, parent, false);
			EventViewHolder holder = new EventViewHolder();
			holder.stripeView = (ImageView) v.findViewById(R.id.vertical_stripe);
			holder.repeatView = (ImageView) v.findViewById(R.id.repeat_icon);
			holder.textView = (TextView) v.findViewById(R.id.event_title);
			v.setTag(holder);
		}
		EventViewHolder holder = (EventViewHolder) v.getTag();
		cursor.moveToPosition(row);
		String title = cursor.getString(1);
		if (TextUtils.isEmpty(title)) {
			title = context.getString(R.string.no_title_label);
		}
		boolean allDay = cursor.getInt(3) != 0;
		int flags = allDay ? DateUtils.FORMAT_UTC | DateUtils.FORMAT_SHOW_DATE : DateUtils.FORMAT_SHOW_TIME;
		if (DateFormat.is24HourFormat(context)) {
			flags |= DateUtils.FORMAT_24HOUR;
		}
		StringBuilder text = new StringBuilder(title).append('\n')
				.append(DateUtils.formatDateRange(context, cursor.getLong(5), cursor.getLong(6), flags));
		String location = cursor.getString(2);
		if (!TextUtils.isEmpty(location)) {
			text.append(", ").append(location);
		}
		holder.textView.setText(text);
		holder.stripeView.setBackgroundColor(colorCache.getColor(context.getContentResolver(), cursor.getLong(8)));
		holder.repeatView.setVisibility(TextUtils.isEmpty(cursor.getString(4)) ? View.GONE : View.VISIBLE);
		return v;
	}
}
