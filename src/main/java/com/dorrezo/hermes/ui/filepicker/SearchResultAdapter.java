package com.dorrezo.hermes.ui.filepicker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Files found by the search. The search thread adds results; the list shows them once they are
 * published on the UI thread. State: 1 searching, 2 done with results, 3 nothing found.
 */
class SearchResultAdapter extends BaseAdapter {

	private final FPSearchView searchView;
	private final List<File> results = Collections.synchronizedList(new ArrayList<File>());
	private int shownCount;
	private volatile int state;

	SearchResultAdapter(FPSearchView searchView) {
		this.searchView = searchView;
	}

	void addResult(File file) {
		results.add(file);
	}

	int getResultCount() {
		return results.size();
	}

	void publish() {
		shownCount = results.size();
		notifyDataSetChanged();
	}

	void clear() {
		results.clear();
		publish();
	}

	int getState() {
		return state;
	}

	void setState(int state) {
		this.state = state;
	}

	File getFile(int position) {
		return position < shownCount ? results.get(position) : null;
	}

	public int getCount() {
		return shownCount;
	}

	public Object getItem(int position) {
		return getFile(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(searchView).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		File file = results.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(file.getName());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(file.getParent());
		return convertView;
	}
}
