/*
 * Reports the fixed MDM API version number, currently 7.
 */
package com.dorrezo.hermes.mdm;

public final class MdmApiVersion
{
	private final static int currentApiVersion = 7;
	
	public static int getApiVersion()
	{
		return currentApiVersion;
	}
}
