package com.dorrezo.hermes.ui.filepicker;

import android.util.Log;

import java.io.File;
import java.util.ListIterator;

class SearchThread extends Thread {
	final SearchTask task;

	SearchThread(SearchTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		Thread.yield();

		Log.d("Search thread", "Search thread running"
				+ task.searchView.resultAdapter.getState());

		ListIterator<File> iter = task.folders.listIterator();
		int i;

		boolean flag = false;
		File[] asf;

		String key = task.keyword.toLowerCase();

		long oldTime = System.currentTimeMillis();
		long newtime;

		// subdir loop, runs while there are more subfolders and the state
		// is 1 (searching)
		while (iter.hasNext()
				&& task.searchView.resultAdapter.getState() == 1) {

			asf = ((File) task.folders.get(0)).listFiles();
			Log.e("RootFolder", ((File) task.folders.get(0)).toString());
			if (asf == null) {
				Log.e("File", "file is null");
				task.folders.remove(0);
				continue;
			}

			// file loop
			for (i = 0; i < asf.length
					&& task.searchView.resultAdapter.getState() == 1; i++) {

				// directories are queued for a later pass of the subdir loop
				if (asf[i].isDirectory()) {

					task.folders.add(asf[i]);
					// a file matches when its name contains the keyword and
					// there is no extension filter or it has that extension
				} else if (asf[i].isFile()) {
					String fileString = asf[i].getName().toLowerCase();
					if (fileString.contains(key)
							&& (task.searchView.extensionFilter == null || fileString.endsWith(task.searchView.extensionFilter))) {
						Thread.yield();
						task.addResult(asf[i]);
						Log.d("Thread search", "added file");
						flag = true;
					}

					// don't update too often
					newtime = System.currentTimeMillis();
					if (2000 + oldTime < newtime && flag) {
						task.handler.post(task.updateRunnable);
						oldTime = newtime;
						flag = false;
					}
				}
			}

			task.folders.remove(0);

			// post pending results when the file loop stopped early
			if (flag && i < asf.length - 1) {
				task.handler.post(task.updateRunnable);
				flag = false;
			}

			// end of file loop
		}
		// end of subfolder loop

		// state 3: no results, state 2: finished with results
		if (task.searchView.resultAdapter.getResultCount() == 0)
			task.searchView.resultAdapter.setState(3);
		else
			task.searchView.resultAdapter.setState(2);
		task.handler.post(task.updateRunnable);
		// end of run
	}
}
