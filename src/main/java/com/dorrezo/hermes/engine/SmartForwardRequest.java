/*
 * Forwards a stored message as a SmartForward command, or as a plain SendMail command when smart
 * reply is disabled in the sync options. The constructor loads the mailbox record by row id and
 * splits it into either a search-folder id or a folder id with an item id. It builds the
 * SmartForward only when smart reply is enabled at that moment. createRequest reads the setting
 * again, checks that the needed fields exist and picks the command. handleResponse checks the
 * reply types that match that choice.
 */
package com.dorrezo.hermes.engine;

import android.content.ContentResolver;
import android.content.Context;

import com.dorrezo.hermes.engine.command.AbstractRequest;
import com.dorrezo.hermes.engine.eas.command.SendMailCommand;
import com.dorrezo.hermes.engine.eas.command.SmartForwardCommand;
import com.dorrezo.hermes.engine.eas.model.body.BodyTruncation;
import com.dorrezo.hermes.engine.eas.model.compose.AcceptMultipart;
import com.dorrezo.hermes.engine.eas.model.compose.FolderId;
import com.dorrezo.hermes.engine.eas.model.compose.ItemId;
import com.dorrezo.hermes.engine.eas.model.compose.MessageId;
import com.dorrezo.hermes.engine.eas.model.compose.MimeContent;
import com.dorrezo.hermes.engine.eas.model.compose.ReplyId;
import com.dorrezo.hermes.engine.eas.model.compose.SaveInSent;
import com.dorrezo.hermes.engine.eas.model.compose.SearchFolderRef;
import com.dorrezo.hermes.engine.eas.model.compose.SmartForward;
import com.dorrezo.hermes.engine.eas.model.compose.Source;
import com.dorrezo.hermes.engine.eas.model.compose.SourceBodyType;
import com.dorrezo.hermes.engine.protocol.http.request.ActiveSyncRequest;
import com.dorrezo.hermes.engine.protocol.http.request.SmartForwardMailRequest;
import com.dorrezo.hermes.engine.protocol.http.request.SmartForwardWbxmlRequest;
import com.dorrezo.hermes.engine.response.HermesResponse;
import com.dorrezo.hermes.engine.response.SmartForwardResponse;
import com.dorrezo.hermes.engine.response.SmartForwardResponse2;

import java.io.File;

import junit.framework.Assert;

public final class SmartForwardRequest extends RetryingRequestTask {

	
	/**
	 * Set only for records outside the search folder; this field and folderName both stay null for
	 * search-folder records.
	 */
	String	serverId = null;
	String	folderName = null;
	/**
	 * Set only for records whose folder id equals the search-folder marker.
	 */
	String	searchFolderId = null;

	private final SyncOptions	settings;
	private final FolderItemRef				mailboxRecord;
	private final File				rfc822File;
	private final SmartForward	smartForward;
	private final File				outputFile;
	
	private static final String	logTag = SmartForwardRequest.class.getSimpleName();

	public SmartForwardRequest(Context context, long recordId, 
			String replyId, File mimeFile, boolean acceptMultipart, String bodyType, String bodyTrunc, File outFile) {
		super(context);

		
		this.settings = new SyncOptions(context);

		ContentResolver databaseResolver	= context.getContentResolver();
		
		// A null record leaves every derived field null, which createRequest then rejects under
		// either setting.
		this.mailboxRecord				= FolderItemRef.loadByRowId(databaseResolver, 2, recordId);

		if (this.mailboxRecord != null) {
			
			// For search-folder records, itemId holds the search folder reference, so it becomes
			// searchFolderId instead of the folder and item pair.
			if(this.mailboxRecord.folderId.equals("moxier:search_folder")) {
				
				this.searchFolderId = this.mailboxRecord.itemId;
				
			} else {
				
				this.serverId = this.mailboxRecord.folderId;
				this.folderName = this.mailboxRecord.itemId;	
			}
		
			// The MIME file is kept whether or not smart reply is enabled, because SendMail also
			// needs it.
			this.rfc822File		= mimeFile;

			if (this.settings.isSmartReplyEnabled()) {
				this.smartForward	= buildSmartForwardRequest(replyId, mimeFile, acceptMultipart, bodyType, bodyTrunc);
				this.outputFile		= outFile;
			} else {
				this.smartForward	= null;
				this.outputFile		= null;
			}
			
		} else {
			this.rfc822File		= null;
			this.smartForward	= null;
			this.outputFile		= null;
		}

	}

