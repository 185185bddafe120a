package com.dorrezo.hermes.ui.mail;

import android.app.Activity;

/**
 * The activity FinishActivityTask finishes.
 */
class ClosingTask {
	Activity activity;
}
