/*
 * Groups four text lines and one action button of a list row into public fields.
 */
package com.dorrezo.hermes.ui.mail;

import android.widget.Button;
import android.widget.TextView;

final class ItemViewHolder {
	public TextView firstLine;
	public TextView secondLine;
	public TextView thirdLine;
	public TextView fourthLine;
	public Button actionButton;
}
