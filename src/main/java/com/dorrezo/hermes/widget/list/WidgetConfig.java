/*
 * Per-renderer settings that bindButtons applies: side-button target types, the three tab icons
 * and the content-area launch target.
 */
package com.dorrezo.hermes.widget.list;

class WidgetConfig {

	int leftType;
	int centerType;
	int rightType;
	
	int leftIconRes;
	int centerIconRes;
	int rightIconRes;

	Class contentActivity;
	String contentAction;
	String contentCategory;
	long folderRowId;
	
	final BaseWidgetRenderer owner;
	WidgetConfig(BaseWidgetRenderer owner)
	{
		this.owner = owner;
	}
}
