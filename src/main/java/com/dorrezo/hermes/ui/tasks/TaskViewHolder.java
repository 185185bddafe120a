/*
 * Per-row cache for TaskCursorAdapter: newView fills the view fields once, and bindView reuses
 * them. bindView also uses the 256-char subject buffer and the dueDate that fillDateRange sets for
 * the past-due check.
 */
package com.dorrezo.hermes.ui.tasks;

import android.database.CharArrayBuffer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrezo.hermes.ui.common.CategoryColorView;

import java.util.Date;

final class TaskViewHolder {
	public ImageView statusIcon;
	public TextView subjectView;
	public TextView dateView;
	public ImageView importanceIcon;
	public ImageView reminderIcon;
	public CategoryColorView categoryIcon;
	public FrameLayout categoryIconLayout;
	public CharArrayBuffer subjectBuffer = new CharArrayBuffer(256);
	public CharArrayBuffer dateBuffer = new CharArrayBuffer(64);
	public Date dueDate;
}
