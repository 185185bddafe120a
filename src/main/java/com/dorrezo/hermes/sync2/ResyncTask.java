package com.dorrezo.hermes.sync2;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.dorrezo.hermes.engine.AccountProvider;

/**
 * Resynchronizes the whole account: the engine drops the local data of every kind and syncs it
 * again (action FULL_RESYNC), reporting RESYNC_STARTED / RESYNC_DONE / RESYNC_FAILED. The
 * argument names the vendor's update host, which offers no update here.
 */
public class ResyncTask extends AsyncTask<String, Void, Void> {

    final Activity activity;
    final ProgressListener listener;

    public ResyncTask(Activity activity, ProgressListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** A resync needs an account. */
    public boolean prepare() {
        return AccountProvider.hasDefaultAccount(activity);
    }

    @Override
    protected Void doInBackground(String... hosts) {
        Intent intent = new Intent("com.dorrezo.hermes.intent.action.FULL_RESYNC");
        activity.startService(intent);
        return null;
    }

    /** The user declined the offered file: only the sync notification is shown. */
    public void notifyFileNotReceived(String filename) {
        listener.onNotifyUser(filename);
    }
}
