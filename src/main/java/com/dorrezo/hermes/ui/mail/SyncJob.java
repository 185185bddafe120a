package com.dorrezo.hermes.ui.mail;

import android.view.View;

/**
 * The views SetSelectedRunnable and SetSelectedRunnableAlt select.
 */
class SyncJob {
	View selectedView;
	View focusedView;
}
