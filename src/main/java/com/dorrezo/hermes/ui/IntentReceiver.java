/*
 * Clears the stored calendar, contacts, mail, task and notes folder choices and the view mode from
 * the default shared preferences when an account-removed broadcast arrives. Any other action, or a
 * null intent, leaves preferences untouched.
 */
package com.dorrezo.hermes.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class IntentReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String act = intent != null 
			? intent.getAction() : null;
		if ("com.dorrezo.hermes.intent.action.ACCOUNT_REMOVED".equals(act)) {
			// Clears the stored folder and view selections.

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
					context);
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove("preference_current_calendar_folder");
			editor.remove("preference_contacts_current_folder");
			editor.remove("preference_current_folder");
			editor.remove("view_mode");
			editor.remove("preference_task_current_folder");
			editor.remove("preference_notes_current_folder");
			// commit writes synchronously, so the keys are gone before onReceive returns.
			editor.commit();
		}
	}
}
