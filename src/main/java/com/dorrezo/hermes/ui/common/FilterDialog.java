/*
 * Shows a dialog for choosing a list filter: a spinner of options and a checkable list of
 * categories read from a content provider. The constructor loads the options for the filter type
 * and then builds the views. A category row starts checked when its id appears in the
 * comma-separated id string passed in. Taps toggle choices, and spinner picks update
 * selectedOption, through separate listeners. Select joins the checked ids back into a string and
 * reports it with the option, Cancel reports a cancel, and either button then dismisses the
 * dialog.
 */
package com.dorrezo.hermes.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.util.CategoryInfo;
import com.dorrezo.hermes.util.ProviderUtils;

import java.util.ArrayList;

public class FilterDialog extends Dialog implements View.OnClickListener {

	private static final String[] CATEGORY_PROJECTION = new String[] {
		"_id",
		"category_name",
		"category_color" };	

	private Context context;
	private FilterDialogListener listener;
	private LinearLayout showLayout;
	private LinearLayout listLayout;
	private Spinner spinner;
	private ListView listView;
	private TextView emptyView;
	private Button selectButton;
	private Button cancelButton;

	private int filterType;
	private String selectedIds;
	private String[] filterOptions;

	/**
	 * Package-private so the click and selection listeners can toggle choices, refresh the adapter
	 * and set the chosen option directly.
	 */
	ArrayList categories;
	FilterAdapter categoryAdapter;
	int selectedOption;

	public FilterDialog(Context context, int filterType, String selectedIds, int selectedOption) {
		super(context);
		setTitle(R.string.filter);
		setContentView(R.layout.filter_select_dialog);

		this.context = context;
		this.filterType = filterType;
		this.selectedIds = selectedIds;
		this.selectedOption = selectedOption;

		// Options must be loaded before setupViews, which uses them to decide whether to show the
		// spinner section.
		loadFilterOptions();
		setupViews();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(selectButton)) {
			// Rebuilt from the current check states; this is null when nothing is checked.
			selectedIds = buildSelectedIds();
			saveFilter();
			
			if (listener != null) {
				listener.onFilterSelect(selectedOption, selectedIds);
			}
		}
		else if (v.equals(cancelButton) && listener != null) {
			listener.onFilterCancel();
		}

		dismiss();
	}
	
	public void setListener(FilterDialogListener listener) {
		this.listener = listener;
	}

	private void setupViews() {
		showLayout = (LinearLayout)findViewById(R.id.category_show_layout);
		listLayout = (LinearLayout)findViewById(R.id.category_list_layout);

		spinner = (Spinner)findViewById(R.id.category_spinner);
		listView = (ListView)findViewById(R.id.category_list);
		emptyView = (TextView)findViewById(R.id.category_list_empty);

		selectButton = (Button)findViewById(R.id.select);
		cancelButton = (Button)findViewById(R.id.cancel);
		selectButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// category list
		if (filterType == 0) {
			// For type 0 the category list is hidden when the provider version is not supported.
			// Every other type always loads the list.
			if (!ProviderUtils.isSupportedVersion(context)) {
				listLayout.setVisibility(View.GONE);
			}
			else {
				loadCategories();
				categoryAdapter = new FilterAdapter(this, context, R.layout.filter_select_dialog_list_item, categories);
				listView.setAdapter(categoryAdapter);
				listView.setOnItemClickListener(new CategoryItemClickListener(this));
				
				// When no categories are loaded, the empty-state text is shown in place of the
				// list.
				if (categoryAdapter.getCount() > 0) {
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}
				else {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		}
		else {
			loadCategories();
			categoryAdapter = new FilterAdapter(this, context, R.layout.filter_select_dialog_list_item, categories);
			listView.setAdapter(categoryAdapter);
			listView.setOnItemClickListener(new CategoryItemClickListener(this));
			
			if (categoryAdapter.getCount() > 0) {
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
			else {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}
		
		// filter options
		if (filterOptions != null && filterOptions.length > 0) {
			// The spinner section appears only for types that have options; types 1, 2 and 4 get
			// none. selectedOption must be a valid index into these options.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, filterOptions);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setSelection(selectedOption);
			spinner.setOnItemSelectedListener(new FilterSelectionListener(this));
			showLayout.setVisibility(View.VISIBLE);
		}
		else {
			showLayout.setVisibility(View.GONE);
		}
	}

	private void loadCategories() {
		// The list is cleared only when the query returns at least one row. A null cursor or an
		// empty result leaves the earlier contents in place.
		if (categories == null) {
			categories = new ArrayList();
		}

		Cursor cursor = context.getContentResolver().query(CategoryInfo.categoryInfoUri, CATEGORY_PROJECTION, null, null, null);
		
		if (cursor != null) {
			// The finally block closes the cursor even if a column lookup throws.
			try {
				if (cursor.moveToFirst()) {
					categories.clear();
		
					do {
						CategoryChoice choice = new CategoryChoice(this);
						choice.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
						choice.name = cursor.getString(cursor.getColumnIndexOrThrow("category_name"));
						choice.checked = isCategoryChecked(choice.id);
						categories.add(choice);
					} while (cursor.moveToNext());
				}
			}
			finally {
				cursor.close();
			}
		}
	}

	private boolean isCategoryChecked(long id) {
		String[] ids;

		// Ids of zero or below never count as checked, and neither does any id when the selection
		// string is empty. Example: with "3,7", id 7 matches. An entry that is not numeric makes
		// parseLong throw.
		if (id <= 0 || TextUtils.isEmpty(selectedIds)) {
			return false;
		}

		ids = selectedIds.split(",");

		for (int i = 0; i < ids.length; i++) {
			if (id == Long.parseLong(ids[i])) {
				return true;
			}
		}

		return false;
	}

	private String buildSelectedIds() {
		CategoryChoice choice;
		StringBuilder builder;

		// Returns the checked ids in list order, joined by commas. Example: choices 3 (checked), 5
		// and 7 (checked) give "3,7". No checked choices give null.
		if (categories == null) {
			return null;
		}

		builder = new StringBuilder();

		for (int i = 0; i < categories.size(); i++) {
			choice = (CategoryChoice) categories.get(i);
			if (choice.checked) {
				if (builder.length() > 0) {
					builder.append(",");
				}
				builder.append(choice.id);
			}
		}

		return (builder.length() > 0) ? builder.toString() : null;
	}

	private void loadFilterOptions() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// Type 0 gets three labels, type 5 gets two, type 3 reads a string array, and types 1, 2
		// and 4 get none. An unknown type also clears the ids that were passed in.
		switch (filterType) {
			case 0: {
				filterOptions = new String[] { context.getString(R.string.all_item), context.getString(R.string.unread), context.getString(R.string.message_view_attachments) };
				break;
			}
			case 3: {
				filterOptions = context.getResources().getStringArray(R.array.task_filters);
				break;
			}
			case 1:
			case 2:
			case 4: {
				break;
			}
			case 5: {
				filterOptions = new String[] { context.getString(R.string.all_item), context.getString(R.string.unread) };
				break;
			}
			default: {
				selectedIds = null;
				break;
			}
		}
	}

	private void saveFilter() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

		switch (filterType) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5: {
				editor.commit();
				break;
			}
			default: {
				selectedIds = null;
				break;
			}
		}
	}

	public static void prepare(Context context) {
	}
}
