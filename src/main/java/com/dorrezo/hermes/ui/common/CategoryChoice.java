package com.dorrezo.hermes.ui.common;

/**
 * A category row in the filter dialog; checked marks it as part of the filter.
 */
public class CategoryChoice {

	public long id;
	public String name;
	public boolean checked;
	final FilterDialog owner;

	public CategoryChoice(FilterDialog dialog) {
		owner = dialog;
	}
}
