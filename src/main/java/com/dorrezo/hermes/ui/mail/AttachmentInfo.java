package com.dorrezo.hermes.ui.mail;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.SearchJob;
import com.dorrezo.hermes.engine.SyncControllerService;
import com.dorrezo.hermes.ui.ErrorMessages;
import com.dorrezo.hermes.ui.mail.sync.MailSyncHelper;

import java.text.DateFormat;
import java.util.Date;

/**
 * MainView's search bar. A local search (type 0) filters the list by the text; an online search
 * (type 1) asks the server for the folder's messages within a date range, 25 at a time, and the
 * results land in the search folder.
 */
class AttachmentInfo {

	/** Results asked from the server at a time. */
	static final int PAGE_SIZE = 25;

	final Context context;
	final MainView mainView;
	final View rootView;

	int searchType;
	String searchText;
	boolean searchRequested;
	String query;

	/** 0 the current folder, 1 with its subfolders. */
	int scope;
	int rangeStart;
	int rangeEnd;
	int totalCount;
	boolean updatingDates;
	Date startDate;
	Date endDate;
	/** -1 when the search changed since the last results. */
	long lastSearchId;
	View resultsList;

	private boolean active;
	private boolean searchChanged;
	private SearchJob searchJob;
	private final EditText queryField;
	private final View onlineOptions;
	private final Button startDateButton;
	private final Button endDateButton;
	private final Button currentScopeButton;
	private final Button subfolderScopeButton;
	private final Button moreButton;
	private final TextView resultsText;
	private final DatePickerClickListener startDateListener;
	private final DatePickerClickListener endDateListener;

	AttachmentInfo(MainView mainView, MainView context) {
		this.mainView = mainView;
		this.context = context;
		rootView = mainView.findViewById(R.id.search_bar);
		queryField = (EditText) rootView.findViewById(R.id.search_query);
		onlineOptions = rootView.findViewById(R.id.search_online_options);
		startDateButton = (Button) rootView.findViewById(R.id.start_date);
		endDateButton = (Button) rootView.findViewById(R.id.end_date);
		currentScopeButton = (Button) rootView.findViewById(R.id.search_scope_folder);
		subfolderScopeButton = (Button) rootView.findViewById(R.id.search_scope_subfolders);
		resultsList = rootView.findViewById(R.id.search_results);
		resultsText = (TextView) rootView.findViewById(R.id.search_results_text);
		moreButton = (Button) rootView.findViewById(R.id.search_more);

		// The range starts one week back and ends today.
		endDate = new Date();
		startDate = new Date(endDate.getTime() - 7L * 24 * 60 * 60 * 1000);
		startDateListener = new DatePickerClickListener(this, startDate);
		endDateListener = new DatePickerClickListener(this, endDate);

		rootView.findViewById(R.id.search_go).setOnClickListener(new SearchQueryListener(this, queryField));
		queryField.setOnKeyListener(new SearchKeyListener(this, queryField));
		startDateButton.setOnClickListener(startDateListener);
		endDateButton.setOnClickListener(endDateListener);
		currentScopeButton.setOnClickListener(new ResetModeListener(this));
		subfolderScopeButton.setOnClickListener(new SetModeOneTabListener(this));
		moreButton.setOnClickListener(new ZoomInListener(this));

		reset();
		updateDateButtons();
		refreshScope();
		rootView.setVisibility(View.GONE);
	}

	/** True while no search shows its results. */
	boolean isSearchIdle() {
		return !active;
	}

	void setSearchBarVisible(boolean visible) {
		onlineOptions.setVisibility(searchType == 1 ? View.VISIBLE : View.GONE);
		rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (visible) {
			queryField.requestFocus();
		}
	}

	/** Ends the search: the list shows its folder again. */
	void reset() {
		active = false;
		searchRequested = false;
		searchText = null;
		query = null;
		lastSearchId = -1;
		rangeStart = 0;
		rangeEnd = PAGE_SIZE;
		totalCount = 0;
		searchJob = null;
		queryField.setText("");
		clearResults();
	}

