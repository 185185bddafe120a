/*
 * Resolves a list of recipient addresses against the server and collects a certificate result for
 * each recipient. The constructor wraps each address in a RecipientItem and decides whether
 * account credentials go into the request. createRequest turns that state into a ResolveCommand.
 * handleResponse parses the reply into RecipientCert entries and appends them to the list that
 * getResolved returns, so that list stays empty until a successful response has been handled.
 */
package com.dorrezo.hermes.engine;

import android.content.Context;

import com.dorrezo.hermes.engine.protocol.EngineException;
import com.dorrezo.hermes.engine.command.AbstractRequest;
import com.dorrezo.hermes.engine.protocol.command.ResolveCommand;
import com.dorrezo.hermes.engine.protocol.http.request.ActiveSyncRequest;
import com.dorrezo.hermes.engine.protocol.http.request.ResolveRecipientsRequest;
import com.dorrezo.hermes.engine.response.HermesResponse;
import com.dorrezo.hermes.engine.response.ResolveRecipientsResponse;
import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.IntElement;
import com.dorrezo.hermes.engine.protocol.element.StringElement;
import com.dorrezo.hermes.engine.protocol.wbxml.resolve.MaxRecipients;
import com.dorrezo.hermes.engine.protocol.wbxml.resolve.RawBody;
import com.dorrezo.hermes.engine.protocol.wbxml.resolve.RawMessage;
import com.dorrezo.hermes.engine.protocol.wbxml.resolve.RecipientItem;
import com.dorrezo.hermes.engine.protocol.wbxml.resolve.RecipientResult;
import com.dorrezo.hermes.engine.protocol.wbxml.resolve.ResolveMode;
import com.dorrezo.hermes.engine.protocol.wbxml.resolve.ResolveOptions;
import com.dorrezo.hermes.engine.protocol.wbxml.resolve.ResolveRecipients;
import com.dorrezo.hermes.engine.protocol.wbxml.resolve.ResolveStatus;
import com.dorrezo.hermes.engine.protocol.wbxml.resolve.StartOffset;
import com.dorrezo.hermes.util.EventLog;

import java.util.ArrayList;

import junit.framework.Assert;

public class ResolveRecipientJob extends RetryingRequestTask {
	/**
	 * Holds one RecipientItem per query address, in the caller's order, and becomes the recipient
	 * array of each request built.
	 */
	private ArrayList recipients = new ArrayList();
	private final ResolveMode resolveMode;
	private final int startIndex;
	private final int count;
	/**
	 * Accumulates one RecipientCert per recipient result that has a status; handleResponse only
	 * appends to it and nothing here clears it.
	 */
	private final ArrayList resolved;
	/**
	 * Account and credential are both null unless smart reply is enabled, and that decides whether
	 * createRequest attaches a RawBody.
	 */
	private final String account;
	private final String credential;

	/**
	 * Null-tolerant readers for response elements: a missing status gives 0, a missing string
	 * gives an empty string and a missing number gives 0.
	 */
	static int statusOf(CodedStatus status) {
		return status != null ? status.getCode() : 0;
	}

	static String textOf(StringElement text) {
		return text != null ? text.getValue() : "";
	}

	static int countOf(IntElement number) {
		return number != null ? Integer.valueOf(number.getValue()) : 0;
	}

	/**
	 * Returns the live list rather than a copy, so callers also see entries added by later
	 * responses.
	 */
	public ArrayList getResolved() {
		return resolved;
	}
	
	/**
	 * Every element of queryAddress must be a String or the cast throws ClassCastException; with
	 * three addresses, MaxRecipients becomes 3 and StartOffset 0.
	 */
	public ResolveRecipientJob(Context context, ArrayList queryAddress, String account, String credential) {
		super(context);
		for (int i = 0; i < queryAddress.size(); i++) {
			recipients.add(new RecipientItem((String)queryAddress.get(i)));
		}
		resolveMode = ResolveMode.DEFAULT;
		startIndex = 0;
		count = queryAddress.size();
		resolved = new ArrayList();
		// The credentials passed in are kept only when the smart reply option is on; otherwise
		// both fields stay null.
		SyncOptions syncOptions = new SyncOptions(context);
		if (! syncOptions.isSmartReplyEnabled()) {
			this.account = null;
			this.credential = null;
		} else {
			this.account = account;
			this.credential = credential;
		}
	}

