/*
 * Mutable view state: a count, a size, a label, and checked, expanded, visible and multi-select
 * flags.
 */
package com.dorrezo.hermes.ui.mail;

class MailViewState {

	public int count;
	public long size;
	public boolean checked;
	public boolean expanded;
	public boolean visible;
	public String label;
	public boolean multiSelect;
	
}
