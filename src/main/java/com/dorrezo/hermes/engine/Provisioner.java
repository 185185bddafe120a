/*
 * Runs the ActiveSync provisioning exchange for the current account and maps its outcome to an
 * integer code. provision() loads the account store and clears the stored policy key. It then
 * sends a Provision request for the WAP provisioning policy type, retrying once with proxy
 * properties if the first attempt throws. A no-policy reply is accepted as it is. Otherwise the
 * returned policy settings go into the account store, and the policy key is handed to a
 * ProvisionJob. Failures are logged and returned as codes, and setForceRefresh only has effect
 * when called before provision(), which reads the flag.
 */
package com.dorrezo.hermes.engine;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.dorrezo.hermes.engine.protocol.AuthException;
import com.dorrezo.hermes.engine.protocol.ProvisionException;
import com.dorrezo.hermes.engine.eas.ServiceException;
import com.dorrezo.hermes.engine.command.ProvisionCommand;
import com.dorrezo.hermes.engine.eas.policy.EASProvisionDoc;
import com.dorrezo.hermes.engine.eas.model.provision.Policies;
import com.dorrezo.hermes.engine.eas.model.provision.Policy;
import com.dorrezo.hermes.engine.eas.model.provision.PolicyData;
import com.dorrezo.hermes.engine.eas.model.provision.PolicyKey;
import com.dorrezo.hermes.engine.eas.model.provision.PolicyStatus;
import com.dorrezo.hermes.engine.eas.policy.PolicyType;
import com.dorrezo.hermes.engine.eas.model.provision.Provision;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.response.ProvisionResponse;
import com.dorrezo.hermes.engine.provision.ProvisionManager;
import com.dorrezo.hermes.util.EventLog;
import com.dorrezo.hermes.util.FolderKinds;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import junit.framework.Assert;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;

public final class Provisioner
{

	private final Context context;
	/**
	 * When set, this flag is passed to ProvisionManager and suppresses the provisioning
	 * notification when the policy is not set.
	 */
	private boolean forceRefresh;
	
	private static final String logTag = Provisioner.class.getSimpleName();

	public Provisioner(Context ctx)
	{
		context = ctx;
		forceRefresh = false;
	}

	public void setForceRefresh()
	{
		forceRefresh = true;
	}

