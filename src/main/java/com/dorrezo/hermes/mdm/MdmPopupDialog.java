/*
 * Shows the MDM confirmation dialog as a title-less activity sized to its content. PopupOkListener
 * and PopupCancelListener handle the buttons. On OK, MdmPopupHandler binds SyncControllerService
 * through PopupServiceConnection, which fills syncService, and then runs the follow-up work. The
 * package-private fields are state shared with those helpers. bound keeps binding and unbinding to
 * once each, and onDestroy releases both the progress dialog and the binding.
 */
package com.dorrezo.hermes.mdm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.SyncControllerService;

public class MdmPopupDialog extends Activity
{
	static final String TAG = MdmPopupDialog.class.getSimpleName();

	ProgressDialog progressDialog;
	final Handler handler = new MdmPopupHandler(this);
	SyncControllerService syncService;
	private Button okButton;
	private Button cancelButton;
	private boolean bound;

	private ServiceConnection serviceConnection = new PopupServiceConnection(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before setContentView, so this and the size change
		// come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setWrapContent();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mdm_dialog);
		
		progressDialog = new ProgressDialog(MdmPopupDialog.this);
		// Not cancelable, so the user cannot dismiss the progress while the handler binds and
		// works.
		progressDialog.setCancelable(false);
		
		
		setTitle( getString(R.string.mdm_popup_title) );

		okButton = (Button) findViewById(R.id.ok);
		okButton.setOnClickListener(new PopupOkListener(this));

		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new PopupCancelListener(this));
	}
	
	protected void setWrapContent() {
        final Window window = getWindow();
        final LayoutParams params = window.getAttributes();
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }
	
	@Override
	protected void onDestroy()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}

		unbindSyncService();

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	final void bindSyncService()
	{
		// bound is set as soon as bindService is called, not when the connection arrives, so the
		// repeated 101 retries never bind twice.
		if (!bound)
		{
			Intent serviceIntent = new Intent(MdmPopupDialog.this, SyncControllerService.class);
			bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			bound = true;
		}
	}

	final void unbindSyncService()
	{
		if (bound)
		{
			// unbindService throws if the connection is not bound, so it runs only while the flag
			// is set.
			unbindService(serviceConnection);
			bound = false;
		}
	}

	final void resetVersionCheck()
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MdmPopupDialog.this).edit();
		// commit writes the 0 synchronously, so the stored value is saved before the handler opens
		// Welcome.
		editor.putLong("pref_sever_version_checked", 0L);
		editor.commit();
	}

}
