/*
 * Handles the dialog button that downloads a UNC path found in a message body. It reads the saved
 * UNC user id and password from the default shared preferences. It then starts the DOWNLOAD_UNC
 * service with the path, the body view's loaded mail id and whichever credentials are non-empty,
 * the password decrypted with CipherUtil. Finally it opens UNCDownloadManagerActivity.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorrezo.hermes.engine.CipherUtil;

class UncDownloadClickListener implements DialogInterface.OnClickListener {
    final BodyWebViewClient owner;
    final String path;

    UncDownloadClickListener(BodyWebViewClient webViewClient, String uncPath) {
        owner = webViewClient;
        path = uncPath;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(owner.bodyView.context);
        String userName = preferences.getString("pref_unc_user_id", null);
        String password = preferences.getString("pref_unc_user_password", null);
        Intent intent = new Intent("com.dorrezo.hermes.intent.action.DOWNLOAD_UNC");
        // setPackage limits the action to a service inside this app's own package.
        intent.setPackage(owner.bodyView.context.getPackageName());
        intent.putExtra("DownloadUncPath", path);
        intent.putExtra("DownloadUncMailID", owner.bodyView.loadedId);

        if (!TextUtils.isEmpty(userName)) {
            intent.putExtra("DownloadUncUserName", userName);
        }
        if (!TextUtils.isEmpty(password)) {
            intent.putExtra("DownloadUncPassword", CipherUtil.decrypt(password));
        }
        owner.bodyView.context.startService(intent);
        
        Intent newIntent = new Intent(owner.bodyView.context, UNCDownloadManagerActivity.class);
        owner.bodyView.context.startActivity(newIntent);
    }
}
