/*
 * Hook the adapter calls after its own binding to fill extra row fields.
 */
package com.dorrezo.hermes.ui.treeview;

import android.view.View;
import android.view.ViewGroup;

public interface ItemViewBinder {
	
	void bindView(int position, View layout, ViewGroup parent);
}
