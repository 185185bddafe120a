package com.dorrezo.hermes.ui.calendar;

import android.os.Process;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs the load jobs of an EventLoader. Only the newest queued job is loaded; the ones queued
 * before it are reported as failed, since their result would be replaced at once.
 */
class LoaderThread extends Thread {
	private final LinkedBlockingQueue queue;
	private final EventLoader loader;
	private volatile long value;

	/** Queued by quit(): ends the thread. */
	private static final LoadCallback STOP = new LoadCallback() {
		@Override
		public void onSuccess(EventLoader loader, long value) {
		}

		@Override
		public void onFailure(EventLoader loader, long value) {
		}
	};

	LoaderThread(LinkedBlockingQueue queue, EventLoader loader, long value) {
		this.queue = queue;
		this.loader = loader;
		this.value = value;
	}

	void setStartTime(long value) {
		this.value = value;
	}

	void quit() {
		try {
			queue.put(STOP);
		} catch (InterruptedException e) {
			interrupt();
		}
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		while (true) {
			try {
				LoadCallback job = (LoadCallback) queue.take();
				while (!queue.isEmpty() && job != STOP) {
					job.onFailure(loader, value);
					job = (LoadCallback) queue.take();
				}
				if (job == STOP) {
					return;
				}
				job.onSuccess(loader, value);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
