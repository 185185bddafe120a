package com.dorrezo.hermes.ui.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.providers.helper.FolderColorCache;
import com.dorrezo.hermes.ui.common.FolderRefreshListActivity;
import com.dorrezo.hermes.ui.common.RowBuffer;
import com.dorrezo.hermes.util.EasCalendarFolders;
import com.dorrezo.hermes.util.EasCalendars;

import java.util.ArrayList;

/**
 * Chooses the calendar the views show ("all calendars" first), kept in
 * preference_current_calendar_folder. The calendar view was closed to come here, so the choice
 * opens the default view again at beginTime.
 */
public class SelectCalendarsActivity extends FolderRefreshListActivity {

	/** The calendar shown until now. */
	long selectedId;
	String selectedName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.menu_select_calendars);
		selectedId = getSelectedFolderId();
		loadFolders();
		ArrayList rows = getFolders();
		for (int i = 0; i < rows.size(); i++) {
			RowBuffer row = (RowBuffer) rows.get(i);
			if (row.id == selectedId) {
				selectedName = new String(row.nameBuffer.data, 0, row.nameBuffer.sizeCopied);
			}
		}
		getListView().setOnItemClickListener(new CalendarSelectListener(this));
	}

	/** Keeps the chosen calendar and opens the default view on it. */
	void select(long id, String name) {
		setSelectedFolderId(id);
		String viewClass = PreferenceManager.getDefaultSharedPreferences(this).getString(LaunchActivity.DEFAULT_VIEW_KEY,
				MonthActivity.class.getName());
		CalendarUtils.launchActivity(this, viewClass, CalendarUtils.getBeginTime(getIntent()), id);
	}

	/** Another calendar was chosen: what shows events reloads. */
	void onSelectionChanged() {
		getContentResolver().notifyChange(EasCalendars.calendarsUri, null);
	}

	@Override
	protected Uri getFolderUri() {
		return EasCalendarFolders.foldersUri;
	}

	@Override
	protected String getAllFoldersLabel() {
		return getString(R.string.all_calendars);
	}

	@Override
	protected ListAdapter createAdapter(Context context) {
		final FolderColorCache colors = new FolderColorCache();
		return new ArrayAdapter<RowBuffer>(context, R.layout.calendar_item, getFolders()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView != null ? convertView
						: getLayoutInflater().inflate(R.layout.calendar_item, parent, false);
				RowBuffer row = getItem(position);
				view.findViewById(R.id.color).setBackgroundColor(
						row.id == -1 ? 0 : colors.getColor(getContentResolver(), row.id));
				view.findViewById(R.id.folder_icon).setVisibility(row.id == -1 ? View.GONE : View.VISIBLE);
				((ImageView) view.findViewById(R.id.folder_sync_icon))
						.setVisibility(row.id == selectedId ? View.VISIBLE : View.INVISIBLE);
				((TextView) view.findViewById(R.id.folder_text)).setText(row.nameBuffer.data, 0,
						row.nameBuffer.sizeCopied);
				return view;
			}
		};
	}

	@Override
	protected void setSelectedFolderId(long id) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putLong("preference_current_calendar_folder", id);
		editor.commit();
	}

	@Override
	protected long getSelectedFolderId() {
		return CalendarPreferenceActivity.getEasCalendarRow(this);
	}

	/** The folder kind of calendars, for the pending-commands check. */
	@Override
	protected int getAccountId() {
		return 4;
	}
}
