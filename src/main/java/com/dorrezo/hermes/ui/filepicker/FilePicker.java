package com.dorrezo.hermes.ui.filepicker;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.common.LockActivity;

import java.io.File;

/**
 * Browses the storage for a file (action FILE_GET_BY_EXT, the type being the suffix shown, such
 * as ".pfx") and returns it as the result data, a file Uri. The menu sorts the list and
 * searches below the current directory.
 */
public class FilePicker extends LockActivity {

	FileListAdapter fileAdapter;
	HorizontalScrollView pathScrollView;
	private FPDirList dirList;
	private FileLister lister;
	private File currentDir;
	private String extension;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_picker);
		setTitle(R.string.file_picker_title);

		extension = getIntent().getType();
		lister = new FileLister(extension);
		fileAdapter = new FileListAdapter(this);

		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(fileAdapter);
		listView.setOnItemClickListener(new FilePickerItemClickListener(this));
		listView.setEmptyView(findViewById(android.R.id.empty));
		pathScrollView = (HorizontalScrollView) findViewById(R.id.path_scroll);
		dirList = (FPDirList) findViewById(R.id.dir_list);
		dirList.picker = this;

		dirList.addDir(Environment.getExternalStorageDirectory());
		showDir(Environment.getExternalStorageDirectory());
	}

	void showDir(File dir) {
		currentDir = dir;
		fileAdapter.setFiles(lister.list(dir));
		pathScrollView.post(new ScrollToEndRunnable(this));
	}

	/**
	 * A directory is entered; a file is returned.
	 */
	void handleItemClick(View view, int position) {
		File file = fileAdapter.getItem(position);
		if (file.isDirectory()) {
			dirList.addDir(file);
			showDir(file);
		} else {
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, R.string.mail_sort).setIcon(R.drawable.ic_menu_sort);
		menu.add(0, 2, 0, R.string.menu_search).setIcon(R.drawable.ic_menu_search);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1:
				new AlertDialog.Builder(this).setTitle(R.string.mail_sort)
						.setItems(R.array.file_picker_sort_options, new FilePickerDialogClickListener(this))
						.show();
				return true;
			case 2:
				Intent intent = new Intent(this, FPSearchView.class);
				intent.putExtra("search_dir", currentDir.getPath());
				intent.putExtra("extension", extension);
				startActivityForResult(intent, 1);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A file chosen in the search is this picker's answer.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
