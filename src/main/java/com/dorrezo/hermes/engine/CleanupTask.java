/*
 * Resets try counts through SyncCommandProcessor.resetTryCounts on an AsyncTask worker thread,
 * using the context given at construction. The progress and result hooks are empty, so the task
 * hands nothing back to its caller.
 */
package com.dorrezo.hermes.engine;

import android.content.Context;
import android.os.AsyncTask;

class CleanupTask extends AsyncTask<Void, Void, Void> {
    final IntentReceiver receiver;
    private Context context;

    @Override
    protected Void doInBackground(Void... params) {
        return cleanup(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        handleResult(result);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        reportProgress(values);
    }

    public CleanupTask(IntentReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    protected void reportProgress(Void... values) {
    }

    /**
     * Always returns null, so handleResult always receives null.
     */
    protected Void cleanup(Void... unused) {
        SyncCommandProcessor.resetTryCounts(context);
        return null;
    }

    protected void handleResult(Void unused) {
    }
}
