/*
 * Checked exception raised when no activated account is available, with a fixed message.
 */
package com.dorrezo.hermes.engine;

public class AccountNotFoundException extends Exception {

	public AccountNotFoundException() {
		super("Activated account not found.");
	}
}
