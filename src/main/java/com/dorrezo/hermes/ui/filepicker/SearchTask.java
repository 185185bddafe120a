package com.dorrezo.hermes.ui.filepicker;

import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One search: the directories still to scan (starting with the one searched), the keyword, and
 * the handler through which the search thread publishes results.
 */
class SearchTask {

	final List<File> folders = new ArrayList<File>();
	final String keyword;
	final FPSearchView searchView;
	final Handler handler = new Handler();
	final Runnable updateRunnable;

	SearchTask(FPSearchView searchView, File dir, String keyword) {
		this.searchView = searchView;
		this.keyword = keyword;
		folders.add(dir);
		updateRunnable = new SearchUpdateRunnable(searchView);
	}

	void addResult(File file) {
		searchView.resultAdapter.addResult(file);
	}

	void start() {
		new SearchThread(this).start();
	}
}
