package com.dorrezo.hermes.ui.filepicker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.TextView;

import java.io.File;

/**
 * One directory of the breadcrumb path.
 */
class DirTextView extends TextView {

	final File dir;
	final ColorStateList defaultColors;

	DirTextView(Context context, File dir, String label) {
		super(context);
		this.dir = dir;
		setText(label + " /");
		setPadding(6, 4, 6, 4);
		defaultColors = getTextColors();
	}
}
