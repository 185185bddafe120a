package com.dorrezo.hermes.ui.filepicker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

/**
 * The entries of the picker's current directory, sorted by the chosen option; directories end
 * in "/".
 */
class FileListAdapter extends BaseAdapter {

	private final FilePicker filePicker;
	private File[] files = new File[0];
	private int option;

	FileListAdapter(FilePicker filePicker) {
		this.filePicker = filePicker;
	}

	void setFiles(File[] files) {
		this.files = files;
		Arrays.sort(this.files, new FileComparator(option));
		notifyDataSetChanged();
	}

	void setOption(int option) {
		this.option = option;
		Arrays.sort(files, new FileComparator(option));
	}

	public int getCount() {
		return files.length;
	}

	public File getItem(int position) {
		return files[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(filePicker).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		File file = files[position];
		((TextView) convertView).setText(file.isDirectory() ? file.getName() + "/" : file.getName());
		return convertView;
	}
}
