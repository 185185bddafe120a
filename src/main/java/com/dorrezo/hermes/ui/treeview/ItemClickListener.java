/*
 * Callback that receives the position of a tapped row.
 */
package com.dorrezo.hermes.ui.treeview;

public interface ItemClickListener {

	void onItemClick (int position);
}
