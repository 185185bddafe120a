package com.dorrezo.hermes.ui.mail.menu;

import android.content.Intent;
import android.view.Menu;

import com.dorrezo.hermes.ui.mail.sync.MailSyncHelper;

/**
 * Builds and runs the options menu of a message reader.
 */
public interface MenuHandler {

	boolean handleMenuItem(int itemId);

	void prepareMenu(MailSyncHelper mailEngine, Menu menu);

	void handleActivityResult(int requestCode, Intent data);
}
