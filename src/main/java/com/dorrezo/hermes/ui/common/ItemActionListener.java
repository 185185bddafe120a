/*
 * Receives primary (tap) and secondary (long press) actions on an address item.
 */
package com.dorrezo.hermes.ui.common;

public interface ItemActionListener {

	void onItemPrimaryAction(int id, String name, String address);
	void onItemSecondaryAction(int id, String name, String address);
}
