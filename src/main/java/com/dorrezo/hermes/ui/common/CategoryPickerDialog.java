package com.dorrezo.hermes.ui.common;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.ErrorMessages;
import com.dorrezo.hermes.util.CategoryInfo;
import com.dorrezo.hermes.util.EasCalendars;
import com.dorrezo.hermes.util.Messages;

import java.util.ArrayList;

/**
 * Assigns categories. Type 0 only reports the choice (a categories index such as "<3><7>"),
 * type 1 also stores it on the mail message itemId and type 2 on the calendar event itemId,
 * marking the row dirty for the next sync. A dialog that is not checkable only shows the
 * categories the item has.
 */
public class CategoryPickerDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

	private static final String[] CATEGORY_PROJECTION = new String[] {
		"_id",
		"category_name",
		"category_color" };

	private Context context;
	private int type;
	private long itemId;
	private String categoriesIndex;
	private SelectionCallback listener;
	private Button selectButton;
	private Button cancelButton;

	ArrayList items = new ArrayList();
	CategoryAdapter adapter;
	boolean checkable;

	public CategoryPickerDialog(Context context, int type, long itemId, String categoriesIndex, boolean checkable) {
		super(context);
		setTitle(R.string.label_categories);
		setContentView(R.layout.filter_select_dialog);

		this.context = context;
		this.type = type;
		this.itemId = itemId;
		this.categoriesIndex = categoriesIndex;
		this.checkable = checkable;

		if (type == 1 || type == 2) {
			this.categoriesIndex = loadItemCategories();
		}
		loadCategories();
		setupViews();
		setOnDismissListener(this);
	}

	public void setListener(SelectionCallback listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v.equals(selectButton)) {
			if (checkable) {
				categoriesIndex = buildCategoriesIndex();
				if (type == 1 || type == 2) {
					saveItemCategories();
				}
				if (listener != null) {
					listener.onSelect(categoriesIndex);
				}
			}
		} else if (v.equals(cancelButton) && listener != null) {
			listener.onCancel();
		}
		dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (listener != null) {
			listener.onDismiss();
		}
	}

	private void setupViews() {
		findViewById(R.id.category_show_layout).setVisibility(View.GONE);
		ListView listView = (ListView) findViewById(R.id.category_list);
		TextView emptyView = (TextView) findViewById(R.id.category_list_empty);
		selectButton = (Button) findViewById(R.id.select);
		cancelButton = (Button) findViewById(R.id.cancel);
		selectButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		adapter = new CategoryAdapter(this, context, R.layout.category_picker_list_item, items);
		listView.setAdapter(adapter);
		if (checkable) {
			listView.setOnItemClickListener(new FilterItemClickListener(this));
		} else {
			cancelButton.setVisibility(View.GONE);
		}
		if (items.isEmpty()) {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	private Uri getItemUri() {
		return ContentUris.withAppendedId(type == 1 ? Messages.messagesUri : EasCalendars.calendarsUri, itemId);
	}

	private String loadItemCategories() {
		String result = null;
		Cursor cursor = context.getContentResolver().query(getItemUri(), new String[] { "categories_index" }, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					result = cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * A not checkable dialog lists only the categories that are checked.
	 */
	private void loadCategories() {
		Cursor cursor = context.getContentResolver().query(CategoryInfo.categoryInfoUri, CATEGORY_PROJECTION, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					CategoryItem item = new CategoryItem(this);
					item.id = cursor.getLong(0);
					item.name = cursor.getString(1);
					item.color = cursor.getInt(2);
					item.checked = categoriesIndex != null && categoriesIndex.contains("<" + item.id + ">");
					if (checkable || item.checked) {
						items.add(item);
					}
				}
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * Checked ids in list order as "<3><7>", or null when nothing is checked.
	 */
	private String buildCategoriesIndex() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			CategoryItem item = (CategoryItem) items.get(i);
			if (item.checked) {
				builder.append('<').append(item.id).append('>');
			}
		}
		return builder.length() > 0 ? builder.toString() : null;
	}

	/**
	 * The provider turns the category names back into categories_index.
	 */
	private void saveItemCategories() {
		ContentValues values = new ContentValues();
		if (TextUtils.isEmpty(categoriesIndex)) {
			values.putNull("categories");
			values.putNull("categories_index");
		} else {
			values.put("categories", ErrorMessages.formatCategories(context, categoriesIndex, true));
			values.put("categories_index", categoriesIndex);
		}
		values.put("sync_dirty", 1);
		context.getContentResolver().update(getItemUri(), values, null, null);
	}
}
