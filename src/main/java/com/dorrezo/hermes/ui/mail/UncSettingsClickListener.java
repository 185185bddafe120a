/*
 * Opens UNCDownloadManagerActivity from the body view's context for any button of its dialog,
 * ignoring which button was pressed.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.DialogInterface;
import android.content.Intent;

class UncSettingsClickListener implements DialogInterface.OnClickListener {
    final BodyWebViewClient owner;
    
    UncSettingsClickListener(BodyWebViewClient webViewClient) {
        this.owner = webViewClient;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(owner.bodyView.context, UNCDownloadManagerActivity.class);
        owner.bodyView.context.startActivity(intent);
    }
}
