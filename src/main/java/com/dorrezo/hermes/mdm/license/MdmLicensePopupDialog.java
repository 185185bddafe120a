/*
 * Shows a title-less, content-sized popup with the license error passed in by the checking
 * service. The error text arrives in the intent's type field under the check-key action; otherwise
 * "Unknow" is shown. Both the OK button and the back key lead to returnToHome.
 */
package com.dorrezo.hermes.mdm.license;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorrezo.hermes.R;

public class MdmLicensePopupDialog extends Activity{
    private static final String TAG = MdmLicensePopupDialog.class.getSimpleName();
    private Button mButtonOk;//ok button
    private TextView mMessageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature and window size are set before super.onCreate and setContentView,
        // since window features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        adjustWindowToContent();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mdm_license_dialog);
        setTitle(getString(R.string.mdm_popup_title));
        
        mButtonOk = (Button) findViewById(R.id.ok);
        mButtonOk.setOnClickListener(new DialogOkClickListener(this));
        Intent receivedIntent = getIntent();
        
        String errorStatus = "Unknow";
        if(receivedIntent !=null && receivedIntent.getAction().equals("com.dorrezo.hermes.intent.action.ACTION_CHECK_KEY")){
            // The service stores the error code with setType, so it is read back from there;
            // newlines become spaces and carriage returns are dropped to keep the message on one
            // line.
            errorStatus = receivedIntent.getType().toString();
            errorStatus = errorStatus.replace("\n", " ");
            errorStatus = errorStatus.replace("\r", "");
        }
        mMessageView = (TextView) findViewById(R.id.mdm_msg);
        mMessageView.setText(getString(R.string.mdm_license_popup_msg,errorStatus));
    }
    
    protected void adjustWindowToContent() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // The key still goes to super afterward; the isFinishing check in returnToHome keeps a
            // second call from relaunching home.
            returnToHome();
            break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    final void returnToHome(){

        if (!isFinishing()){
            Intent intent = new Intent(Intent.ACTION_MAIN)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .addCategory(Intent.CATEGORY_HOME);
            
            // Opens the home screen in a new task, finishes this popup, then asks ActivityManager
            // to restart this package.
            startActivity(intent);
            finish();
            ActivityManager activityManager =(ActivityManager) getSystemService( ACTIVITY_SERVICE );
            activityManager.restartPackage(getPackageName());
        }
        
    }
}
