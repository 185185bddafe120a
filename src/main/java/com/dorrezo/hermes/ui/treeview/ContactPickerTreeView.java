package com.dorrezo.hermes.ui.treeview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.util.AddressUtils;

import java.util.ArrayList;

/**
 * Picks recipients among the synced Exchange contacts. Checking a contact checks all its
 * addresses; OK returns the checked addresses as "email_addr" ("Name <address>" each).
 */
public class ContactPickerTreeView extends ContactPickerTreeUI implements View.OnClickListener {

	FolderListView contactListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_picker_tree);

		contactListView = (FolderListView) findViewById(android.R.id.list);
		contactListView.hideFolderIcon = true;
		loadContacts();
		contactListView.initialize(this, nodes, "com.dorrezo.hermes", R.layout.contact_picker_tree_item,
				R.layout.contact_picker_tree_sub_item);
		contactListView.setItemClickListener(new ContactPickerClickListener(this));
		contactListView.setItemViewBinder(new ContactPickerViewBinder(this));
		contactListView.setEmptyView(findViewById(android.R.id.empty));

		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	/**
	 * A contact passes its new state to all its addresses.
	 */
	void toggleContact(int position) {
		TreeNode node = contactListView.getNode(position);
		boolean checked = !contactListView.isChecked(position);
		contactListView.setChecked(position, checked);
		for (BaseTreeNode child : node.children) {
			((TreeNode) child).checked = checked;
		}
		contactListView.refresh();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ok) {
			ArrayList<String> picked = new ArrayList<String>();
			for (Object o : nodes) {
				if (o instanceof ContactDetailNode && ((ContactDetailNode) o).checked) {
					ContactDetailNode detail = (ContactDetailNode) o;
					String name = TextUtils.isEmpty(detail.name) ? detail.address : detail.name;
					picked.add(AddressUtils.formatAddress(name, detail.address));
				}
			}
			setResult(RESULT_OK, new Intent().putStringArrayListExtra("email_addr", picked));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
