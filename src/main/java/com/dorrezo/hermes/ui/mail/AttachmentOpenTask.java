/*
 * Opens an attachment off the UI thread, using the activity held statically in MailDetailView.
 * onPreExecute posts a progress dialog, openAttachment resolves the local path and, by the
 * action's flags, either defers to a background job or builds a view intent, and
 * launchAttachmentIntent dismisses the dialog before starting that intent.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dorrezo.hermes.engine.HermesUtils;
import com.dorrezo.hermes.engine.MimeTypes;
import com.dorrezo.hermes.engine.provision.SecureStorage;
import com.dorrezo.hermes.providers.EasLocalFileProvider;

import java.io.File;

/**
 * Resolves the local path of an attachment and opens it with a
 * matching application. If no activity handles the intent, the
 * MIME type is derived from the file and a chooser is shown.
 */
class AttachmentOpenTask extends AsyncTask<ActionInfo, Void, Void> {

	final MailDetailView view;

	/**
	 * The constructor
	 * @param view
	 */
	AttachmentOpenTask(MailDetailView view) {
		this.view = view;
	}

	@Override
	protected Void doInBackground(ActionInfo... params) {
		return openAttachment(params);
	}

	@Override
	protected void onPreExecute() {
		// The dialog is posted only while the activity is not finishing, so nothing is shown on a
		// closing screen.
		if (!((AbstractMailActivity)MailDetailView.activity).isFinishing()) {
			((AbstractMailActivity)MailDetailView.activity).runOnUiThread(new ShowDialogTask(this));
			super.onPreExecute();	
		}	
	}



	protected Void openAttachment(ActionInfo... params) {
		Uri uri = null;
		Intent intent = null;
		// Only the first ActionInfo is read.
		ActionInfo actionInfo = params[0];
		
		
		String filePath = SecureStorage.queryTrusted(MailDetailView.activity, actionInfo.flags, actionInfo.uri, actionInfo.mimeType);
		
		switch (actionInfo.flags) {
			// Flag 0 opens nothing here: the resolved path and this task are passed to
			// AttachmentOpenCallback for the background job.
			case 0:			
				HermesUtils.startBackgroundTask(MailDetailView.activity.
					getApplicationContext(), filePath, new AttachmentOpenCallback(this, actionInfo, filePath), null);
				break;
				
			case 1:
				uri= EasLocalFileProvider.buildFileUri(filePath);	
				intent = actionInfo.intent;
				intent.setDataAndType(uri,
						(actionInfo.title == null)? "*/*" : actionInfo.title);
				// A missing or wildcard type is wrapped in a chooser so the user picks the app.
				if (actionInfo.title == null ||
						true == "*/*".equals(actionInfo.title)) {
					intent = Intent.createChooser(intent, null);
				}
				launchAttachmentIntent(intent, filePath);
				break;
				
			case 2:
				// Flag 2 differs from flag 1 only in using a plain file Uri instead of the
				// provider Uri.
				uri = Uri.fromFile(new File(filePath));
				intent = actionInfo.intent;
				intent.setDataAndType(uri,
						(actionInfo.title == null)? "*/*" : actionInfo.title);
				if (actionInfo.title == null ||
						true == "*/*".equals(actionInfo.title)) {
					intent = Intent.createChooser(intent, null);
				}
				launchAttachmentIntent(intent, filePath);
				break;
				
			// Other flags launch nothing, and this task posts no dismiss for them.
			default:
				break;
		}
		return null;
	}
	
	void launchAttachmentIntent(Intent intent, String filePath) {
		// When the activity is finishing, the dialog is left alone and nothing is launched.
		if (!((AbstractMailActivity)MailDetailView.activity).isFinishing()) {
			((AbstractMailActivity)MailDetailView.activity).runOnUiThread(new DismissDialogTask(this));
			if(null != intent) {
				try {
					MailDetailView.activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					if(!TextUtils.isEmpty(filePath)) {
						String typeChange = MimeTypes.getMimeType("application/octet-stream", filePath);
						Uri uri = EasLocalFileProvider.buildFileUri(filePath);
						intent.setDataAndType(MailDetailView.requiresFileUri(typeChange) ? Uri.fromFile(new File(filePath)): uri,
								typeChange == null? 
										"*/*" : typeChange);
						// Grants the chosen app read access to the Uri.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						MailDetailView.activity.startActivity(Intent.createChooser(intent, null));
					}
				}
			}	
		}
	}
}
