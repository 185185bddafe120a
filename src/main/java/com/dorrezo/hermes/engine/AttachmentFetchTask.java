/*
 * Runs an attachment fetch on a worker thread and reports it by broadcast. It first sends a
 * started broadcast with status 1, then passes the result of task.execute() as StatusCode on a
 * done broadcast when it is 1, or on a failed broadcast otherwise.
 */
package com.dorrezo.hermes.engine;

import android.content.Context;
import android.content.Intent;

final class AttachmentFetchTask implements Runnable {

	final long rowId;

	final Context context;

	final MimeTypes task;

	AttachmentFetchTask(final long aid, final Context ctx,
			final MimeTypes task2) {
		super();
		rowId = aid;
		context = ctx;
		task = task2;
	}

	@Override
	public void run() {
		Intent intent = new Intent(
				"com.dorrezo.hermes.intent.action.GET_ATTACHMENT_STARTED");
		intent.putExtra("AttachmentRowId", rowId);
		// The same Intent is reused, so the AttachmentRowId extra is carried into the later done
		// or failed broadcast.
		context.sendBroadcast(intent.putExtra("StatusCode", 1));

		final int nStatus = task.execute();
		intent.putExtra("StatusCode", nStatus);

		if (nStatus == 1) {
			context.sendBroadcast(intent
					.setAction("com.dorrezo.hermes.intent.action.GET_ATTACHMENT_DONE"));
		} else {
			context.sendBroadcast(intent
					.setAction("com.dorrezo.hermes.intent.action.GET_ATTACHMENT_FAILED"));
		}
	}

}
