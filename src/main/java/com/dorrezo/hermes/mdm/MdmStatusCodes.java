/*
 * Holds the two status values; STATUS_DISABLED is the default for the pushed-status columns.
 */
package com.dorrezo.hermes.mdm;

public class MdmStatusCodes
{
	public static int STATUS_DISABLED = 0;
	public static int STATUS_ENABLED = 1;
}
