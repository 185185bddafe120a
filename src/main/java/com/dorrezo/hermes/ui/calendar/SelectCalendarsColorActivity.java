package com.dorrezo.hermes.ui.calendar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.providers.helper.FolderColorCache;
import com.dorrezo.hermes.ui.common.LockListActivity;
import com.dorrezo.hermes.util.EasCalendarFolders;

import java.util.ArrayList;

/**
 * The colour of each calendar: a tap on a calendar offers the palette, the pick is stored by
 * CalendarColorPickListener.
 */
public class SelectCalendarsColorActivity extends LockListActivity {

	ArrayList calendars = new ArrayList();
	FolderColorCache colorStore = new FolderColorCache();
	int selectedIndex;
	CalendarListAdapter2 adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.preferences_calendar_colors_title);
		Cursor c = getContentResolver().query(EasCalendarFolders.foldersUri, new String[] { "_id", "display_name" },
				null, null, "folder_type ASC, display_name COLLATE LOCALIZED ASC");
		if (c != null) {
			try {
				while (c.moveToNext()) {
					RowBuffer row = new RowBuffer();
					row.rowId = c.getLong(0);
					c.copyStringToBuffer(1, row.buffer);
					calendars.add(row);
				}
			} finally {
				c.close();
			}
		}
		adapter = new CalendarListAdapter2(this, this);
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		selectedIndex = position;
		showColorPicker(new CalendarColorPickListener(this));
	}

	/** The palette as swatches; the picked index goes to the callback. */
	private void showColorPicker(final IntCallback callback) {
		Integer[] colors = new Integer[FolderColorCache.PALETTE.length];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = FolderColorCache.PALETTE[i];
		}
		ArrayAdapter<Integer> swatches = new ArrayAdapter<Integer>(this, android.R.layout.simple_list_item_1, colors) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setText("");
				view.setBackgroundColor(getItem(position));
				return view;
			}
		};
		new AlertDialog.Builder(this).setTitle(R.string.preferences_calendar_colors_title)
				.setAdapter(swatches, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onIndexChanged(which);
					}
				}).show();
	}
}
