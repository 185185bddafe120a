package com.dorrezo.hermes.ui.mail;

import android.content.Intent;
import android.net.Uri;

import com.dorrezo.hermes.engine.ChangeListener;
import com.dorrezo.hermes.providers.EasLocalFileProvider;

/**
 * This change-listener is used by AttachmentOpenTask to open the
 * attachment once its file is available.
 */
class AttachmentOpenCallback implements ChangeListener 
{
	final AttachmentOpenTask owner;
	final ActionInfo attachment;
	final String path;
	
	AttachmentOpenCallback(AttachmentOpenTask owner, ActionInfo attachment, String path)
	{
		this.owner = owner;
		this.attachment = attachment;
		this.path = path;
	}
	
	@Override
	public void onChange(String eventId, Uri data, Object ignored) 
	{
		// The attachment's own intent is modified in place, so the data set here stays on it.
		Intent intent = attachment.intent;
		
		if (data != null) 
		{
			intent.setData(data);
		} 
		
		else 
		{
			// No Uri was delivered, so point the intent at the local
			// file provider with the known mime-type or a wild card.
			
			Uri uri = EasLocalFileProvider.buildFileUri(path);
			
			intent.setDataAndType(uri, attachment.title == null ? "*/*" : attachment.title);

			if ((attachment.title == null) || ("*/*".equals(attachment.title))) 
			{
				// Without a specific mime-type, let the user pick the viewer.
				
				intent = Intent.createChooser(intent, null);
			}
		}

		// Receives either the direct intent or the chooser that wraps it, together with the local
		// path.
		owner.launchAttachmentIntent(intent, path);
	}
}
