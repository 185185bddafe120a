/*
 * Declares no members; it has only a public no-argument constructor.
 */
package com.dorrezo.hermes.util;

public class EmptyContract {
	public EmptyContract() {}
}
