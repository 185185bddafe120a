/*
 * Opens an attachment through the ChangeListener callback. A non-null uri is viewed directly.
 * Otherwise the stored file path becomes the target: names containing smime.p7m reopen in
 * SMimeViewActivity, vCards go to VCardViewActivity, and everything else goes through a chooser. A
 * missing handler is silently ignored.
 */
package com.dorrezo.hermes.smime;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.dorrezo.hermes.engine.ChangeListener;
import com.dorrezo.hermes.engine.MimeTypes;
import com.dorrezo.hermes.providers.EasLocalFileProvider;
import com.dorrezo.hermes.ui.contacts.VCardViewActivity;
import com.dorrezo.hermes.viewer.ui.AttachmentItem;

import java.io.File;

class AttachmentOpener implements ChangeListener {
	final SMimeViewActivity activity;
	final AttachmentItem attachment;
	
	AttachmentOpener(SMimeViewActivity smimeviewactivity, AttachmentItem attachmentitem) {
		activity = smimeviewactivity;
		attachment = attachmentitem;
	}

	@Override
	public void onChange(String s, Uri uri, Object obj) {
		try {
			Intent intent;
			String mimetype;
			
			if (uri != null) {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(uri);
				activity.startActivity(intent);
			} else {
				intent = new Intent(Intent.ACTION_VIEW);
				
				// When uri is null, s is read as a name, so it must be non-null here or indexOf
				// throws NullPointerException.
				if (s.indexOf("smime.p7m") >= 0) {
					
					Uri addUri = EasLocalFileProvider.buildFileUri(attachment.filePath);
					intent.setClass(activity.context, SMimeViewActivity.class);
					intent.setAction("com.dorrezo.hermes.intent.action.SMIME_BY_EML_VIEW");
					intent.setDataAndType(addUri, "pkcs");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					activity.context.startActivity(intent);
					
				} else {
					// The type is looked up from the attachment's file name, with
					// application/octet-stream passed as the fallback.
					mimetype = MimeTypes.getMimeType(
									"application/octet-stream", attachment.fileName);
					
					Uri thisuri = EasLocalFileProvider.buildFileUri(attachment.filePath); 
					
					// Only for this spreadsheet type, the provider URI is replaced by a plain file
					// URI built from the same path.
					if ("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mimetype)) {
						thisuri = Uri.fromFile(new File (attachment.filePath));
					}
					
					if (mimetype.equalsIgnoreCase("text/x-vcard")) {
						
						Intent vcard = new Intent(activity, VCardViewActivity.class);
						vcard.putExtra("file_name", attachment.filePath);
						activity.startActivity(vcard);
					} else {
						
						intent.setDataAndType(thisuri,
								(mimetype != null ? mimetype : "*/*"));
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						activity.startActivity(Intent.createChooser(intent, null));
						
					}
				}
			}
		} catch (ActivityNotFoundException activitynotfoundexception) {
			
		}
	}
}
