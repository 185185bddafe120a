/*
 * Adapts the MailListController callbacks to MailDetailViewActivity. Refresh, list, scroll,
 * loading-reset, sync-support and search-mode calls are forwarded to the activity or its detail
 * view. The sort, selection, load, folder and intent notifications are ignored.
 */
package com.dorrezo.hermes.ui.mail;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorrezo.hermes.ui.mail.list.MailListController;

class MailDetailViewCallbacks implements MailListController {
    final MailDetailViewActivity activity;
    
    MailDetailViewCallbacks(MailDetailViewActivity act) {
        super();
        activity = act;
    }
    
    @Override
    public boolean refreshCursor() {
        return activity.refreshCursor();
    }

    @Override
    public void onExit(int result) {
        Activity a = activity;
        // A result of 0 stores -100 as preference_current_folder; commit writes it synchronously,
        // so the value is saved before finish is called.
        if (result == 0) {
            SharedPreferences.Editor edit = activity.prefs.edit();
            edit.putLong("preference_current_folder", -100L);
            edit.commit();
        }
        a.finish();
    }

    @Override
    public void onSortChanged() {
    }

    @Override
    public void onSelectionCleared() {
    }

    @Override
    public void onLoadStarted() {
    }

    @Override
    public void onLoadFinished() {
    }

    @Override
    public void refreshList() {
        activity.refreshList();        
    }

    @Override
    public void onFolderOpened() {
    }

    @Override
    public boolean isSyncSupported() {
        return activity.syncSupported;        
    }

    @Override
    public void resetLoading(long mailId) {
        activity.detailView.resetLoading(mailId);     
    }

    @Override
    public void scrollToSelection() {
        activity.scrollToSelection();
    }

    @Override
    public void onIntentReceived(Intent intent) {
    }

    @Override
    public boolean isSearchMode() {
        return activity.searchMode;
    }
}
