/*
 * Data set observer that holds its list; onChanged only defers to DataSetObserver's default
 * behaviour.
 */
package com.dorrezo.hermes.dashboard.listview;

import android.database.DataSetObserver;

class ListDataObserver extends DataSetObserver {
	
	final DashBoardList list;
	ListDataObserver(DashBoardList list) {
		this.list = list;
	}

	@Override
	public void onChanged() {

		super.onChanged();

	}
}
