/*
 * Mutable holder for a URI, MIME type, title, intent, flags and file path.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.Intent;
import android.net.Uri;

class ActionInfo {

	public Uri uri;
	public String mimeType;
	public String title;
	
	public Intent intent;
	public int flags;
	public String filePath;
	
}
