package com.dorrezo.hermes.ui.filepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.io.File;

/**
 * Breadcrumb bar of the picker. The shown directory is highlighted; going up keeps the deeper
 * directories until another one is entered.
 */
public class FPDirList extends LinearLayout {

	FilePicker picker;
	private DirTextView selectedDir;

	public FPDirList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	DirTextView getSelectedDir() {
		return selectedDir;
	}

	/**
	 * Enters dir below the selected directory, dropping what followed it.
	 */
	void addDir(File dir) {
		String label = dir.getPath();
		if (selectedDir != null) {
			int index = indexOfChild(selectedDir);
			removeViews(index + 1, getChildCount() - index - 1);
			label = dir.getName();
		}
		DirTextView textView = new DirTextView(getContext(), dir, label);
		textView.setOnClickListener(new DirItemClickListener(this));
		addView(textView);
		mark(textView);
	}

	void selectDir(DirTextView textView) {
		mark(textView);
		picker.showDir(textView.dir);
	}

	private void mark(DirTextView textView) {
		if (selectedDir != null) {
			selectedDir.setTextColor(selectedDir.defaultColors);
		}
		selectedDir = textView;
		textView.setTextColor(getResources().getColor(com.dorrezo.hermes.R.color.current_folder));
	}
}
