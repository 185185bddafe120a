/*
 * Shows the move-to-folder choice as two tabs, a folder tree and a favorites list. Each tab is
 * started as its own activity with this intent's filter, source folder id and shared bundle. The
 * last chosen tab is restored from default shared preferences, and TabChangeListener saves each
 * new choice.
 */
package com.dorrezo.hermes.ui.treeview;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.TabHost;

import com.dorrezo.hermes.R;

public class MoveTabFolderActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before any content is set, so this comes directly
		// after super.onCreate.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(R.string.move_to_folder);

		String filter_clause = getIntent()
				.getStringExtra("FILTER_CLAUSE");
		// A missing source folder id is forwarded as -1 to both tabs.
		long excluded_folder = getIntent().getLongExtra(
				"FolderRowId", -1L);

		Intent tree_intent = new Intent(this, MoveMailFolderTreeView.class);
		tree_intent.putExtra("FILTER_CLAUSE", filter_clause);
		tree_intent.putExtra("FolderRowId", excluded_folder);
		tree_intent.putExtra("KEY_SHARED_DATA", getIntent().getBundleExtra("KEY_SHARED_DATA"));

		Intent fav_intent = new Intent(this, MoveMailFolderFavoriteView.class);
		fav_intent.putExtra("FILTER_CLAUSE", filter_clause);
		fav_intent.putExtra("FolderRowId", excluded_folder);
		fav_intent.putExtra("KEY_SHARED_DATA", getIntent().getBundleExtra("KEY_SHARED_DATA"));

		final TabHost tabHost = getTabHost();

		// Tabs are added in this order, so index 0 is the tree and 1 is favorites, which matches
		// the indices TabChangeListener saves.
		tabHost.addTab(tabHost
				.newTabSpec("tab_tree")
				.setIndicator(getString(R.string.folder_tab_tree),
						getResources().getDrawable(R.drawable.folder_tab_tree_selector))
				.setContent(tree_intent));
		tabHost.addTab(tabHost
				.newTabSpec("tab_favorite")
				.setIndicator(getString(R.string.folder_tab_favorite),
						getResources().getDrawable(R.drawable.folder_tab_favorite_selector))
				.setContent(fav_intent));
		tabHost.setCurrentTab(getSavedTabIndex());
		// The listener is attached after the saved tab is restored, so restoring does not write
		// the preference again.
		tabHost.setOnTabChangedListener(new TabChangeListener(this, tabHost));
	}

	private int getSavedTabIndex() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The saved index defaults to 0, the tree tab, when nothing has been stored.
		return pref.getInt("folder_tab_idx", 0);

	}

	final void saveTabIndex(int index) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("folder_tab_idx", index);
		editor.commit();
	}
}
