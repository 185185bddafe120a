/*
 * Keeps the search button enabled only while the keyword field holds text. Each text change
 * rechecks it; the before and after callbacks do nothing.
 */
package com.dorrezo.hermes.ui.filepicker;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class SearchTextWatcher implements
		TextWatcher {
	final FPSearchView searchView;

	SearchTextWatcher(FPSearchView searchView) {
		this.searchView = searchView;
	}

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		updateSearchButton();
	}

	/**
	 * Reads the field itself rather than the changed sequence, so it can also be called outside a
	 * text change.
	 */
	public void updateSearchButton() {
		String keywordText = searchView.keywordEdit.getText()
				.toString();

		if (TextUtils.isEmpty(keywordText))
			searchView.searchButton.setEnabled(false);
		else
			searchView.searchButton.setEnabled(true);

	}
}
