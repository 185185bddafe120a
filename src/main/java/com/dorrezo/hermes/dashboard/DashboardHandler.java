/*
 * Handler running on a caller-supplied looper that owns one progress dialog and shows sync-failure
 * toasts. Message 110 replaces the dialog, 111 shows it with the loading text, 112 hides it, and
 * 113 toasts the text carried in msg.obj.
 */
package com.dorrezo.hermes.dashboard;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.dorrezo.hermes.R;

public class DashboardHandler extends Handler {
	
	private static final String logTag = DashboardHandler.class.getSimpleName();
	
	private static final int SHOW_LOADING = 111; 
	private static final int HIDE_LOADING = 112; 
	private static final int RECREATE_DIALOG = 110;
	
	Context context;
	private ProgressDialog progressDialog;
		
	public DashboardHandler(Context context, Looper looper) {
		super(looper);
		this.context = context;
		this.progressDialog = new ProgressDialog(this.context);
		this.progressDialog.setCancelable(true);
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case	RECREATE_DIALOG:
				recreateDialog();
				break;
			case SHOW_LOADING:
				showLoading();
				break;
			case HIDE_LOADING:
				hideLoading();
				break;
			case DashboardHandler.SHOW_SYNC_FAILED:
				// msg.obj must be a String for this message; any other type fails the cast.
				Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
		}
	}
	
	private void recreateDialog() {
		progressDialog = new ProgressDialog(context);
		this.progressDialog.setCancelable(true);
	}
	
	private void showLoading() {
		// A dialog that is already showing is dismissed before show, so it comes back up with the
		// current loading text.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog.setMessage(context.getResources().getString(R.string.loading));
		progressDialog.show();
	}

	private void hideLoading() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private static final int SHOW_SYNC_FAILED = 113;
	
}
