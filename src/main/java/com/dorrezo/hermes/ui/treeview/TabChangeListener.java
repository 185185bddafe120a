/*
 * Saves which folder tab is active, 0 for the tree tab and 1 for favorites; any other tag saves
 * nothing.
 */
package com.dorrezo.hermes.ui.treeview;

import android.widget.TabHost;

class TabChangeListener implements TabHost.OnTabChangeListener {
	TabChangeListener(MoveTabFolderActivity activity, TabHost host) {
		this.activity = activity;
		this.host = host;
	}

	@Override
	public void onTabChanged(String tabId) {
		if (host.getCurrentTabTag().equals("tab_tree"))
			activity.saveTabIndex(0);
		else if (host.getCurrentTabTag().equals("tab_favorite"))
			activity.saveTabIndex(1);
	}
	
	
	final MoveTabFolderActivity activity;
	final TabHost host;
}
