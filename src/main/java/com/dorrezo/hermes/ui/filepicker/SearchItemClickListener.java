/*
 * Finishes the search screen with the picked file: a tapped result that is an existing regular
 * file is returned as a file Uri with RESULT_OK. Taps on directories, missing paths or null
 * results leave the screen open.
 */
package com.dorrezo.hermes.ui.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class SearchItemClickListener implements
		AdapterView.OnItemClickListener {
	final FPSearchView searchView;

	SearchItemClickListener(FPSearchView searchView) {
		this.searchView = searchView;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = searchView.resultAdapter.getFile(position);
		if (file != null && file.isFile()) {
			Intent intent = new Intent();
			intent.setData(Uri.fromFile(file));
			searchView.setResult(Activity.RESULT_OK, intent);
			searchView.finish();
		}
	}
}
