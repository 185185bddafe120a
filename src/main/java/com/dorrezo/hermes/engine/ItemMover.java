/*
 * Moves mail items from one server folder to another over the sync protocol and reduces the
 * outcome to a single int code. The constructor fixes the source folder, item ids and destination.
 * execute then resolves the account and its folder sync store and validates the inputs. It skips
 * the server for moves that stay among Draft/Outbox folders and may initialize the destination
 * folder before sending. It builds either a per-item move request or a conversation-based
 * item-operations request, retries after provisioning demands or other failures, and reads the
 * status back from the response; the listed network, protocol, response and parse exceptions are
 * caught and mapped to distinct codes.
 */
package com.dorrezo.hermes.engine;

import android.content.ContentResolver;
import android.content.Context;

import com.dorrezo.hermes.engine.protocol.AuthException;
import com.dorrezo.hermes.engine.protocol.ProvisionException;
import com.dorrezo.hermes.engine.protocol.ResponseException;
import com.dorrezo.hermes.engine.protocol.SyncFailureException;
import com.dorrezo.hermes.engine.protocol.command.ItemOperationsCommand;
import com.dorrezo.hermes.engine.command.MoveItemsCommand;
import com.dorrezo.hermes.engine.sync.command.FolderId;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.ConversationId;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.FilterType;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.FolderRef;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.OperationResponses;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.MessageFilter;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.MoveClause;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.FilterClauseList;
import com.dorrezo.hermes.engine.protocol.data.move.DestFolder;
import com.dorrezo.hermes.engine.protocol.data.move.ItemId;
import com.dorrezo.hermes.engine.protocol.data.move.MoveItemList;
import com.dorrezo.hermes.engine.protocol.data.move.MoveItemResult;
import com.dorrezo.hermes.engine.protocol.data.move.MoveItemSpec;
import com.dorrezo.hermes.engine.protocol.data.move.MoveStatus;
import com.dorrezo.hermes.engine.protocol.data.move.SourceFolder;
import com.dorrezo.hermes.engine.protocol.parser.ResponseParseException;
import com.dorrezo.hermes.engine.response.ItemOperationsResponse2;
import com.dorrezo.hermes.engine.response.MoveItemsResponse;
import com.dorrezo.hermes.util.EventLog;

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

/**
 * All inputs are final fields set once in the constructor; execute only reads them and keeps its
 * working state in locals.
 */
public final class ItemMover {
    /**
     * Used both as the EventLog tag and as the prefix of the Draft/Outbox assertion message.
     */
    private static final String TAG = ItemMover.class.getSimpleName();

    private final Context context;
    /**
     * Passed with each folder id to the FolderSyncStore lookups of folder type and sync key, and
     * to destination initialization.
     */
    private final int folderKind;
    private final String srcFolderId;
    /**
     * Held by reference, not copied; each entry becomes one move spec in array order, so changes
     * the caller makes before execute show up in the request.
     */
    private final String[] itemIds;
    private final String dstFolderId;
    /**
     * Selects the conversation-based request branch in execute and which null check applies; the
     * shown constructor sets it to false.
     */
    private final boolean byConversation;
    private final String conversationId;
    /**
     * When true, the conversation move clause carries a default message filter; otherwise the
     * filter is null.
     */
    private final boolean withPolicy;

    /**
     * Builds a per-item mover: the conversation id stays null and both mode flags are false, so
     * execute takes the item-id path and requires srcFolderId, itemIds and dstFolderId to be
     * non-null.
     */
    public ItemMover(Context context, final int folderKind, final String srcFolderId,
            final String[] itemIds, final String dstFolderId) {
        this.context = context;
        this.folderKind = folderKind;
        this.srcFolderId = srcFolderId;
        this.itemIds = itemIds;
        this.dstFolderId = dstFolderId;
        this.byConversation = false;
        this.conversationId = null;
        this.withPolicy = false;
    }

