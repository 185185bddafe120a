package com.dorrezo.hermes.ui.filepicker;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.common.LockActivity;

import java.io.File;

/**
 * Searches the files below search_dir whose names contain the keyword (and end in the extension
 * filter when one is given). A chosen file is returned as the result data.
 */
public class FPSearchView extends LockActivity implements View.OnClickListener {

	SearchResultAdapter resultAdapter;
	EditText keywordEdit;
	Button searchButton;
	String extensionFilter;
	private TextView stateView;
	private File searchDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fp_search);
		setTitle(R.string.menu_search);

		extensionFilter = getIntent().getStringExtra("extension");
		if (extensionFilter != null) {
			extensionFilter = extensionFilter.toLowerCase();
		}
		searchDir = new File(getIntent().getStringExtra("search_dir"));

		keywordEdit = (EditText) findViewById(R.id.keyword);
		searchButton = (Button) findViewById(R.id.search);
		stateView = (TextView) findViewById(R.id.search_state);
		keywordEdit.addTextChangedListener(new SearchTextWatcher(this));
		searchButton.setEnabled(false);
		searchButton.setOnClickListener(this);

		resultAdapter = new SearchResultAdapter(this);
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(resultAdapter);
		listView.setOnItemClickListener(new SearchItemClickListener(this));
	}

	public void onClick(View v) {
		if (resultAdapter.getState() == 1) {
			return;
		}
		resultAdapter.clear();
		resultAdapter.setState(1);
		updateState();
		new SearchTask(this, searchDir, keywordEdit.getText().toString()).start();
	}

	void updateState() {
		int state = resultAdapter.getState();
		stateView.setVisibility(state == 1 || state == 3 ? View.VISIBLE : View.GONE);
		stateView.setText(state == 1 ? R.string.searching : R.string.fp_no_results);
	}

	/**
	 * Stops a running search.
	 */
	@Override
	protected void onDestroy() {
		resultAdapter.setState(0);
		super.onDestroy();
	}
}
