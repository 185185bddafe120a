/*
 * Sends one outgoing message through the retrying request flow of RetryingRequestTask, picking one
 * of two command forms from the account's smart-reply setting. When smart reply is on, the
 * constructor builds SendMailParams and keeps the attachment file, and createRequest wraps both in
 * a SendMailCommand. Otherwise createRequest sends the RFC822 file through SendRfc822Command with
 * the save-in-sent flag. handleResponse casts and null-checks the request and response for the
 * chosen form, then reports status 1.
 */
package com.dorrezo.hermes.engine;

import android.content.Context;

import com.dorrezo.hermes.engine.command.AbstractRequest;
import com.dorrezo.hermes.engine.protocol.command.SendMailCommand;
import com.dorrezo.hermes.engine.protocol.command.SendRfc822Command;
import com.dorrezo.hermes.engine.protocol.data.common.SourceIdentifier;
import com.dorrezo.hermes.engine.protocol.data.sendmail.FilePath;
import com.dorrezo.hermes.engine.eas.model.compose.MessageId;
import com.dorrezo.hermes.engine.eas.model.compose.SaveInSent;
import com.dorrezo.hermes.engine.protocol.data.sendmail.SendMailParams;
import com.dorrezo.hermes.engine.protocol.data.sendmail.SourceName;
import com.dorrezo.hermes.engine.protocol.http.request.ActiveSyncRequest;
import com.dorrezo.hermes.engine.protocol.http.request.SendMailRequest;
import com.dorrezo.hermes.engine.protocol.http.request.SendMailWbxmlRequest;
import com.dorrezo.hermes.engine.response.HermesResponse;
import com.dorrezo.hermes.engine.response.SendMailResponse;
import com.dorrezo.hermes.engine.response.SendMailResponse2;

import java.io.File;

import junit.framework.Assert;

public final class MailSendPingTask extends RetryingRequestTask {
	private static final String TAG = MailSendPingTask.class.getSimpleName();

	private final SendMailParams sendMailRequest;
	
	private final File rfc822File;
	
	private final File attachmentFile;

	private final SyncOptions account;
	
	public MailSendPingTask(final Context context,
			final String messageId, final File rfc822File, final String sourceId,
			final File attachmentFile) {
		super(context);

		account = new SyncOptions(context);
		this.rfc822File = rfc822File;
		
		if (account.isSmartReplyEnabled()) {
			this.sendMailRequest = buildSendMailRequest(messageId, rfc822File, sourceId);
			this.attachmentFile = attachmentFile;
		} else {
			// Without smart reply the parameter object and the attachment file are dropped, and
			// only rfc822File reaches the command.
			this.sendMailRequest = null;
			this.attachmentFile = null;
		}
	}

	/**
	 * messageId becomes the SourceName, while a freshly generated id from
	 * account.generateMessageId() becomes the MessageId, and the file is passed by its absolute
	 * path.
	 */
	private SendMailParams buildSendMailRequest(final String messageId, final File rfc822File, final String sourceId) {
		return new SendMailParams(
				MessageId.of(account.generateMessageId()),
				SaveInSent.of(account.isSaveInSent()),
				FilePath.of(rfc822File.getAbsolutePath()), 
				SourceName.of(messageId), 
				SourceIdentifier.of(sourceId));
	}

	@Override
	protected AbstractRequest createRequest(boolean isFull) throws AccountNotFoundException {
		// An IllegalArgumentException thrown here is caught by execute() around executeRequest and
		// falls through to the last branch of handleException, so the send reports -999.
		if (!account.isSmartReplyEnabled() && rfc822File == null) {
			throw new IllegalArgumentException("RFC822File should not be NULL.");
		}
		
		if (account.isSmartReplyEnabled() && sendMailRequest == null) {
			throw new IllegalArgumentException("SendMail should not be NULL.");
		}

		// isFull is only passed on to buildProperties; execute() asks for false first and true on
		// its generic retry.
		final AccountProvider adp = AccountProvider.getInstance(context);
		
        if (account.isSmartReplyEnabled()) {
			return new SendMailCommand(context,
					adp.buildProperties(isFull), sendMailRequest,
					rfc822File, attachmentFile);
        } else {
			return new SendRfc822Command(context,
					adp.buildProperties(isFull), rfc822File,
					account.isSaveInSent());
        }
	}

	@Override
	protected int handleResponse(ActiveSyncRequest request,
			HermesResponse response) {
        // A cast that does not match throws ClassCastException inside execute(), which treats it
        // as a generic failure and retries once with a full request.
        if (account.isSmartReplyEnabled()) {
    		final SendMailWbxmlRequest req = (SendMailWbxmlRequest) request;
    		final SendMailResponse resp = (SendMailResponse) response;
    		Assert.assertNotNull(req);
    		Assert.assertNotNull(resp);
        } else {
    		final SendMailRequest req = (SendMailRequest) request;
    		final SendMailResponse2 resp = (SendMailResponse2) response;
    		Assert.assertNotNull(req);
    		Assert.assertNotNull(resp);
        }

		return 1;
	}
}
