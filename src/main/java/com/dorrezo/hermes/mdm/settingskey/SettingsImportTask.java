package com.dorrezo.hermes.mdm.settingskey;

import android.os.AsyncTask;
import android.widget.Toast;

import com.dorrezo.hermes.R;

/**
 * Imports the picked settings file off the UI thread, then closes the progress dialog and tells
 * the user.
 */
class SettingsImportTask extends AsyncTask<Integer, Void, Integer> {

    final SettingsFileListActivity activity;

    SettingsImportTask(SettingsFileListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        return activity.importSettingsAt(params[0]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        Toast.makeText(activity, activity.getString(R.string.settings_import_done, result),
                Toast.LENGTH_SHORT).show();
    }
}
