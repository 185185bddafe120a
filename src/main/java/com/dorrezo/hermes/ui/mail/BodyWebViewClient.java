package com.dorrezo.hermes.ui.mail;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.AccountNotFoundException;
import com.dorrezo.hermes.engine.AccountProvider;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.HermesUtils;
import com.dorrezo.hermes.ui.ErrorMessages;

class BodyWebViewClient extends WebViewClient {
	
	final BodyView bodyView;

	BodyWebViewClient(BodyView bodyView) {
		this.bodyView = bodyView;
	}
	
	/**
	 * For all URIs:
	 * -- Bring up a prompt asking the user to download a UNC attachment if it's file://
	 * -- Otherwise open the URI in an activity that can browse it
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri uri;
		try {
			uri = Uri.parse(url);
		} catch (IllegalArgumentException e) {
			// An unparseable URL is not overridden, so the WebView goes on to load it itself.
			return false;
		}
		
		// UNC attachment for file://
		if (isLocalFileUri(uri)) {
			// check NetWork
			if (!ErrorMessages.isConnected(bodyView.context)) {
				Toast.makeText(bodyView.context, bodyView.context.getString(R.string.error_network_disconnect), Toast.LENGTH_SHORT).show();
				// Returning true cancels the WebView load; the user sees only the toast, and no
				// dialog is shown.
				return true;
			}
			
			// check SD card
			if (!HermesUtils.isExternalStorageMounted()) {
				Toast.makeText(bodyView.context, bodyView.context.getString(R.string.error_sd_not_insert), Toast.LENGTH_SHORT).show();
				return true;
			}
			
			// download UNC attachment
			AlertDialog.Builder builder = new AlertDialog.Builder(bodyView.context);
			builder.setMessage(R.string.unc_manager_download_message);
			// The positive button gets the raw url string to download, and the neutral button
			// opens the download manager.
			builder.setPositiveButton(R.string.unc_manager_download,
					new UncDownloadClickListener(this, url));
			builder.setNeutralButton(R.string.title_download_manager,
					new UncSettingsClickListener(this));
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.show();
		}

		// All other URI schemes
		else {
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			// The URL is claimed only if MailDetailView.startIfResolvable reports that an activity
			// was started.
			if (MailDetailView.startIfResolvable(bodyView.context, intent)) {
				Log.i(BodyView.TAG, "uri handled - " + url);
				return true;
			}
			// Nothing could handle the intent, so the default WebViewClient decision (false, let
			// the WebView load it) is used.
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		// Reached only from the file branch: the dialog or toast replaces loading, so the WebView
		// never opens the file URI itself.
		return true;
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		
		// The web view is revealed only after the page has loaded, and the colours are applied
		// after that.
		bodyView.showChild(bodyView.webViewIndex);
		
		bodyView.applyWebViewColors();
	}
	
	private boolean isLocalFileUri(Uri uri) {
		// Only handled from the minimum protocol version on
		try {
			if(AccountProvider.getInstance(bodyView.context).getProtocolVersion().compareTo(ProtocolVersion.minVersion) >= 0) {
				String scheme = uri.getScheme();
				if (scheme != null && scheme.equalsIgnoreCase("file")) {
					return true;
				}
			}
			
		} catch (AccountNotFoundException e) {
			return false;
		}
		
		return false;
	}
	
}
