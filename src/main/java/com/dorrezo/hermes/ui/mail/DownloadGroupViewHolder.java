package com.dorrezo.hermes.ui.mail;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of a download list row.
 */
final class DownloadGroupViewHolder {
	ImageView statusIcon;
	ImageView expandIcon;
	ImageView expandBackground;
	ProgressBar progressBar;
	TextView displayName;
	TextView status;
	RelativeLayout expandContainer;
}
