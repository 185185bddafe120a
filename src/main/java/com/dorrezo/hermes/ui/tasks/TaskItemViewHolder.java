/*
 * Holds a task row's title, date, status, importance, reminder and category views. It also carries
 * reusable character buffers of 256 and 64 chars and the row's parsed due date.
 */
package com.dorrezo.hermes.ui.tasks;

import android.database.CharArrayBuffer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrezo.hermes.ui.common.CategoryColorView;

import java.util.Date;

final class TaskItemViewHolder {
	public TextView titleView;
	public TextView dateView;
	public ImageView statusIcon;
	public ImageView importanceIcon;
	public ImageView reminderIcon;
	public CategoryColorView categoryIcon;
	public FrameLayout categoryIconLayout;
	public CharArrayBuffer subjectBuffer = new CharArrayBuffer(256);
	public CharArrayBuffer dateBuffer = new CharArrayBuffer(64);
	public Date dueDate;
}