	/**
	 * Copies each non-null field of the returned provisioning document into the account store. It
	 * returns true whenever a document is present, even if no field was set. Numeric fields go
	 * through Integer.parseInt, so a non-numeric value throws NumberFormatException out of this
	 * method.
	 */
	private boolean applyPolicySettings(AccountProvider aStore, PolicyData policyData)
	{
		boolean processed = false;

		if (policyData != null && policyData.provisionDoc != null)
		{
			EASProvisionDoc ped = policyData.provisionDoc;

			if (ped.attachmentsEnabled != null)
			{
				aStore.updateBoolean("attachments_enabled", ped.attachmentsEnabled.booleanValue());
			}

			if (ped.maxAttachmentSize != null)
			{
				aStore.updateInt("max_attachment_size", Integer.parseInt(ped.maxAttachmentSize.stringValue()));
			}

			if (ped.requireManualSyncWhenRoaming != null)
			{
				aStore.updateBoolean("require_manual_sync_when_roaming", ped.requireManualSyncWhenRoaming.booleanValue());
			}

			if (ped.maxCalendarAgeFilter != null)
			{
				aStore.updateInt("max_calendar_age_filter", Integer.parseInt(ped.maxCalendarAgeFilter.stringValue()));
			}

			if (ped.maxEmailAgeFilter != null)
			{
				int mafV = Integer.parseInt(ped.maxEmailAgeFilter.stringValue());

				aStore.updateInt("max_email_age_filter", mafV);

				// A failure while adjusting the sync interval is only printed, so the remaining
				// policy fields are still stored.
				try
				{
					//adjust SyncInterval
					final ContentValues folderKind = FolderKinds.queryActiveFolderKind(context.getContentResolver(), new String[] {"filter"}, 2);
					final int intFKind = folderKind.getAsInteger("filter");

					HermesUtils.adjustSyncInterval(context, intFKind, mafV);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			if (ped.allowHTMLEmail != null)
			{
				aStore.updateBoolean("allow_html_email", ped.allowHTMLEmail.booleanValue());
			}

			if (ped.maxEmailBodyTruncationSize != null)
			{
				int mebv = Integer.parseInt(ped.maxEmailBodyTruncationSize.stringValue());

				// Positive values are multiplied by 1024, so 50 becomes 51200, while zero or a
				// negative value is stored unchanged.
				if (mebv > 0)
				{
					mebv *= 1024;
				}

				aStore.updateInt("max_email_body_truncation_size", mebv);

				try
				{
					final int truncSize = FolderKinds.getTruncation(context, 2);
					HermesUtils.adjustSizeLimit(context, truncSize, mebv);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			if (ped.maxEmailHTMLBodyTruncationSize != null)
			{
				// This size is multiplied by 1024 unconditionally, so -1 becomes -1024.
				aStore.updateInt("max_email_html_body_truncation_size", Integer.parseInt(ped.maxEmailHTMLBodyTruncationSize.stringValue()) * 1024);
			}

			processed = true;
		}

		return processed;
	}

	

	/**
	 * Returns -102 when no activated account exists and 1 for a no-policy reply. It returns -17
	 * when ProvisionManager reports the policy as not set, and the ProvisionJob result on the
	 * normal path. An HTTP error returns its status code, and other failures return a negative
	 * code per exception kind.
	 */
	int provision()
	{
		AccountProvider aStore;

		int errorCode = 1;
		
		try
		{
			aStore = AccountProvider.getInstance(context);
		}
		catch (AccountNotFoundException nAcc)
		{
			EventLog.logError(context, logTag, nAcc.toString());
			
			errorCode = -102;
			
			return errorCode;
		}

		try
		{
			try
			{
				Policy	   defPol = new Policy(null, PolicyType.wapProvisioning, null);

				Policies   plst = new Policies( new Policy[] { defPol });

				Provision       provisionRequest = new Provision(plst, null);

				// The policy key is cleared before the properties are built, so the first
				// Provision request is sent without one.
				aStore.updateString("policy_key", null);

				ProvisionCommand	di       = new ProvisionCommand(context, aStore.buildProperties(false), provisionRequest);

				ProvisionResponse queryRes = null;

				try
				{
					queryRes = (ProvisionResponse)di.executeWithDefaults();
				}
				catch(HttpResponseException e)
				{
					// A 451 with a non-empty detail string saves that detail as the new host
					// before the retry, so the proxied attempt uses it.
					if(e.getStatusCode() == 451 && (e instanceof ErrorDetailException))
					{
						String redir = ((ErrorDetailException)e).getDetail();

						if(!TextUtils.isEmpty(redir))
						{
							aStore.updateString("host", redir);
						}
					}

					// Retry with the proxy settings.
					di = new ProvisionCommand(context, aStore.buildProperties(true), provisionRequest);
					// Exceptions from this retry are not caught here and reach the outer handlers
					// below.
					queryRes = (ProvisionResponse)di.executeWithDefaults();
				}
				catch(Exception e)
				{
					// Retry with the proxy settings.
					di = new ProvisionCommand(context, aStore.buildProperties(true), provisionRequest);
					
					queryRes = (ProvisionResponse)di.executeWithDefaults();
				}

				Assert.assertNotNull(queryRes);

				if (queryRes.getPolicy() == null)
				{
					throw new ServiceException("Empty Provision response.");
				}

				Policy[] lresp = queryRes.getPolicyItems();

				// Only the first policy item is examined. A missing item becomes a
				// ServiceException, which carries the policy status when one exists so that status
				// 177 can map to -107.
				if (lresp == null || lresp[0] == null)
				{
					if (queryRes.getPolicy().status != null)
					{
						throw new ServiceException("Null Provision policy.", queryRes.getPolicy().status.intValue());
					}
					else
					{
						throw new ServiceException("Null Provision policy.");
					}
				}
				else if (lresp[0].status != null && PolicyStatus.NO_POLICY.equals(lresp[0].status))
				{
					errorCode = 1;
				}
				else
				{					
					applyPolicySettings(aStore, lresp[0].data);

					boolean wbxml = queryRes.hasPolicy();
					
					boolean enc       = queryRes.isStorageEncrypted();
					int     sInterval = queryRes.getSyncIntervalSeconds();
					
					ProvisionManager pMan		= new ProvisionManager(context, this.forceRefresh);

					
					pMan.setStorageEncrypted(enc);
					pMan.setSyncInterval(sInterval);

					PolicyKey licBound = lresp[0].policyKey;

					String licKey = null;

					if(licBound != null)
					{
						licKey = licBound.stringValue();
					}

					// ProvisionManager applies device policies only when hasPolicy is false and
					// the reply asks for encrypted storage; otherwise the flow goes straight to
					// the ProvisionJob.
					if (!wbxml && enc)
					{
						
						boolean camera_enabled       = queryRes.isCameraAllowed();
						boolean password_enabled     = queryRes.isPasswordRequired();
						int     inactivity_timeout   = queryRes.getInactivityTimeout();
						int     wipe_threshold       = queryRes.getWipeThreshold();
						int     max_attachment_size  = queryRes.getMaxAttachmentSize();
						int     min_password_length  = queryRes.getMinPasswordLength();
						boolean device_wipe      = queryRes.isRemoteWipeAllowed();
						boolean client_certificate   = queryRes.isCertificateRequired();
						boolean password_recovery_enabled   = queryRes.isPasswordRecoveryEnabled();
						
						int      maxEmailAgeFilter = queryRes.getMaxEmailAgeDays();

						pMan.applyPolicy(
							camera_enabled,
							password_enabled,
							inactivity_timeout,
							wipe_threshold,
							max_attachment_size,
							min_password_length,
							device_wipe,
							client_certificate,
							password_recovery_enabled,
							maxEmailAgeFilter);

						boolean pPolicySet = pMan.isPolicySet();

						if (!pPolicySet)
						{
							// The policy key is stored as a temporary key, and returning -17 skips
							// the ProvisionJob.
							aStore.setTempPolicyKey(context, licKey);

							if(!forceRefresh)
							{
								HermesUtils.showProvisionNotification(context);
							}

							return -17;
						}
					}					

					ProvisionJob prJ = new ProvisionJob(context, licKey, wbxml);
					prJ.setClient(aStore);

					// The ProvisionJob receives the policy key and the hasPolicy flag, and its
					// result becomes the return value.
					errorCode = prJ.provision();
				}
			}
			catch (HttpResponseException e)
			{
				// HTTP errors return the status code itself, such as 401 or 451. The 451 host
				// update is repeated here because this path is reached when the proxied retry or a
				// later step throws.
				errorCode = e.getStatusCode();

				if (errorCode == 451 && (e instanceof ErrorDetailException))
				{
					String redir = ((ErrorDetailException)e).getDetail();

					if (!TextUtils.isEmpty(redir))
					{
						aStore.updateString("host", redir);
					}
				}
				
				EventLog.logError(context, logTag, e.toString());
			}
			catch (IllegalStateException e)
			{
				errorCode = 0;
				
				
				
				EventLog.logError(context, logTag, e.toString());
			}
			catch (SocketException e)
			{
				errorCode = -1;
				EventLog.logError(context, logTag, e.toString());
			}
			catch (SocketTimeoutException e)
			{
				errorCode = -2;
				EventLog.logError(context, logTag, e.toString());
			}
			catch (InterruptedIOException e)
			{
				// SocketTimeoutException is caught above its superclass InterruptedIOException,
				// and every network exception is caught above IOException. This order lets each
				// keep its own code instead of falling into -16.
				errorCode = -12;
				
				EventLog.logError(context, logTag, e.toString());
			}
			catch (UnknownHostException e)
			{
				errorCode = -3;				
				EventLog.logError(context, logTag, e.toString());
			}
			catch (SSLException e)
			{
				errorCode = -4;
				EventLog.logError(context, logTag, e.toString());
			}
			catch (AuthException ex)
			{
				errorCode = -5;
				
				EventLog.logError(context, logTag, ex.toString());
			}
			catch (ServiceException eEx)
			{
				// Service status 177 gets its own code, -107. Every other ServiceException,
				// including empty or null policy replies, maps to -6.
				if (eEx.getCode() == 177)
				{
					errorCode = -107;
				}
				else
				{
					errorCode = -6;
				}
				EventLog.logError(context, logTag, eEx.toString());
			}
			catch (ProvisionException ppEx)
			{
				errorCode = -8;
				
				EventLog.logError(context, logTag, ppEx.toString());
			}
			catch (MalformedURLException e)
			{
				errorCode = -13;
				EventLog.logError(context, logTag, e.toString());
			}
			catch (ProtocolException e)
			{
				errorCode = -14;
				EventLog.logError(context, logTag, e.toString());
			}
			catch (ClientProtocolException e)
			{
				// HttpResponseException is a ClientProtocolException, so its earlier catch must
				// stay above this one to keep returning the HTTP status.
				errorCode = -15;
				EventLog.logError(context, logTag, e.toString());
			}
			catch (IOException e)
			{
				errorCode = -16;
				EventLog.logError(context, logTag, e.toString());
			}
			catch (SyncException se)
			{
				// SyncException maps to -999; any other throwable leaves the method.
				errorCode = -999;
				EventLog.logError(context, logTag, se.toString());
			}
		}
		catch (Throwable t)
		{
			throw t;
		}

		return errorCode;
	}
}
