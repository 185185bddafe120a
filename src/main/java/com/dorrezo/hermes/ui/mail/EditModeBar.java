/*
 * Controls the edit-mode button bar of MainView. On the first show the bar is inflated from a
 * ViewStub, and its five buttons get click listeners that each hold this bar; after that the bar
 * is shown or set to GONE. The mode field decides which action buttons appear, while
 * updateSelectionState and updateButtonLabels enable them and add the selected count to their
 * labels. show must run before those two methods because they use the button fields it fills, and
 * editing records whether the bar is currently shown.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;

import com.dorrezo.hermes.R;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

class EditModeBar {
	int mode;
	
	View selectAllButton;
	View unselectAllButton;
	View deleteButton;
	View moveButton;
	View readMarkButton; 
	View stubView;
	
	final List selectedItems;
	boolean hasSelection;
	boolean editing;

	final MainView view;
	
	public EditModeBar(MainView view, MainView mainView) {
		this.view = view;
		
		selectAllButton = null;
		unselectAllButton = null;
		deleteButton = null;
		moveButton = null;
		readMarkButton = null;
		stubView = null;
		
		selectedItems = new ArrayList();
		hasSelection = false;
		editing = false;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public void show() {
		setBarVisibility(View.VISIBLE);
		
		// Button references are looked up once, after setBarVisibility has inflated the bar, and
		// later calls reuse them.
		if (selectAllButton == null) {
			View container = view.findViewById(R.id.edit_mode_button_bar);
			
			selectAllButton = (Button)container.findViewById(R.id.select_all);
			unselectAllButton = (Button)container.findViewById(R.id.unselect_all);
			deleteButton = (Button)container.findViewById(R.id.delete);
			moveButton = (Button)container.findViewById(R.id.move);
			readMarkButton = (Button)container.findViewById(R.id.read_mark);
		}
		
		int count = selectedItems != null ? selectedItems.size() : 0;
						
		updateButtonLabels( count );
		
		editing = true;
	}

	public void hide() {
		setBarVisibility(View.GONE);
		
		editing = false;
	}
	
	/**
	 * For VISIBLE, a missing bar means the stub has not been inflated yet, so it is inflated and
	 * its listeners are bound once; an existing bar only has its button states refreshed. For GONE
	 * nothing is inflated, so hiding before any show has no effect.
	 */
	private void setBarVisibility(int visibility) {
		View bar = view.findViewById(R.id.edit_mode_button_bar);
		
		if (visibility == View.VISIBLE) {
			if (bar == null) {
				ViewStub stub = (ViewStub)view.findViewById(R.id.edit_mode_button_container_stub);
				bar = stub.inflate();
				if (bar != null)
					bindButtons(bar);
			} else {
				updateButtonStates(bar);
			}
		}
		
		if (bar != null) {
			bar.setVisibility(visibility);
		}
	}
	
	private void updateButtonStates(View bar) {
		Button delete = (Button)bar.findViewById(R.id.delete);
		Button selectAll = (Button)bar.findViewById(R.id.select_all);
		Button unselectAll = (Button)bar.findViewById(R.id.unselect_all);
		Button move = (Button)bar.findViewById(R.id.move);
		Button readMark = (Button)bar.findViewById(R.id.read_mark);
		
		// Mode -1 hides move only for folder kinds 3, 5 and 6 and leaves delete and mark read
		// untouched; modes 0, 1 and 2 leave exactly one of delete, move or mark read visible; any
		// other mode changes no visibility.
		if (mode == -1) {
				switch (view.currentFolderKind) {
					case 3:
					case 5:
					case 6:
						move.setVisibility(View.GONE);
						break;
					default:
						move.setVisibility(View.VISIBLE);
						break;
				}
		} else if (mode == 0) {
				delete.setVisibility(View.VISIBLE);
				move.setVisibility(View.GONE);
				readMark.setVisibility(View.GONE);
		} else if (mode == 1) {
				delete.setVisibility(View.GONE);
				move.setVisibility(View.VISIBLE);
				readMark.setVisibility(View.GONE);
		} else if (mode == 2) {
				delete.setVisibility(View.GONE);
				move.setVisibility(View.GONE);
				readMark.setVisibility(View.VISIBLE);
		}
		
		// Reads MainView's selection, not this bar's own fields; when hasSelection is false but
		// selected items remain, enablement and the select buttons stay as they were.
		if (view.selection.hasSelection) {
			delete.setEnabled(true); 
			move.setEnabled(true); 
			readMark.setEnabled(true);
			
			selectAll.setVisibility(View.GONE);
			unselectAll.setVisibility(View.VISIBLE);
		} else if (view.selection.selectedItems.size() <= 0) {
			delete.setEnabled(false); 
			move.setEnabled(false); 
			readMark.setEnabled(false);
			selectAll.setVisibility(View.VISIBLE);
			unselectAll.setVisibility(View.GONE);
		}
	}
	
	private void bindButtons(View bar) {
		Button delete = (Button)bar.findViewById(R.id.delete);
		Button selectAll = (Button)bar.findViewById(R.id.select_all);
		Button unselectAll = (Button)bar.findViewById(R.id.unselect_all);
		Button move = (Button)bar.findViewById(R.id.move);
		Button readMark = (Button)bar.findViewById(R.id.read_mark);
			
		updateButtonStates(bar);
		
		selectAll.setOnClickListener( new EditModeSelectAllListener(this));

		unselectAll.setOnClickListener( new EditModeUnselectAllListener(this));
		
		move.setOnClickListener( new EditModeMoveListener(this));
		
		delete.setOnClickListener( new EditModeDeleteListener(this));
		
		readMark.setOnClickListener( new EditModeReadMarkListener(this));
	}
	
	/**
	 * Precondition, asserted: the list has rows and the bar is editing. E.g. 3 of 3 rows selected
	 * hides select-all and shows unselect-all; 0 of 3 also disables delete, move and mark read.
	 */
	final void updateSelectionState(int count) {
		int total = view.listView.getCount();
		
		Assert.assertTrue(total > 0);
		Assert.assertTrue(editing);

		selectAllButton.setVisibility(count == total ? View.GONE : View.VISIBLE);
		unselectAllButton.setVisibility(count == total ? View.VISIBLE : View.GONE);
		
		deleteButton.setEnabled(count > 0);
		moveButton.setEnabled(count > 0);
		readMarkButton.setEnabled(count > 0);
		
		updateButtonLabels(count);
	}
	
	/**
	 * E.g. count 4 appends " (4)" to the delete, move and mark-read labels; count 0 restores the
	 * bare strings.
	 */
	public void updateButtonLabels(int count) {
		Resources resources = view.getResources();
		
		if (count != 0) {
			String c = " (" + count + ")";
			
			((Button)deleteButton).setText(resources.getString(R.string.menu_delete) + c);
			((Button)moveButton).setText(resources.getString(R.string.menu_move) + c);
			((Button)readMarkButton).setText(resources.getString(R.string.menu_mark_read) + c);
		} else {
			((Button)deleteButton).setText(resources.getString(R.string.menu_delete));
			((Button)moveButton).setText(resources.getString(R.string.menu_move));
			((Button)readMarkButton).setText(resources.getString(R.string.menu_mark_read));
		}
	}
		
}
