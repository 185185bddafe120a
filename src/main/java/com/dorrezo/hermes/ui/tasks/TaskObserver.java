/*
 * Reloads the viewed task in TasksViewActivity whenever the observed content changes; changes are
 * delivered through the Handler given at construction.
 */
package com.dorrezo.hermes.ui.tasks;

import android.database.ContentObserver;
import android.os.Handler;

class TaskObserver extends ContentObserver {
	final TasksViewActivity activity;

	public TaskObserver(TasksViewActivity tasksactivity, Handler handler) {
		super(handler);
		activity = tasksactivity;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		activity.reloadTask();
	}
}