	/**
	 * Chooses the message source in one of three ways. With a body type, it uses the folder and
	 * item ids plus that type. Otherwise it uses a search-folder reference when one is set, and
	 * the folder and item ids if not. The message id is freshly generated by the sync options, and
	 * mimeFile must be non-null because its absolute path is taken.
	 */
	private SmartForward buildSmartForwardRequest(String replyId, File mimeFile, boolean acceptMultipart, String bodyType, String bodyTrunc) {

		Source sourceInfo	= null;

		if (bodyType != null) {

			sourceInfo = new Source(
					FolderId.of(this.serverId),
					ItemId.of(this.folderName),
					SourceBodyType.of(bodyType));

		} else {

			if (this.searchFolderId != null) {
				
				sourceInfo = new Source(
						SearchFolderRef.of(this.searchFolderId));
			} else {
				
				sourceInfo = new Source(
						FolderId.of(this.serverId),
						ItemId.of(this.folderName));
			}
			
		}

		return new SmartForward(
				MessageId.of(this.settings.generateMessageId()),
				sourceInfo,
				SaveInSent.of(this.settings.isSaveInSent()),
				AcceptMultipart.of(acceptMultipart),
				MimeContent.of(mimeFile.getAbsolutePath()),
				ReplyId.of(replyId),
				BodyTruncation.of(bodyTrunc));
	}

	@Override
	protected AbstractRequest createRequest(boolean useProxy) throws AccountNotFoundException {

		// The smart reply setting is read again here. If it changed since construction, the field
		// this branch needs may be null, and an IllegalArgumentException results.
		if (!this.settings.isSmartReplyEnabled() && (this.mailboxRecord == null || this.rfc822File == null)) {
			throw new IllegalArgumentException("ServerId and RFC822File should not be NULL.");
		}
		if (this.settings.isSmartReplyEnabled() && this.smartForward == null) {
			throw new IllegalArgumentException("SmartForward should not be NULL.");
		}

		AccountProvider	service		= AccountProvider.getInstance(super.context);

		if (this.settings.isSmartReplyEnabled()) {
			return new SmartForwardCommand(super.context,	service.buildProperties(useProxy), this.smartForward, this.rfc822File, this.outputFile);
		} else {
			// SendMail receives the folder, item and search-folder ids directly, with either the
			// pair or the search id null depending on the record.
			return new SendMailCommand(super.context,	service.buildProperties(useProxy), this.rfc822File, this.serverId, this.folderName, this.searchFolderId, null, this.settings.isSaveInSent());
		}
	}


	@Override
	protected int handleResponse(ActiveSyncRequest req, HermesResponse res) {

		// The expected request and response classes follow the current smart reply setting, and a
		// mismatch fails the cast with ClassCastException.
		if (this.settings.isSmartReplyEnabled()) {
			SmartForwardWbxmlRequest	request		= (SmartForwardWbxmlRequest)req;
			SmartForwardResponse		response	= (SmartForwardResponse)res;

			Assert.assertNotNull(request);
			Assert.assertNotNull(response);
		} else {
			SmartForwardMailRequest		request		= (SmartForwardMailRequest)req;
			SmartForwardResponse2		response	= (SmartForwardResponse2)res;

			Assert.assertNotNull(request);
			Assert.assertNotNull(response);
		}


		// Any reply that passes the casts and null checks yields 1, and its content is not
		// inspected.
		return 1;
	}
}
