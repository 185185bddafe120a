/*
 * Callback with a single no-argument completion method, onComplete.
 */
package com.dorrezo.hermes.ui.calendar.meeting;

public interface ResponseCallback {
    public void onComplete();
}
