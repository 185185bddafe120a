/*
 * Adapts a cursor of UNC download rows to an expandable list. Each cursor row is one group with a
 * single detail child, and both are built by readItem from the current row. Expansion state is
 * kept per row _id in expandedStates and re-applied to the activity's list view when group views
 * are bound. swapCursor rebuilds that map when the row count changes. The activity acts as the
 * click listener for the expand area and the detail button, and it finds the row through the
 * groupPosition tag on each view.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.ErrorMessages;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

public class DownloadManagerAdapter extends BaseExpandableListAdapter {

	/**
	 * Used as the OnClickListener for the expand containers and action buttons, and as the owner
	 * of the listView whose groups are expanded or collapsed here.
	 */
	final UNCDownloadManagerActivity activity;
	
	private Context context;
	private Cursor cursor;
	private DateFormat dateFormat;
	private DateFormat timeFormat;
	/**
	 * Raw map from row _id (boxed Long) to Boolean expanded flag. Keys must be Long, because a
	 * long id autoboxes to Long on lookup, and an Integer key would never match.
	 */
	private HashMap expandedStates;

	public DownloadManagerAdapter(UNCDownloadManagerActivity activity, Context context, Cursor cursor) {
		this.activity = activity;
		this.context = context;
		this.cursor = cursor;
		this.dateFormat = ErrorMessages.getDateFormat(context);
		this.timeFormat = ErrorMessages.getTimeFormat(context);
		expandedStates = new HashMap();

		resetExpandedStates(false);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// childPosition is ignored: the single child shows the same row as its group.
		return readItem(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (cursor == null) {
			return 0;
		} else {
			// Each valid group has exactly one child; moveToPosition returns false for an
			// out-of-range position, which gives 0 children.
			return cursor.moveToPosition(groupPosition) ? 1 : 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return readItem(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// The group count is the number of cursor rows, or 0 when no cursor has been set yet.
		return cursor == null ? 0 : cursor.getCount();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Views are inflated once and their children cached in a holder tag, so recycled rows skip
		// the findViewById calls.
		if (null == convertView) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(
					R.layout.unc_download_manager_list_item, parent, false);

			DownloadGroupViewHolder viewHolder = new DownloadGroupViewHolder();
			viewHolder.statusIcon = (ImageView) convertView
					.findViewById(R.id.unc_status_icon);
			viewHolder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.unc_status_progress);
			viewHolder.displayName = (TextView) convertView
					.findViewById(R.id.unc_displayname);
			viewHolder.status = (TextView) convertView
					.findViewById(R.id.unc_status);
			viewHolder.expandContainer = (RelativeLayout) convertView
					.findViewById(R.id.unc_expand);
			viewHolder.expandIcon = (ImageView) convertView
					.findViewById(R.id.unc_expand_icon);
			viewHolder.expandBackground = (ImageView) convertView
					.findViewById(R.id.unc_expand_background);

			convertView.setTag(viewHolder);
		}

		DownloadGroupViewHolder viewHolder = (DownloadGroupViewHolder) convertView
				.getTag();
		// getGroup returns null for a position the cursor cannot reach; the view is then returned
		// without rebinding, keeping any recycled content.
		DownloadItem item = (DownloadItem) getGroup(groupPosition);
		if (null != item) {
			viewHolder.displayName.setText(item.displayName);

			/* set status */
			switch (item.downloadStatus) {
			// Status 1 hides the icon and shows the spinning progress bar; statuses 2 and 3 show
			// an icon instead. Any other status leaves the recycled views unchanged.
			case 1:
				viewHolder.statusIcon.setVisibility(View.GONE);
				viewHolder.progressBar.setVisibility(View.VISIBLE);
				viewHolder.status.setText(R.string.unc_manager_downloading);
				break;

			case 2:
				viewHolder.statusIcon.setVisibility(View.VISIBLE);
				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.statusIcon.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.ic_list_download_complete));
				// The size is shown in whole kilobytes by integer division: for example, 1536
				// bytes gives 1 and 1023 bytes gives 0.
				viewHolder.status.setText(context.getString(
						R.string.unc_manager_download_complete,
						item.fileSize / 1024));
				break;

			case 3:
				viewHolder.statusIcon.setVisibility(View.VISIBLE);
				viewHolder.progressBar.setVisibility(View.GONE);
				// Fail code 5 gets the locked icon and, through getErrorText, the password
				// message; every other code gets the failed icon.
				if (item.failCode == 5) {
					viewHolder.statusIcon.setImageDrawable(context
							.getResources().getDrawable(
									R.drawable.ic_list_download_locked));
				} else {
					viewHolder.statusIcon.setImageDrawable(context
							.getResources().getDrawable(
									R.drawable.ic_list_download_failed));
				}
				String text = getErrorText(item.failCode);
				// getErrorText always resolves a string resource, so this check only guards
				// against an empty resource.
				if (!TextUtils.isEmpty(text)) {
					viewHolder.status.setText(text);
				}
				break;
			}
			
			// The expanded state swaps the expand icon drawable and shows the highlighted
			// background.
			if (isExpanded) {
				viewHolder.expandIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_expand_off));
				viewHolder.expandBackground.setVisibility(View.VISIBLE);
			} else {
				viewHolder.expandIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_expand_on));
				viewHolder.expandBackground.setVisibility(View.GONE);
			}
			
			// The activity's click handler reads this tag to learn which group was tapped.
			viewHolder.expandContainer.setTag(groupPosition);
			viewHolder.expandContainer.setOnClickListener(activity);
			
			// If the stored state for this _id disagrees with the list's current state, the list
			// is corrected here. This restores expansion after recycling or a cursor swap. Ids
			// missing from the map are left as the list has them.
			if (expandedStates != null && expandedStates.containsKey(item.id)) {
				boolean expandedState = (Boolean) expandedStates.get(item.id);
				if (isExpanded != expandedState) {
					if (expandedState) {
						activity.listView.expandGroup(groupPosition);
					} else {
						activity.listView.collapseGroup(groupPosition);
					}
				}
			}
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (null == convertView) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(
					R.layout.unc_download_manager_detail_item, parent, false);

			ItemViewHolder viewHolder = new ItemViewHolder();
			viewHolder.firstLine = (TextView) convertView
					.findViewById(R.id.unc_detail_origianl_path);
			viewHolder.secondLine = (TextView) convertView
					.findViewById(R.id.unc_detail_local_path);
			viewHolder.thirdLine = (TextView) convertView
					.findViewById(R.id.unc_detail_download_time);
			viewHolder.fourthLine = (TextView) convertView
					.findViewById(R.id.unc_detail_server_modify_time);
			viewHolder.actionButton = (Button) convertView
					.findViewById(R.id.unc_detail_delete);

			convertView.setTag(viewHolder);
		}

		ItemViewHolder viewHolder = (ItemViewHolder) convertView.getTag();
		DownloadItem item = (DownloadItem) getChild(groupPosition,
				childPosition);
		if (null != item) {
			viewHolder.firstLine.setText(item.originalPath);

			if (!TextUtils.isEmpty(item.localPath)) {
				viewHolder.secondLine.setText(item.localPath);
				viewHolder.secondLine.setVisibility(View.VISIBLE);
			} else {
				viewHolder.secondLine.setVisibility(View.GONE);
			}

			// A zero or negative local time hides the download-time line.
			if (item.localTime > 0) {
				Date tempDate = new Date(item.localTime);
				viewHolder.thirdLine.setText(dateFormat.format(tempDate)
						+ " " + timeFormat.format(tempDate));
				viewHolder.thirdLine.setVisibility(View.VISIBLE);
			} else {
				viewHolder.thirdLine.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(item.serverModifyTime)) {
				try {
					Time parser = new Time();
					// Expects RFC 3339 text. normalize(true) yields UTC milliseconds, ignoring
					// DST. A value that fails to parse hides this line.
					parser.parse3339(item.serverModifyTime);
					long millis = parser.normalize(true);
					Date tempDate = new Date(millis);
					viewHolder.fourthLine.setText(dateFormat.format(tempDate)
							+ " " + timeFormat.format(tempDate));
					viewHolder.fourthLine.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					viewHolder.fourthLine.setVisibility(View.GONE);
				}
			} else {
				viewHolder.fourthLine.setVisibility(View.GONE);
			}

			// The action button only responds when the status is 2, the state that shows the
			// completed icon. Its tag carries the group position for the activity's handler.
			if (item.downloadStatus == 2)
				viewHolder.actionButton.setClickable(true);
			else
				viewHolder.actionButton.setClickable(false);
			
			viewHolder.actionButton.setTag(groupPosition);
			viewHolder.actionButton.setOnClickListener(activity);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * The adapter does not close the previous cursor. The expansion map is rebuilt only when the
	 * new row count differs from the map size, keeping states for ids that remain.
	 */
	public void swapCursor(Cursor cursor) {
		this.cursor = cursor;
		
		if (null != this.cursor) {
			if (this.cursor.getCount() != expandedStates.size()) {
				resetExpandedStates(true);
			}
		}
		notifyDataSetChanged();
	}

	public void clearExpandedState(long id) {
		if (expandedStates == null)
			return;

		// After removal, setExpanded ignores this id until resetExpandedStates adds it again.
		if (expandedStates.containsKey(id))
			expandedStates.remove(id);
	}

	public void setExpanded(int groupPosition, boolean expanded) {
		if (expandedStates == null)
			return;

		DownloadItem item = readItem(groupPosition);
		// Only ids already tracked are updated, so setExpanded never adds new entries. readItem
		// must return a row here, because a null item would fail on item.id.
		if (expandedStates.containsKey(item.id)) {
			expandedStates.put(item.id, expanded);
		}
	}

	/**
	 * Walks every cursor row and gives each _id an entry. New ids start collapsed; with
	 * retainExisting, ids that were already present keep their old flag, and ids no longer in the
	 * cursor are dropped.
	 */
	private void resetExpandedStates(boolean retainExisting) {
		if (cursor == null || expandedStates == null)
			return;

		// With retainExisting the old map is moved aside and a fresh one filled, so entries for
		// deleted rows do not survive.
		HashMap<Long, Boolean> oldStates = null;
		if (retainExisting) {
			oldStates = expandedStates;
			expandedStates = new HashMap<Long, Boolean>();
		}

		try {
			if (cursor.moveToFirst()) {
				do {
					// getColumnIndexOrThrow throws if the cursor has no _id column; the catch
					// below then stops the scan, leaving only the entries added so far.
					long id = cursor.getLong(cursor
							.getColumnIndexOrThrow("_id"));
					if (retainExisting) {
						if (oldStates.containsKey(id)) {
							expandedStates.put(id, oldStates.get(id));
						} else {
							expandedStates.put(id, false);
						}
					} else {
						expandedStates.put(id, false);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
		}

		// The old map is cleared once its values have been copied into the new one.
		if (retainExisting) {
			oldStates.clear();
		}
	}

	/**
	 * Moves the shared cursor to groupPosition and copies one row into a new DownloadItem. It
	 * returns null when there is no cursor or the position is out of range. Every call repositions
	 * the cursor, so the result of an earlier move must not be relied on afterwards.
	 */
	public DownloadItem readItem(int groupPosition) {
		DownloadItem item = null;
		if (null != cursor && cursor.moveToPosition(groupPosition)) {
			item = new DownloadItem();
			item.id = cursor.getLong(cursor
					.getColumnIndexOrThrow("_id"));
			item.mailItemId = cursor
					.getLong(cursor
							.getColumnIndexOrThrow("unc_mail_item_id"));
			item.displayName = cursor
					.getString(cursor
							.getColumnIndexOrThrow("unc_displayname"));
			item.originalPath = cursor
					.getString(cursor
							.getColumnIndexOrThrow("unc_origianl_path"));
			item.localPath = cursor
					.getString(cursor
							.getColumnIndexOrThrow("unc_local_path"));
			item.contentType = cursor
					.getString(cursor
							.getColumnIndexOrThrow("unc_content_type"));
			item.fileSize = cursor.getLong(cursor
					.getColumnIndexOrThrow("unc_file_size"));
			item.localTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("unc_local_time"));
			item.serverModifyTime = cursor
					.getString(cursor
							.getColumnIndexOrThrow("unc_server_modify_time"));
			item.serverCreateTime = cursor
					.getString(cursor
							.getColumnIndexOrThrow("unc_server_create_time"));
			item.downloadStatus = cursor
					.getInt(cursor
							.getColumnIndexOrThrow("unc_download_status"));
			item.failCode = cursor.getInt(cursor
					.getColumnIndexOrThrow("unc_download_fail_code"));
		}
		return item;
	}
	
	/**
	 * Maps a fail code to a message: 2, 3 and 10 give the server error, 4 and 6 give no file, 5
	 * gives password, and anything else, such as 7, falls back to the generic client error.
	 */
	private String getErrorText(int failCode){
		int ResId = R.string.error_eas_client_error;
		switch (failCode) {
		case 2:
		case 3:
		case 10:
			ResId = R.string.unc_manager_download_error_server;
			break;
			
		case 4:
		case 6:
			ResId = R.string.unc_manager_download_error_no_file;
			break;
			
		case 5:
			ResId = R.string.unc_manager_download_error_password;
			break;
			
		default:
			break;
		}
		return context.getString(ResId);
	}

}
