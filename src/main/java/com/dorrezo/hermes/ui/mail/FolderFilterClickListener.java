/*
 * Opens SyncFolderTreeView from the receiving settings screen when the preference is clicked. It
 * passes a FILTER_CLAUSE that limits the listed folders to folder_kind 1 or 2.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.Intent;
import android.preference.Preference;

import com.dorrezo.hermes.ui.treeview.SyncFolderTreeView;

class FolderFilterClickListener implements Preference.OnPreferenceClickListener {
     final ReceivingSettings settings;
     
     FolderFilterClickListener(ReceivingSettings prefs) {
         settings = prefs;
     }
     
     @Override
     public boolean onPreferenceClick(Preference preference) {
        //Launch folder selection
        Intent intent = new Intent(settings, SyncFolderTreeView.class);
        intent.putExtra("FILTER_CLAUSE", "folder_kind=2 OR folder_kind=1");
        settings.startActivity(intent);
        // Returning true marks the click as handled.
        return true;
     }
 }
