/*
 * Applies a category choice from the selection dialog. It stores the raw categories string on the
 * edit screen and shows their names on the category button. Cancel and dismiss leave the previous
 * choice untouched.
 */
package com.dorrezo.hermes.ui.tasks;

import android.text.TextUtils;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.ErrorMessages;
import com.dorrezo.hermes.ui.common.SelectionCallback;

class CategorySelectListener implements SelectionCallback {
	final TasksEditActivity activity;

	CategorySelectListener(TasksEditActivity tasksEditActivity) {
		activity = tasksEditActivity;
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onDismiss() {
	}

	@Override
	public void onSelect(String categories) {
		activity.categories = categories;
		String labels = ErrorMessages.getCategoryNames(activity, categories, false);
		// An empty name list shows the none string instead of a blank button.
		if (!TextUtils.isEmpty(labels)) {
			activity.categoryButton.setText(labels);
		} else {
			activity.categoryButton.setText(R.string.none);
		}
	}
}
