package com.dorrezo.hermes.ui.calendar;

import android.app.AlertDialog;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.common.LockActivity;

/**
 * A screen showing one row that follows changes of it while in front: a changed row is shown
 * again (onCursorChanged), a row removed meanwhile (by a sync, say) ends the screen after telling
 * the user.
 */
public class ViewObserveFromServer extends LockActivity {

	Cursor cursor;
	final Handler handler = new ServerMessageHandler(this);
	boolean messageSeen;
	private boolean observing;
	private ContentObserver observer;

	/** Follows this cursor's row from now on. */
	protected void observeCursor(Cursor c) {
		if (c == cursor) {
			return;
		}
		if (cursor != null && observer != null) {
			cursor.unregisterContentObserver(observer);
		}
		cursor = c;
		observer = new ServerCursorObserver(this, handler);
		c.registerContentObserver(observer);
	}

	@Override
	protected void onResume() {
		super.onResume();
		observing = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		observing = false;
	}

	boolean canObserve() {
		return observing;
	}

	boolean shouldUpdate(Cursor c) {
		return isCursorValid(c);
	}

	/** Reads the row again; when it is gone, message 0 tells the user. */
	void updateFromCursor(Cursor c) {
		if (!c.requery() || !c.moveToFirst()) {
			handler.sendEmptyMessage(0);
			return;
		}
		onCursorChanged(c);
	}

	protected boolean isCursorValid(Cursor c) {
		return true;
	}

	protected void onCursorChanged(Cursor c) {
	}

	/** The row is gone. */
	void onServerMessage() {
		showRemovedDialog();
	}

	/** The row could not be read again. */
	protected void handleCursorError() {
		showRemovedDialog();
	}

	private void showRemovedDialog() {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.event_removed)
				.setPositiveButton(android.R.string.ok, new FinishOnClickListener(this))
				.setOnCancelListener(new FinishOnCancelListener(this)).show();
	}
}
