package com.dorrezo.hermes.ui.treeview;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.TabHost;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.common.LockTabActivity;

/**
 * Tab host of the change folder screen, as a folder tree tab and a favorites tab; a click in
 * either opens that mail folder. Shares the last used tab with MoveTabFolderActivity.
 */
public class ChangeTabFolderActivity extends LockTabActivity implements TabHost.OnTabChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(R.string.menu_change_folder);

		String filter_clause = getIntent().getStringExtra("FILTER_CLAUSE");
		long current_folder = getIntent().getLongExtra("FolderRowId", -1L);

		Intent tree_intent = new Intent(this, ChangeFolderTreeView.class);
		tree_intent.putExtra("FILTER_CLAUSE", filter_clause);
		tree_intent.putExtra("FolderRowId", current_folder);

		Intent fav_intent = new Intent(this, ChangeFolderFavoriteView.class);
		fav_intent.putExtra("FILTER_CLAUSE", filter_clause);
		fav_intent.putExtra("FolderRowId", current_folder);

		final TabHost tabHost = getTabHost();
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
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		tabHost.setCurrentTab(pref.getInt("folder_tab_idx", 0));
		tabHost.setOnTabChangedListener(this);
	}

	@Override
	public void onTabChanged(String tabId) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putInt("folder_tab_idx", "tab_favorite".equals(tabId) ? 1 : 0);
		editor.commit();
	}
}
