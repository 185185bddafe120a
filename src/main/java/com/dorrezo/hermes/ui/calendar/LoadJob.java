/*
 * Describes one event-load request. On success, it fills list through CalendarEvent.loadEvents and
 * posts onSuccessTask only if requestId still equals the loader's sequence. If the sequence has
 * moved on, the result is treated as failed and onFailureTask is posted. Failure always posts
 * onFailureTask, and both tasks run through the loader's handler.
 */
package com.dorrezo.hermes.ui.calendar;

import com.dorrezo.hermes.providers.helper.FolderColorCache;

import java.util.ArrayList;

class LoadJob implements LoadCallback {

	public int requestId;
	public long startTime;
	public int maxCount;
	public ArrayList list;
	public Runnable onSuccessTask;
	public Runnable onFailureTask;
	public FolderColorCache helper;

	public LoadJob(int requestId, long startTime, int maxCount, ArrayList list,
			FolderColorCache helper, Runnable onSuccess, Runnable onFailure) {
		this.requestId = requestId;
		this.startTime = startTime;
		this.maxCount = maxCount;
		this.list = list;
		this.onSuccessTask = onSuccess;
		this.onFailureTask = onFailure;
		this.helper = helper;
	}

	@Override
	public void onSuccess(EventLoader loader, long gmtoffset) {
		CalendarEvent.loadEvents(loader.context, list, startTime, maxCount,
				requestId, loader.sequence, gmtoffset, helper);
		if (requestId == loader.sequence.get()) {
			loader.handler.post(onSuccessTask);
		} else {
			loader.handler.post(onFailureTask);
		}
	}

	@Override
	public void onFailure(EventLoader loader, long gmtoffset) {
		loader.handler.post(onFailureTask);
	}
}
