/*
 * Handles settings pushes. The delete flag is only logged, while the change flag reads the
 * settings JSON from the provider, imports it, and then requests an immediate sync.
 */
package com.dorrezo.hermes.mdm;

import android.content.Context;
import android.content.Intent;

import com.dorrezo.hermes.mdm.settingskey.SettingsImporter;
import com.dorrezo.hermes.util.EventLog;

public class SettingsDataHandler extends MdmChangeHandler {

	public SettingsDataHandler(final MdmIntentService mdmIntentService, Context context, Intent intent) {
		super(mdmIntentService, context, intent);
	}

	private boolean isSettingsDataDeleteRequested() {
		boolean result = false;

		if (intent != null) {
			result = intent.getBooleanExtra("settings_data_delete", false);
			if (result) {
				EventLog.logInfo(mdmService, MdmIntentService.TAG, "Mdm Settings delete");
			}
		}

		return result;
	}

	/**
	 * This has side effects when the extra is true. If the JSON query fails it returns "", and
	 * that value is still passed to importSettings.
	 */
	private boolean isSettingsDataChangeRequested() {
		boolean result = false;

		if (intent != null) {
			result = intent.getBooleanExtra("settings_data_change", false);
			if (result) {
				EventLog.logInfo(this.mdmService, MdmIntentService.TAG, "Mdm Settings change");

				// The service is used as the Context here, not the context field.
				String settingsJsonString = MdmDataQuery.getSettingsDataJson(this.mdmService);
				SettingsImporter settingsImporter = new SettingsImporter();
				settingsImporter.importSettings(this.mdmService, settingsJsonString);

				// The sync request is sent only after importSettings has returned.
				Intent syncItemIntent = new Intent("com.dorrezo.hermes.intent.action.SYNC_ITEMS");
				syncItemIntent.putExtra("RunImmediately", true);
				this.mdmService.startService(syncItemIntent);
			}
		}

		return result;
	}

	@Override
	public boolean processSyncDataDelete() {
		return isSettingsDataDeleteRequested();
	}

	@Override
	public boolean processDataChange() {
		return isSettingsDataChangeRequested();
	}
}