	@Override
	protected AbstractRequest createRequest(boolean smartFolderSyncRequest) throws AccountNotFoundException {
		AbstractRequest resolveCommand;
		ResolveOptions resolveOptions;
		// If either value is null the options leave out the RawBody, so a credential without an
		// account is never sent.
		if (account == null || credential == null) {
			resolveOptions = new ResolveOptions(resolveMode, new MaxRecipients(count), new StartOffset(startIndex));
		} else {
			RawBody rawBody = RawBody.of(account, credential);
			resolveOptions = new ResolveOptions(resolveMode, new MaxRecipients(count), 
					new StartOffset(startIndex),
					rawBody, 
					null);
		}
		
		ResolveRecipients resolveRecipients = new ResolveRecipients((RecipientItem[]) 
				recipients.toArray(new RecipientItem[] {}), resolveOptions);
		
		// Connection properties come from the shared AccountProvider, built with the
		// smartFolderSyncRequest flag given to this method.
		final AccountProvider provider = AccountProvider.getInstance(context);
		resolveCommand = new ResolveCommand(context, provider.buildProperties(smartFolderSyncRequest), resolveRecipients);
		return resolveCommand;
	}

	/**
	 * Handle the ResolveRecipients response.
	 * 
	 * @param request
	 *          the ResolveRecipients request.
	 * @param response
	 *          the ResolveRecipients response.
	 */
	@Override
	protected int handleResponse(final ActiveSyncRequest request, final HermesResponse response) {
		// A wrong request or response type fails the cast with ClassCastException, and a null one
		// stops at the junit asserts with AssertionFailedError before any field is read.
		ResolveRecipientsRequest resolveRecipientsRequest = (ResolveRecipientsRequest)request;
		ResolveRecipientsResponse resolveRecipientsResponse = (ResolveRecipientsResponse)response;
		Assert.assertNotNull(resolveRecipientsRequest);
		Assert.assertNotNull(resolveRecipientsResponse);
		// A missing result or a missing top-level status aborts with EngineException instead of
		// returning a code.
		if (resolveRecipientsResponse.getResult() == null) {
			throw new EngineException("Empty Resolve response.");
		}
		ResolveStatus status = resolveRecipientsResponse.getRecipients();
		if (status == null) {
			throw new EngineException("Null Settings status.");
		}
		// Only an overall success fills resolved; any other status is logged and its code returned
		// without touching the list.
		if (status == ResolveStatus.SUCCESS) {
			// Fill in the resolved member lists with data from the reply.
			ResolveRecipients result = resolveRecipientsResponse.getResult();
			if (result.results != null) {
				for (RecipientResult recipResult : result.results) {
					// Entries without a status are dropped, but failed recipients are still kept
					// with just their code and address, or an empty string when the address is
					// absent.
					if (recipResult.status == null) continue;
					RecipientCert recipientCert = new RecipientCert();
					recipientCert.status = recipResult.status.getCode();
					recipientCert.email = recipResult.email != null ? recipResult.email.getValue() : "";
					// The certificate count and certificates are read only for a successful
					// recipient; a missing count becomes 0 and each RawMessage becomes one
					// MessageInfo.
					if (recipResult.status == ResolveStatus.SUCCESS) {
						recipientCert.count = recipResult.certificateCount != null ? 
								Integer.valueOf(recipResult.certificateCount.getValue()) : 0;
						if (recipResult.certificates != null) {
							for (RawMessage rawMessage : recipResult.certificates) {
								recipientCert.messages.add(new MessageInfo(rawMessage));
							}
						}
					}
					resolved.add(recipientCert);
				}
			}
		} else {
			EventLog.logError(context, "ResolveRecipientJob", "ResolveRecipient failed... " + status);
		}
		// Returns the overall status code whether or not it was success.
		return status.getCode();
	}
}
