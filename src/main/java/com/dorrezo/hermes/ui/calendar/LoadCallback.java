/*
 * Success and failure callbacks that receive the EventLoader and a GMT offset.
 */
package com.dorrezo.hermes.ui.calendar;

interface LoadCallback {
	public void onSuccess(EventLoader loader, long gmtoffset);

	public void onFailure(EventLoader loader, long gmtoffset);
}
