/*
 * Opens an attachment for UNCDownloadManagerActivity off the main thread. onPreExecute posts
 * OnStartRunnable to the UI thread, and doInBackground hands the ActionInfo to processAttachment,
 * which resolves a local path through SecureStorage.queryTrusted and then branches on the request
 * flags. Flag 0 starts a background task for that path. Flag 2 fills the request's intent with a
 * file Uri and launches it through launchIntent, which posts OnDoneRunnable and retries with a
 * chooser when no activity matches.
 */
package com.dorrezo.hermes.ui.mail;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dorrezo.hermes.engine.HermesUtils;
import com.dorrezo.hermes.engine.MimeTypes;
import com.dorrezo.hermes.engine.provision.SecureStorage;

import java.io.File;

class AttachmentOpenTask2 extends AsyncTask<ActionInfo, Void, Void> {
    final UNCDownloadManagerActivity activity;

    AttachmentOpenTask2(UNCDownloadManagerActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    protected Void doInBackground(ActionInfo... params) {
        return processAttachment(params);
    }
    
    @Override
    protected void onPreExecute() {
        Activity a = activity;
        // Nothing is posted, and super.onPreExecute is skipped, when the activity is already
        // finishing.
        if (!a.isFinishing()) {
            a.runOnUiThread(new OnStartRunnable(this));
            super.onPreExecute();
        }
    }
    
    protected Void processAttachment(ActionInfo... params) {
        Void result = null;
        
        // Only the first ActionInfo is used; any further parameters are ignored.
        ActionInfo req = params[0];
        String localPath = SecureStorage.queryTrusted(activity, req.flags, req.uri, req.mimeType);
                
        // Flag values other than 0 and 2 match neither case, so nothing is launched and the task
        // just returns null.
        switch (req.flags) {
            case 0:
                HermesUtils.startBackgroundTask(activity.getApplicationContext(),
                        localPath,
                        new ProvisionException(this, req, localPath), null);
            break;
            
            case 2:
                Uri attachUri = Uri.fromFile(new File(localPath));
                Intent intent;

                intent = req.intent;

                intent.setDataAndType(attachUri, (req.title == null) ? "*/*" : req.title);

                // Without a specific type, let the user choose the application.
                if ((req.title == null) || (true == "*/*".equals(req.title))) {
                    intent = Intent.createChooser(intent, null);
                }
                
                launchIntent(intent, localPath);
            break;
        }
        
        return result;
    }
    
    
    void launchIntent(Intent i, String aPath) {
        Activity a = activity;
        if (!a.isFinishing()) {
            a.runOnUiThread(new OnDoneRunnable(this));
            
            if (i != null) {
                try {
                    activity.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    if (!TextUtils.isEmpty(aPath)) {
                        String mimeType = MimeTypes.getMimeType("application/octet-stream", aPath);
                        i.setDataAndType(Uri.fromFile(new File(aPath)), (mimeType != null) ? mimeType : "*/*");
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(Intent.createChooser(i, null));
                    }
                }
            }
        }
    }
}