    /**
     * Runs the move synchronously. On success it returns 1 or a status from the server response. A
     * caught failure returns a negative code (-102 no account, -103 mailbox not ready, -1 to -16
     * and -999 for transport, auth, response and parse errors), an HTTP status for
     * HttpResponseException, or 0 when input validation fails. Failures from junit Assert are
     * Errors, are not caught here, and reach the caller.
     */
    public int execute() {
        AccountProvider accountManager;
        FolderSyncStore folderSyncStore;
        try {
            accountManager = AccountProvider.getInstance(context);
            folderSyncStore = accountManager.getDatabase().getSyncHelper();
        } catch (AccountNotFoundException e) {
            EventLog.logError(context, TAG, e.toString());
            return -102;
        } catch (MailboxNotReadyException e) {
            EventLog.logError(context, TAG, e.toString());
            return -103;
        }

        // Stays 0 unless a later step sets it; the outer IllegalStateException handler also resets
        // it to 0.
        int result = 0;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            if (!byConversation) {
                // Missing inputs surface as IllegalStateException, which the outer handler turns
                // into result 0 with a log entry rather than an exception for the caller.
                if (srcFolderId == null || itemIds == null || dstFolderId == null) {
                    throw new IllegalStateException(String.format("SrcFolderId: %s, ItemIds: %s," +
                            " DstFolderId: %s", srcFolderId, itemIds, dstFolderId));
                }
            } else {
                if (srcFolderId == null || conversationId == null || dstFolderId == null) {
                    throw new IllegalStateException(String.format("SrcFolderId: %s, " +
                            "ConversationId: %s, DstFolderId: %s", srcFolderId, conversationId,
                            dstFolderId));
                }
            }

            // Folder types come from the content resolver, keyed by folderKind and folder id, and
            // decide whether the server is contacted at all.
            int srcFtype = FolderSyncStore.getFolderType(contentResolver, folderKind, srcFolderId);
            int dstFtype = FolderSyncStore.getFolderType(contentResolver, folderKind, dstFolderId);
            // A move where both folders are Draft or Outbox needs no server call and reports code
            // 1 immediately.
            if (FolderHelper.isDraftOrOutbox(srcFtype)
                    && FolderHelper.isDraftOrOutbox(dstFtype)) {
                return 1;
            }

            // Reaching here with exactly one side Draft/Outbox fails this assertion; the resulting
            // AssertionFailedError is not among the caught types and escapes execute.
            Assert.assertFalse(TAG + " should not be used " +
                    "between the non-local folder and the local folder such as Draft/Outbox.",
                    (FolderHelper.isDraftOrOutbox(srcFtype) ||
                            FolderHelper.isDraftOrOutbox(dstFtype)));
            // Checked against the source folder's stored sync key; a failed assertion also escapes
            // as an Error.
            Assert.assertFalse("Initial synchronization on the source folder must be " +
                    "completed before Move operation.", FolderSync.isSuccess(
                    FolderId.of(folderSyncStore.getFolderSyncKey(folderKind, srcFolderId))));

            // If the destination folder has not been synchronized yet, initialize it first
            if (FolderSync.isSuccess(FolderId.of(folderSyncStore.getFolderSyncKey(folderKind, dstFolderId)))) {
                result = FolderSync.initializeFolder(context, folderKind, dstFolderId);
                // Any initialization result other than 1 is returned unchanged, and no move
                // request is sent.
                if (result != 1) {
                    return result;
                }
            } else {
                // Primes success, so a response whose item statuses are all NOT_SET, or an empty
                // item list, leaves result at 1.
                result = 1;
            }

            if (!byConversation) {
                int index = 0;
                // One spec per id, all sharing the same source and destination; an empty itemIds
                // array yields an empty request.
                MoveItemSpec[] itemArray = new MoveItemSpec[itemIds.length];
                for (String itemId : itemIds) {
                    itemArray[index++] = new MoveItemSpec(new ItemId(itemId),
                            new SourceFolder(srcFolderId),
                            new DestFolder(dstFolderId));
                }
                MoveItemList itemList = new MoveItemList(itemArray);

                // The first attempt uses buildProperties(false); the fallback attempt after a
                // non-provisioning failure rebuilds the command with buildProperties(true).
                MoveItemsCommand command = new MoveItemsCommand(context, accountManager.buildProperties(false), itemList);
                MoveItemsResponse itemsResponse = null;

                try {
                    itemsResponse = (MoveItemsResponse) command.executeWithDefaults();
                } catch (ProvisionException e) {
                    Provisioner provisioner = new Provisioner(context);
                    result = provisioner.provision();
                    if (result == 1) {
                        command = new MoveItemsCommand(context, accountManager.buildProperties(false), itemList);
                        itemsResponse = (MoveItemsResponse) command.executeWithDefaults();
                    } else throw new SyncFailureException("Provision failed..." + result);
                } catch (Exception e) {
                    command = new MoveItemsCommand(context, accountManager.buildProperties(true), itemList);
                    try {
                        itemsResponse = (MoveItemsResponse) command.executeWithDefaults();
                    } catch (ProvisionException e1) {
                        Provisioner provisioner = new Provisioner(context);
                        result = provisioner.provision();
                        if (result == 1) {
                            command = new MoveItemsCommand(context, accountManager.buildProperties(true), itemList);
                            itemsResponse = (MoveItemsResponse) command.executeWithDefaults();
                        } else throw new SyncFailureException("Provision failed..." + result);
                    }
                }

                // Fails only if executeWithDefaults returned null; this Error is not mapped to a
                // code.
                Assert.assertNotNull(itemsResponse);
                // A response without a result, or later without item results, is reported as
                // ResponseException, which maps to -6.
                if (itemsResponse.getResult() == null) {
                    throw new ResponseException("Empty MoveItems response.");
                }

                MoveItemResult[] respArray = itemsResponse.getItems();
                if (respArray == null) {
                    throw new ResponseException("Null MoveItems responses.");
                }
                // Each item whose status is not NOT_SET overwrites result, so the last such item
                // wins: statuses [A, NOT_SET, B] give B's code, and all NOT_SET keeps the earlier
                // 1.
                for (MoveItemResult item : respArray) {
                    MoveStatus status = item.getStatus();
                    if (status == null) {
                        throw new ResponseException("Null MoveItems status.");
                    }
                    if (status != MoveStatus.NOT_SET) {
                        result = status.getCode();
                    }
                }
            } else {
                // Sends one move clause naming the conversation and destination, with a default
                // filter only when withPolicy is set; srcFolderId is checked non-null but is not
                // put in the clause.
                MessageFilter messageFilter = withPolicy ? new MessageFilter(FilterType.defaultFilter()) : null;
                MoveClause[] clauseArray = new MoveClause[]{
                        new MoveClause(ConversationId.of(conversationId), FolderRef.of(dstFolderId), messageFilter)
                };
                FilterClauseList clauseList = new FilterClauseList(clauseArray);

                ItemOperationsCommand command = new ItemOperationsCommand(context, accountManager.buildProperties(false), clauseList, null);
                ItemOperationsResponse2 itemOperationsResponse = null;

                // Same attempt, provision and fallback sequence as the item branch, using
                // ItemOperationsCommand with a null fourth argument each time.
                try {
                    itemOperationsResponse = (ItemOperationsResponse2) command.executeWithDefaults();
                } catch (ProvisionException e) {
                    Provisioner provisioner = new Provisioner(context);
                    result = provisioner.provision();
                    if (result == 1) {
                        command = new ItemOperationsCommand(context, accountManager.buildProperties(false), clauseList, null);
                        itemOperationsResponse = (ItemOperationsResponse2) command.executeWithDefaults();
                    } else throw new SyncFailureException("Provision failed..." + result);
                } catch (Exception e) {
                    command = new ItemOperationsCommand(context, accountManager.buildProperties(true), clauseList, null);
                    try {
                        itemOperationsResponse = (ItemOperationsResponse2) command.executeWithDefaults();
                    } catch (ProvisionException e1) {
                        Provisioner provisioner = new Provisioner(context);
                        result = provisioner.provision();
                        if (result == 1) {
                            command = new ItemOperationsCommand(context, accountManager.buildProperties(true), clauseList, null);
                            itemOperationsResponse = (ItemOperationsResponse2) command.executeWithDefaults();
                        } else throw new SyncFailureException("Provision failed..." + result);
                    }
                }

                Assert.assertNotNull(itemOperationsResponse);
                if (itemOperationsResponse.getResult() == null) {
                    throw new ResponseException("Empty MoveItems (ItemOperations/Move) response.");
                }

                OperationResponses itemResponses = itemOperationsResponse.getResponses();
                if (itemResponses == null) {
                    throw new ResponseException("Null MoveItems (ItemOperations/Move) responses.");
                }

                // Only the first status is read and parsed as an integer. An empty status array
                // maps to -6, and a non-numeric value throws NumberFormatException, which no
                // handler here catches.
                if (itemResponses.statuses.length != 0 && itemResponses.statuses[0].status != null) {
                    result = Integer.parseInt(itemResponses.statuses[0].status.getValue());
                } else {
                    throw new ResponseException("Null MoveItems (ItemOperations/Move) status.");
                }
            }
        } catch (HttpResponseException e) {
            // HTTP errors return the raw status code, for example 401 or 500, which are positive
            // and distinct from the negative codes below.
            result = e.getStatusCode();
            EventLog.logError(context, TAG, e.toString());
        } catch (IllegalStateException e) {
            // Also catches the input checks at the top, so missing ids yield 0.
            result = 0;
            EventLog.logError(context, TAG, e.toString());
        } catch (SocketException e) {
            result = -1;
            EventLog.logError(context, TAG, e.toString());
        } catch (SocketTimeoutException e) {
            result = -2;
            EventLog.logError(context, TAG, e.toString());
        } catch (InterruptedIOException e) {
            // Reached only by interrupted I/O other than a socket timeout, because
            // SocketTimeoutException is handled first.
            result = -12;
            EventLog.logError(context, TAG, e.toString());
        } catch (UnknownHostException e) {
            result = -3;
            EventLog.logError(context, TAG, e.toString());
        } catch (SSLException e) {
            result = -4;
            EventLog.logError(context, TAG, e.toString());
        } catch (AuthException e) {
            result = -5;
            EventLog.logError(context, TAG, e.toString());
        } catch (ResponseException e) {
            result = -6;
            EventLog.logError(context, TAG, e.toString());
        } catch (SyncFailureException e) {
            result = -7;
            EventLog.logError(context, TAG, e.toString());
        } catch (ProvisionException e) {
            result = -8;
            EventLog.logError(context, TAG, e.toString());
        } catch (MalformedURLException e) {
            result = -13;
            EventLog.logError(context, TAG, e.toString());
        } catch (ProtocolException e) {
            result = -14;
            EventLog.logError(context, TAG, e.toString());
        } catch (ClientProtocolException e) {
            result = -15;
            EventLog.logError(context, TAG, e.toString());
        } catch (IOException e) {
            // Catches the remaining IOException subtypes, including those thrown by a retry inside
            // a provisioning handler.
            result = -16;
            EventLog.logError(context, TAG, e.toString());
        } catch (ResponseParseException e) {
            result = -999;
            EventLog.logError(context, TAG, e.toString());
        }

        // On the success path this is 1 or the last status read from the server response.
        return result;
    }
}
