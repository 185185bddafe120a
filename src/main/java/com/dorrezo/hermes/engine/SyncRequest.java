/*
 * Builds and runs a smart-reply send for one mailbox through the retrying task base. The
 * constructor loads the mailbox row and splits it into either a search-folder name or a server id
 * and collection name. When the account's protocol supports smart reply, it also prebuilds the
 * request configuration from the RFC822 file. createRequest then uses the same flag to pick either
 * SmartReplyRequest or the legacy SmartReplyCommand. handleResponse casts the request and response
 * to the matching pair. The options are read once, so the choice is fixed for the task's lifetime.
 */
package com.dorrezo.hermes.engine;

import android.content.Context;

import com.dorrezo.hermes.engine.command.AbstractRequest;
import com.dorrezo.hermes.engine.command.SmartReplyCommand;
import com.dorrezo.hermes.engine.command.SmartReplyRequest;
import com.dorrezo.hermes.engine.protocol.element.NotesProperties.AssignUserId;
import com.dorrezo.hermes.engine.protocol.element.NotesProperties.CertificateConfig;
import com.dorrezo.hermes.engine.protocol.element.NotesProperties.CollectionName;
import com.dorrezo.hermes.engine.protocol.element.NotesProperties.DestFolder;
import com.dorrezo.hermes.engine.protocol.element.NotesProperties.EmailModeFlag;
import com.dorrezo.hermes.engine.protocol.element.NotesProperties.ItemSource;
import com.dorrezo.hermes.engine.eas.model.compose.MessageId;
import com.dorrezo.hermes.engine.protocol.element.NotesProperties.Rfc822Path;
import com.dorrezo.hermes.engine.eas.model.compose.SaveInSent;
import com.dorrezo.hermes.engine.protocol.element.NotesProperties.SearchFolder;
import com.dorrezo.hermes.engine.protocol.element.NotesProperties.ServerId;
import com.dorrezo.hermes.engine.protocol.element.action.ActionType;
import com.dorrezo.hermes.engine.protocol.http.request.SmartReplyWbxmlRequest;
import com.dorrezo.hermes.engine.protocol.http.request.ActiveSyncRequest;
import com.dorrezo.hermes.engine.response.HermesResponse;
import com.dorrezo.hermes.engine.response.SmartReplyLegacyResponse;
import com.dorrezo.hermes.engine.response.SmartReplyResponse;

import java.io.File;

import junit.framework.Assert;

public final class SyncRequest extends RetryingRequestTask {
    private static final String TAG = SyncRequest.class.getSimpleName();

    String serverId = null;

    String collectionName = null;

    String searchFolderName = null;

    private final SyncOptions syncOptions;

    private final CertificateConfig smartReply;

    private final FolderItemRef mailbox;

    private final File rfc822File;

    private final File outputDir;

    public SyncRequest(final Context context, final long mailboxId, final String assignUserId,
            final File rfc822Email, final boolean emailMode, final String destFolder,
            final String actionType, final File filesDir) {
        super(context);
        syncOptions = new SyncOptions(context);
        mailbox = FolderItemRef.loadByRowId(context.getContentResolver(), 2, mailboxId);
        if (mailbox != null) {
            // A mailbox whose folderId is the search-folder marker uses its itemId as the search
            // folder name; serverId and collectionName then stay null.
            if (mailbox.folderId.equals("moxier:search_folder")) {
                searchFolderName = mailbox.itemId;
            } else {
                serverId = mailbox.folderId;
                collectionName = mailbox.itemId;
            }
            rfc822File = rfc822Email;
            // outputDir and the prebuilt configuration are kept only for the smart-reply path; the
            // legacy command never receives them.
            if (syncOptions.isSmartReplyEnabled()) {
                outputDir = filesDir;
                smartReply = createSmartReplyRequest(assignUserId, rfc822Email, emailMode,
                        destFolder, actionType);
            } else {
                outputDir = null;
                smartReply = null;
            }
        } else {
            // When no mailbox row is found, every file and request field stays null, and
            // createRequest later rejects the task on either path.
            rfc822File = null;
            smartReply = null;
            outputDir = null;
        }
    }

    private CertificateConfig createSmartReplyRequest(final String assignUserId,
            final File rfc822Email, final boolean emailMode, final String destFolder,
            final String actionType) {
        ItemSource collection = null;
        // Precedence: an explicit destFolder wins and is combined with serverId and
        // collectionName; next comes a search folder name; otherwise the plain server collection
        // is used.
        if (destFolder != null) {
            collection = new ItemSource(ServerId.of(serverId), CollectionName.of(collectionName),
                    DestFolder.of(destFolder));
        } else if (searchFolderName != null) {
            collection = new ItemSource(SearchFolder.of(searchFolderName));
        } else {
            collection = new ItemSource(ServerId.of(serverId), CollectionName.of(collectionName));
        }
        // Called only from the constructor, so the generated message id is fixed once and reused
        // by every later createRequest call.
        return new CertificateConfig(MessageId.of(syncOptions.generateMessageId()),
                collection, SaveInSent.of(syncOptions.isSaveInSent()),
                EmailModeFlag.of(emailMode), Rfc822Path.of(rfc822Email.getAbsolutePath()),
                AssignUserId.of(assignUserId), ActionType.of(actionType));
    }

    @Override
    protected final AbstractRequest createRequest(final boolean emailMode)
            throws AccountNotFoundException {
        // Validation depends on the path: the legacy command needs the mailbox and file, while
        // smart reply needs the prebuilt configuration.
        if (!syncOptions.isSmartReplyEnabled()) {
            if ((mailbox == null) || (rfc822File == null)) {
                throw new IllegalArgumentException("ServerId and RFC822File should not be NULL.");
            }
        } else if (smartReply == null) {
            throw new IllegalArgumentException("SmartReply should not be NULL.");
        }
        // Properties are rebuilt each time createRequest runs, so current credentials and policy
        // key are read from the account row. AccountNotFoundException propagates if no account is
        // active.
        final AccountProvider accountProvider = AccountProvider.getInstance(context);
        if (syncOptions.isSmartReplyEnabled()) {
            return new SmartReplyRequest(context, accountProvider.buildProperties(emailMode),
                    smartReply, rfc822File, outputDir);
        } else {
            return new SmartReplyCommand(context, accountProvider.buildProperties(emailMode),
                    rfc822File, serverId, collectionName, searchFolderName,
                    null, syncOptions.isSaveInSent());
        }

    }

    @Override
    protected int handleResponse(final ActiveSyncRequest request, final HermesResponse response) {
        // A request or response of the wrong type throws ClassCastException, and a null one fails
        // the assertion. Both branches return 1.
        if (syncOptions.isSmartReplyEnabled()) {
            final SmartReplyWbxmlRequest smartRequest = (SmartReplyWbxmlRequest) request;
            final SmartReplyResponse smartResponse = (SmartReplyResponse) response;
            Assert.assertNotNull(smartRequest);
            Assert.assertNotNull(smartResponse);
        } else {
            final com.dorrezo.hermes.engine.protocol.http.request.SmartReplyRequest sRequest = (com.dorrezo.hermes.engine.protocol.http.request.SmartReplyRequest) request;
            final SmartReplyLegacyResponse sResponse = (SmartReplyLegacyResponse) response;
            Assert.assertNotNull(sRequest);
            Assert.assertNotNull(sResponse);
        }
        return 1;

    }
}
