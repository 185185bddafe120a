package com.dorrezo.hermes.smime;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class DetailWebViewClient extends WebViewClient {
	final SMimeViewActivity activity;

	DetailWebViewClient(SMimeViewActivity smimeviewactivity) {
		activity = smimeviewactivity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.applyWebColors();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// links of the message open in the app that handles them
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			return false;
		}
		return true;
	}
}