	void setSearchType(int type) {
		searchType = type;
		onlineOptions.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
	}

	void cancelSearch() {
		if (searchJob != null) {
			searchJob.cancel();
		}
	}

	/** Runs the search typed in the bar. */
	void search() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(queryField.getWindowToken(), 0);
		}
		boolean newText = !query.equals(searchText) || lastSearchId == -1;
		searchText = query;
		active = true;
		if (searchType == 0) {
			mainView.listView.setReloadMode(false);
			mainView.listView.requestRefresh(0L, true, "onSearch", false);
		} else {
			rangeStart = 0;
			rangeEnd = PAGE_SIZE;
			loadResults(newText);
		}
	}

	/** Asks the server for the results rangeStart..rangeEnd of the current search. */
	void loadResults(boolean newText) {
		long[] folders;
		if (mainView.currentFolderRowId == -100) {
			folders = MailSyncHelper.getAllSyncFolders(context);
		} else if (mainView.currentFolderRowId == mainView.getInboxId()) {
			folders = new long[] { mainView.previousFolderRowId };
		} else {
			folders = new long[] { mainView.currentFolderRowId };
		}
		Intent intent = new Intent();
		intent.putExtra("FolderRowIds", folders);
		intent.putExtra("SearchQuery", searchText);
		intent.putExtra("SearchStartDate", startDate.getTime());
		intent.putExtra("SearchEndDate", endDate.getTime());
		intent.putExtra("SearchSubfolders", scope == 1);
		intent.putExtra("SearchStartIndex", rangeStart);
		intent.putExtra("SearchEndIndex", rangeEnd - 1);
		intent.putExtra("SearchNewText", newText || searchChanged);
		searchChanged = false;
		lastSearchId = 1;
		searchJob = SyncControllerService.startSearchWithIntent(context, intent);
	}

	void onSearchStarted(Intent intent) {
		mainView.showProgress(3);
	}

	/** The results are in the search folder, which the list now shows. */
	void onSearchDone(Intent intent) {
		mainView.dismissProgress(3);
		mainView.dismissProgress(4);
		searchJob = null;
		rangeStart = intent.getIntExtra("SearchStartIndex", rangeStart);
		rangeEnd = intent.getIntExtra("SearchEndIndex", rangeEnd - 1) + 1;
		totalCount = intent.getIntExtra("SearchTotalCount", 0);
		resultsText.setText(context.getString(R.string.search_results_range,
				Math.min(rangeStart + 1, totalCount), Math.min(rangeEnd, totalCount), totalCount));
		moreButton.setEnabled(rangeEnd < totalCount);
		resultsList.setVisibility(View.VISIBLE);
		mainView.listView.setCurrentFolder(mainView.getInboxId());
		mainView.listView.setReloadMode(false);
		mainView.listView.requestRefresh(0L, false, "onSearchDone", true);
	}

	void onSearchFailed(Intent intent) {
		mainView.dismissProgress(3);
		searchJob = null;
		if (mainView.cancelRequested) {
			mainView.cancelRequested = false;
			mainView.dismissProgress(4);
		} else {
			mainView.showSearchFailure(intent.getIntExtra("StatusCode", -1));
		}
	}

	/** Shows which scope is chosen; a new scope makes a new search. */
	void refreshScope() {
		currentScopeButton.setSelected(scope == 0);
		subfolderScopeButton.setSelected(scope == 1);
		setSearchChanged(true);
	}

	void setSearchChanged(boolean changed) {
		searchChanged = changed;
		if (changed) {
			lastSearchId = -1;
		}
	}

	void updateDateButtons() {
		DateFormat format = ErrorMessages.getDateFormat(context);
		updatingDates = true;
		startDateButton.setText(format.format(startDate));
		endDateButton.setText(format.format(endDate));
		startDateListener.setDate(startDate);
		endDateListener.setDate(endDate);
		updatingDates = false;
	}

	void clearResults() {
		resultsList.setVisibility(View.GONE);
	}
}
