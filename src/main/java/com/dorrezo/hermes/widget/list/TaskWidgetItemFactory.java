package com.dorrezo.hermes.widget.list;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.tasks.TasksListActivity;
import com.dorrezo.hermes.util.EasTaskFolders;
import com.dorrezo.hermes.util.EasTasks;
import com.dorrezo.hermes.widget.MoxierAppWidgetService;

/**
 * Shows the first three tasks of the widget's task filter (the provider applies the filter and
 * the order from the widget preferences), with the number of overdue tasks in the footer.
 */
public class TaskWidgetItemFactory extends BaseWidgetRenderer {

	private static final String[] projection = {
		"subject",
		"due_date",
		"complete",
	};
	private final Resources resources;

	public TaskWidgetItemFactory(Context context) {
		super(context);
		resources = context.getResources();
	}

	@Override
	protected void bindRow(Cursor cursor, RemoteViews rv, int i) {
		int senderId = resources.getIdentifier("sender" + i, "id", "com.dorrezo.hermes");
		int subjectId = resources.getIdentifier("subject" + i, "id", "com.dorrezo.hermes");
		String due = cursor.getString(1);
		rv.setTextViewText(senderId, cursor.getString(0));
		// due_date is "yyyy-MM-ddTHH:mm:ss.SSSZ"; the date part is enough here
		rv.setTextViewText(subjectId, TextUtils.isEmpty(due) ? "" : due.substring(0, Math.min(10, due.length())));
	}

	@Override
	protected Cursor queryItems(ContentResolver resolver) {
		return resolver.query(EasTasks.widgetTasksUri, projection, null, null, null);
	}

	@Override
	protected void bindFooter(RemoteViews views) {
		ContentResolver resolver = getContext().getContentResolver();
		StringBuilder folders = new StringBuilder();
		Cursor c = resolver.query(EasTaskFolders.foldersUri, new String[] { "_id" }, "folder_kind=5", null, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					if (folders.length() > 0) {
						folders.append(',');
					}
					folders.append(c.getLong(0));
				}
			} finally {
				c.close();
			}
		}
		long overdue = 0;
		if (folders.length() > 0) {
			Cursor count = resolver.query(EasTasks.tasksWidgetUri, null, folders.toString(), null, null);
			if (count != null) {
				try {
					if (count.moveToFirst()) {
						overdue = count.getLong(0);
					}
				} finally {
					count.close();
				}
			}
		}
		views.setTextViewText(R.id.unread_count, String.valueOf(overdue));
		views.setViewVisibility(R.id.unread_container, overdue > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Tasks sit in the centre; the left button switches to mail and the right one to calendar.
	 */
	@Override
	protected WidgetConfig createConfig() {
		WidgetConfig config = new WidgetConfig(this);
		config.leftType = MoxierAppWidgetService.mailType;
		config.centerType = MoxierAppWidgetService.taskType;
		config.rightType = MoxierAppWidgetService.calendarType;

		config.leftIconRes = R.drawable.ic_widget_mail_unselected;
		config.centerIconRes = R.drawable.ic_widget_tasks_selected;
		config.rightIconRes = R.drawable.ic_widget_calendar_unselected;

		config.contentActivity = TasksListActivity.class;
		config.contentAction = "com.dorrezo.hermes.intent.action.START_TASKS_UI";
		config.contentCategory = Intent.CATEGORY_DEFAULT;
		config.folderRowId = 0L;
		return config;
	}
}
