/*
 * Requests a license key from the license server and extracts it from a plain-text reply made of
 * key=value lines. createRequest derives the host and SSL flag from the license server address and
 * can add the proxy flag. handleResponse scans the body for a license-key entry and stores its
 * value for getLicenseKey. It returns 1 when the entry is found and 2 otherwise.
 */
package com.dorrezo.hermes.engine;

import android.content.Context;

import com.dorrezo.hermes.engine.command.AbstractRequest;
import com.dorrezo.hermes.engine.eas.command.LicenseCommand;
import com.dorrezo.hermes.engine.protocol.http.request.ActivateRequest;
import com.dorrezo.hermes.engine.response.ActivateResponse;
import com.dorrezo.hermes.engine.protocol.http.request.ActiveSyncRequest;
import com.dorrezo.hermes.engine.response.HermesResponse;

import java.util.Properties;

import junit.framework.Assert;

public final class LicenseKeyRequest extends RetryingRequestTask  {

	private static final String	logTag			= LicenseKeyRequest.class.getSimpleName();
	
	
	
    /**
     * Stays null until a handled response contains a license-key line.
     */
    String licenseKey = null;
	
	
	
    
	LicenseKeyRequest(Context context) {
		
		super(context);
	}
	
	public String getLicenseKey()
	{
		return this.licenseKey;
	}
	
	
	@Override
	protected AbstractRequest createRequest(boolean useProxy) {
		
		Properties properties = new Properties();
		properties.setProperty("Host", LicenseCommand.getServer().replaceFirst("^https?://", ""));
		properties.setProperty("UseSSL", LicenseCommand.getServer().startsWith("https:") ? "T" : "F");
		properties.setProperty("MS-ASProtocolVersion", "12.1");
		
		if(useProxy)
		   properties.setProperty("UseProxy", "T");

		return new LicenseCommand(super.context, properties);
	}
	
	@Override
	protected int handleResponse(ActiveSyncRequest req, HermesResponse res) {
		
		
		ActivateRequest  request = (ActivateRequest)req;
		ActivateResponse response = (ActivateResponse)res;

		Assert.assertNotNull(request);
		Assert.assertNotNull(response);

		int status = 1;
		
		// An empty body still splits into one empty line, which has no '=' and so yields status 2.
		String[] lines = response.getBody().split("\n");
		
		if (lines != null && lines.length > 0)
		{
			for(int i = 0; i < lines.length; i++)
			{
				// The limit of 2 keeps any later equals signs in the value, so license-key=ab=cd
				// yields ab=cd.
				String[] els = lines[i].split("=", 2);
				
				if(els != null && els.length > 1 && els[0].equals("license-key"))
				{
					licenseKey = els[1];
					// Status 1 replaces any 2 set by earlier non-matching lines, and the first
					// match wins.
					status=1;
					break;
				}
				else
				{
					status=2;
				}
			}
		}
		else
		{
			status=2;
		}
		return status;
	}
		
}
