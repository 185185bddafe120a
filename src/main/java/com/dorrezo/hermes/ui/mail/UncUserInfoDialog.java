/*
 * A dialog with no title that collects UNC credentials for UNCDownloadManagerActivity. The
 * constructor inflates the layout, prefills the saved user id, and wires the OK and cancel buttons
 * plus a PasswordVisibilityListener on the show-password check box. On OK with both fields filled,
 * it saves the id and the CipherUtil-encrypted password in the default shared preferences. It then
 * starts the download of the activity's pending group item.
 */
package com.dorrezo.hermes.ui.mail;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.CipherUtil;

class UncUserInfoDialog extends Dialog implements View.OnClickListener {
    final UNCDownloadManagerActivity activity;
    private CheckBox showPasswordCheck;
    private EditText userIdField;
    EditText passwordField;
    private Button okButton;
    private Button cancelButton;

    /**
     * Instantiates a new {@code UncUserInfoDialog} instance. 
     * @param context the current {@code Context}
     */
    public UncUserInfoDialog(UNCDownloadManagerActivity uncActivity, Context context) {
        super(context);
        this.activity = uncActivity;
        
        // requestWindowFeature has to come before setContentView, as Android requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.unc_user_info_dialog);
        
        userIdField = (EditText)findViewById(R.id.unc_user_id);
        passwordField = (EditText)findViewById(R.id.unc_user_pass);
        showPasswordCheck = (CheckBox)findViewById(R.id.unc_show_password);
        okButton = (Button)findViewById(R.id.unc_ok);
        cancelButton = (Button)findViewById(R.id.unc_cancel);
        
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        
        String uncUserID = uncActivity.preferences.getString("pref_unc_user_id", null);
        if (userIdField != null && !TextUtils.isEmpty(uncUserID)) {
            userIdField.setText(uncUserID);
            // Places the cursor after the last character, for example at 5 for a five-letter id.
            userIdField.setSelection(uncUserID.length());
        }
        
        showPasswordCheck.setOnCheckedChangeListener(new PasswordVisibilityListener(this, uncActivity));
    }

    @Override
    public void onClick(View v) {
        // Only the OK button continues past this check; cancel, or any other view, just dismisses.
        if (!v.equals(cancelButton) && v.equals(okButton)) {
            if (userIdField.length() <= 0 || passwordField.length() <= 0) {
                // Returning before dismiss keeps the dialog open until both fields have text.
                return;
            }
            
            String uncUserID = userIdField.getText().toString();
            String uncPassword = passwordField.getText().toString();
            
            // Save user id and password
            if (!TextUtils.isEmpty(uncUserID) && !TextUtils.isEmpty(uncPassword)) {
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                edit.putString("pref_unc_user_id", uncUserID);
                edit.putString("pref_unc_user_password", CipherUtil.encrypt(uncPassword));
                edit.commit();
            }
            
            // The pending group's item is looked up and downloaded only after commit has written
            // the credentials synchronously.
            DownloadItem pendingGroup = activity.getItem(activity.pendingGroup);
            activity.startDownload(pendingGroup);
        }
        dismiss();
    }
    
}
