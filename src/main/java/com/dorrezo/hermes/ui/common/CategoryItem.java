/*
 * One selectable category in the picker: its name, colour, checked flag and id, tied to its
 * dialog.
 */
package com.dorrezo.hermes.ui.common;

public class CategoryItem {

	public String name;
	public int color;
	public boolean checked;
	public long id;
	final CategoryPickerDialog owner;
	
	public CategoryItem(CategoryPickerDialog dialog) {
		owner = dialog;
	}
}
