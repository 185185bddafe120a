/*
 * Fetches full content for a set of locally stored items, identified by row id, and writes the
 * server's answers back into the local folder store. A call to executeFetch reads account settings
 * and the folder kind's body type to build body preferences, then takes one of two routes by
 * protocol version: one ItemOperations request covering every found item, or one Sync request per
 * folder carrying Fetch commands. Each request is retried with alternate properties and
 * re-provisioning. Successful results are turned into ContentValues and stored, with attachments
 * downloaded for complete, non-plain bodies. Caught failures are mapped to integer result codes
 * instead of being rethrown.
 */
package com.dorrezo.hermes.engine;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.dorrezo.hermes.engine.protocol.AuthException;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.protocol.ProvisionException;
import com.dorrezo.hermes.engine.protocol.ResponseException;
import com.dorrezo.hermes.engine.protocol.SyncFailureException;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.response.FolderSyncResponse;
import com.dorrezo.hermes.engine.response.ItemOperationsResponse2;
import com.dorrezo.hermes.engine.protocol.command.ItemOperationsCommand;
import com.dorrezo.hermes.engine.command.SyncCommand;
import com.dorrezo.hermes.engine.protocol.element.base.Policy;
import com.dorrezo.hermes.engine.protocol.element.base.Properties2;
import com.dorrezo.hermes.engine.protocol.element.base.SortOrder;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.FilterClause;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.FilterClauseList;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.ItemOperationsStatus;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.MessageFilter;
import com.dorrezo.hermes.engine.search.node.LongId;
import com.dorrezo.hermes.engine.sync.command.ApplicationData;
import com.dorrezo.hermes.engine.sync.command.CollectionElement;
import com.dorrezo.hermes.engine.sync.command.CollectionId;
import com.dorrezo.hermes.engine.sync.command.Commands;
import com.dorrezo.hermes.engine.sync.command.Fetch;
import com.dorrezo.hermes.engine.sync.command.FolderId;
import com.dorrezo.hermes.engine.sync.command.GetChangesOption;
import com.dorrezo.hermes.engine.sync.command.EmailItemData;
import com.dorrezo.hermes.engine.sync.command.ServerIdElement;
import com.dorrezo.hermes.engine.sync.command.Sync;
import com.dorrezo.hermes.engine.sync.command.SyncClass;
import com.dorrezo.hermes.engine.sync.command.SyncOptions;
import com.dorrezo.hermes.engine.sync.command.StatusElement;
import com.dorrezo.hermes.util.AddressUtils;
import com.dorrezo.hermes.util.EventLog;
import com.dorrezo.hermes.util.FolderKinds;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.net.ssl.SSLException;

import junit.framework.Assert;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;

/**
 * Fetches the given items from the server and stores the results.
 */
public final class ItemSyncFetcher {
    private static final String logTag = ItemSyncFetcher.class.getSimpleName();
    /**
     * Shared by all instances; parses server timestamps that carry milliseconds and a literal Z,
     * read in GMT because of the static block below, and buildContentValues stores them as epoch
     * milliseconds in date_received.
     */
    private static final SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    static {
        utcDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Selects the item table used for row lookups, the folder-kind query and store calls; only
     * type 2 gets email body handling, and only the Sync route also stores types 3, 4 and 5.
     */
    private final int syncType;
    /**
     * Local row ids to fetch; null makes executeFetch return 0 at once, and ids with no matching
     * row are skipped.
     */
    private final long[] itemIds;
    private final Context context;

    /**
     * Stores the arguments without checking them; the id array is kept by reference.
     */
    public ItemSyncFetcher(Context context, int syncType, long[] itemIds) {
        this.context = context;
        this.syncType = syncType;
        this.itemIds = itemIds;
    }

    /**
     * Returns 0 for null ids or when no id resolves to a row, 1 if the folder kind is missing,
     * -102 or -103 if the account or mailbox cannot be loaded, an HTTP status for
     * HttpResponseException, a fixed negative code for each other caught exception, and otherwise
     * the code of the last status examined.
     */
    public int executeFetch() {
        if (this.itemIds == null) {
            return 0;
        }

        // Returned unchanged only when the folder kind query finds nothing; every request that
        // completes overwrites it.
        int result = 1;
        int bodyType;

        AccountProvider mAccountProvider = null;
        final ContentResolver contentResolver = context.getContentResolver();
        FolderSyncStore mStore = null;
        // Both the account provider and the store are used by every later step, so a failure here
        // ends the call before any query or request.
        try {
            mAccountProvider = AccountProvider.getInstance(context);
            mStore = mAccountProvider.getDatabase().getSyncHelper();
        } catch (AccountNotFoundException e) {
            EventLog.logError(context, logTag, e.toString());
            // Codes -102 and -103 tell a missing account apart from a mailbox that is not ready.
            return -102;
        } catch (MailboxNotReadyException e) {
            EventLog.logError(context, logTag, e.toString());
            return -103;
        }
        try {
            final String[] columns = { "body_type" };
            // Reads only the body_type column of the active folder kind for this sync type; that
            // value picks the body preference list below.
            final ContentValues folderKind = FolderKinds.queryActiveFolderKind(contentResolver, columns, syncType);
            if (folderKind == null) {
                EventLog.logError(context, logTag, "FolderKind should be not null");
                return result;
            }

            bodyType = folderKind.getAsInteger("body_type");
            // Plain and HTML preferences each carry their own truncation limit from the account
            // settings.
            int ktpMaxTruncationSize = mAccountProvider.getIntValue("max_email_body_truncation_size");
            int ktpMaxHTMLTruncationSize = mAccountProvider.getIntValue("max_email_html_body_truncation_size");
            boolean allowHTMLEmail = mAccountProvider.getBooleanValue("allow_html_email");
            boolean isAttachmentEnabled = mAccountProvider.getBooleanValue("attachments_enabled");

            // Each SortOrder pairs a body format code with its truncation limit; with HTML
            // allowed, body type 9 asks for plain then HTML, 1 for plain only, 2 for HTML only,
            // and any other type leaves the list null. Without HTML permission the list is always
            // plain only.
            SortOrder[] preferences = null;
            if (allowHTMLEmail) {
                if (bodyType == 9) {
                    preferences = new SortOrder[] {
                            SortOrder.create(
                                    Policy.PLAIN.getCode(),
                                    ktpMaxTruncationSize, 0),
                            SortOrder.create(
                                    Policy.HTML.getCode(),
                                    ktpMaxHTMLTruncationSize, 0)
                    };
                } else if (bodyType == 1) {
                    preferences = new SortOrder[] {
                            SortOrder.create(
                                    Policy.PLAIN.getCode(),
                                    ktpMaxTruncationSize, 0)
                    };
                } else if (bodyType == 2) {
                    preferences = new SortOrder[] {
                            SortOrder.create(
                                    Policy.HTML.getCode(),
                                    ktpMaxHTMLTruncationSize, 0)
                    };
                }
            } else {
                preferences = new SortOrder[] {
                        SortOrder.create(
                                Policy.PLAIN.getCode(),
                                ktpMaxTruncationSize, 0)
                };
            }

            // Newer protocol versions fetch through ItemOperations, older ones through Sync.
            if (mAccountProvider.getProtocolVersion().compareTo(ProtocolVersion.MIN_VERSION) >= 0) {
                // One filter, carrying the body preferences, is shared by every fetch clause.
                MessageFilter filter = new MessageFilter(null, null, null, preferences);

                // Builds one clause per id that still has a local row; ids without a row are
                // skipped without logging.
                Vector<FilterClause> items = new Vector<FilterClause>(itemIds.length);
                for (long id : itemIds) {
                    final FolderItemRef mailboxItem = FolderItemRef.loadByRowId(contentResolver, syncType, id);
                    if (mailboxItem == null) {
                        continue;
                    }

                    FilterClause item;
                    // Items in the search folder are addressed by their long id alone, others by
                    // collection id plus server id; the response handling below maps a missing
                    // collection id back to the same search folder name.
                    if (mailboxItem.folderId.equals("moxier:search_folder")) {
                        item = new FilterClause(LongId.of(mailboxItem.itemId), filter);
                    } else {
                        item = new FilterClause(
                                CollectionId.of(mailboxItem.folderId),
                                ServerIdElement.create(mailboxItem.itemId),
                                filter);
                    }
                    items.add(item);
                }
                // Reached when no id had a row, including an empty id array; the outer handler
                // turns this into result 0.
                if (items.size() == 0) {
                    throw new IllegalStateException("Cannot find item to fetch...");
                }

                // The same clause list is sent by every retry below, so each attempt asks for the
                // same items.
                final FilterClauseList operations = new FilterClauseList(items.toArray(new FilterClause[0]));
                final ItemOperationsCommand request = new ItemOperationsCommand(
                        context,
                        mAccountProvider.buildProperties(false),
                        operations,
                        null);
                ItemOperationsResponse2 response;
                try {
                    // Up to four attempts follow: default properties, and after a
                    // ProvisionException a re-provision and repeat; any other exception switches
                    // to properties built with true, again with one re-provision on
                    // ProvisionException. An exception thrown inside a catch block is not caught
                    // by its sibling catches, so failures from a retry reach the outer handlers.
                    response = (ItemOperationsResponse2) request.executeWithDefaults();
                } catch (ProvisionException e) {
                    // Only a provisioning code of 1 allows a single retry with a fresh command;
                    // any other code aborts with SyncFailureException, which the outer handler
                    // maps to -7.
                    int nCode = new Provisioner(context).provision();
                    if (nCode == 1) { // Provisioning is successful.
                        final ItemOperationsCommand request1 = new ItemOperationsCommand(
                                context,
                                mAccountProvider.buildProperties(false),
                                operations,
                                null);
                        // If this retry throws ProvisionException again, it escapes to the outer
                        // handler and yields -8.
                        response = (ItemOperationsResponse2) request1.executeWithDefaults();
                    } else {
                        throw new SyncFailureException("Provision failed..." + nCode);
                    }
                } catch (Exception e) {
                    // Catches every non-provisioning failure of the first attempt, IOExceptions
                    // included, so the alternate-properties attempt runs before any network error
                    // is reported.
                    final ItemOperationsCommand request2 = new ItemOperationsCommand(
                            context,
                            mAccountProvider.buildProperties(true),
                            operations,
                            null);
                    try {
                        response = (ItemOperationsResponse2) request2.executeWithDefaults();
                    } catch (ProvisionException e2) {
                        int nCode = new Provisioner(context).provision();
                        if (nCode == 1) { // Provisioning is successful.
                            final ItemOperationsCommand request3 = new ItemOperationsCommand(
                                    context,
                                    mAccountProvider.buildProperties(true),
                                    operations,
                                    null);
                            // A ProvisionException from this last attempt is not retried and
                            // reaches the outer handler as -8.
                            response = (ItemOperationsResponse2) request3.executeWithDefaults();
                        } else {
                            throw new SyncFailureException("Provision failed..." + nCode);
                        }
                    }
                }

                // A null response throws an assertion error, which none of the handlers below
                // catch.
                Assert.assertNotNull(response);
                if (response.getResult() == null) {
                    throw new ResponseException("Empty ItemOperations response.");
                }
                // The overall status gates per-item processing; when it is not SUCCESS it is also
                // the code returned.
                ItemOperationsStatus status = response.getFetchResult();
                if (status == null) {
                    throw new ResponseException("Null ItemOperations status.");
                }
                if (status == ItemOperationsStatus.SUCCESS) {
                    FilterClause[] operationResult = response.getItems();
                    if (operationResult != null) {
                        for (FilterClause item : operationResult) {
                            // status is reassigned for each item, so the result is the last item's
                            // status, not an aggregate: with items SUCCESS, failed, SUCCESS the
                            // call returns SUCCESS's code.
                            status = item.getStatus();
                            if (status == ItemOperationsStatus.SUCCESS) {
                                // Mirrors the request addressing: a clause without a collection id
                                // came from the search folder.
                                final String folderId = (item.collectionId != null)
                                        ? item.collectionId.getValue()
                                        : "moxier:search_folder";
                                // A server id takes priority over an alternate server id; with
                                // neither, the assertion below fails.
                                String itemId = null;
                                if (item.serverId != null) {
                                    itemId = item.serverId.getValue();
                                } else if (item.alternateServerId != null) {
                                    itemId = item.alternateServerId.getValue();
                                }
                                Assert.assertNotNull(folderId);
                                Assert.assertNotNull(itemId);
                                // On this route only sync type 2 results are stored; other types
                                // pass through without being saved.
                                switch (syncType) {
                                    case 2: {
                                        ContentValues values = buildContentValues(item);
                                        // buildContentValues returns null when the item carries no
                                        // application data; such items are skipped without
                                        // logging.
                                        if (values == null || values.size() <= 0) {
                                            break;
                                        }
                                        // Any truncation is stored as -1.
                                        if (values.getAsInteger("body_truncated").intValue() != 0) {
                                            values.put("body_truncated", -1);
                                        }
                                        // Writes the fetched body into the stored row, and only on
                                        // a true return looks up the row id and considers
                                        // attachments.
                                        if (mStore.addOrReplaceBodyFetchItem(2,
                                                values, folderId, itemId, true)) {
                                            final long rowId = FolderSyncStore.getItemId(contentResolver,
                                                    syncType, folderId, itemId);
                                            // Attachments are downloaded only when enabled, the
                                            // body arrived complete (0 after the normalization
                                            // above) and the returned policy is not PLAIN.
                                            if (isAttachmentEnabled
                                                    && values.getAsInteger("body_truncated").intValue() == 0
                                                    && item.getPolicy() != Policy.PLAIN) {
                                                SyncControllerService.downloadAttachments(
                                                        context, rowId);
                                            }
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            } else {
                                EventLog.logError(context, logTag, "ItemOperations[Fetch] failed... " + status);
                            }
                        }
                    }
                } else {
                    EventLog.logError(context, logTag, "ItemOperations failed... " + status);
                }
                // If the item array is null or empty, status still holds the overall SUCCESS from
                // the response.
                result = status.getCode();
            } else {
                // Groups found items by folder id so that each folder gets one Sync request.
                HashMap<String, Vector<FolderItemRef>> mailboxIdToItems =
                        new HashMap<String, Vector<FolderItemRef>>();

                for (long id : itemIds) {
                    final FolderItemRef mailboxItem = FolderItemRef.loadByRowId(contentResolver, syncType, id);
                    if (mailboxItem == null) {
                        continue;
                    }

                    // Reuses the folder's vector when present; the put then stores the same
                    // reference again.
                    Vector<FolderItemRef> items = mailboxIdToItems.get(mailboxItem.folderId);
                    if (items == null) {
                        items = new Vector<FolderItemRef>();
                    }
                    items.add(mailboxItem);
                    mailboxIdToItems.put(mailboxItem.folderId, items);
                }
                // True when no id had a row, including an empty id array; the outer handler maps
                // this to 0.
                if (mailboxIdToItems == null || mailboxIdToItems.isEmpty()) {
                    throw new IllegalStateException("Cannot find item to fetch...");
                }

                // Single-element array reused for every folder; each iteration overwrites slot 0
                // before building that folder's Sync.
                CollectionElement[] collections = new CollectionElement[1];
                // Combines the default policy code with the body preferences computed earlier; the
                // same options go to every folder.
                SyncOptions options = SyncOptions.create(
                        Policy.DEFAULT.getCode(),
                        preferences);
                // HashMap iteration order is unspecified, so which folder runs last, and whose
                // status becomes the result, is not predictable.
                for (final String folderId : mailboxIdToItems.keySet()) {
                    final Vector<FolderItemRef> items = mailboxIdToItems.get(folderId);
                    if (items == null || items.isEmpty()) {
                        continue;
                    }
                    // The folder's current sync key is read from the store and sent with the
                    // request; the response may supply a replacement.
                    final FolderId syncKey = FolderId.of(mStore.getFolderSyncKey(syncType, folderId));

                    // Currently, it is assumed that Initial Synchronization on the specified Folder
                    // must be completed before Fetch operation.
                    Assert.assertFalse(
                            "Initial synchronization on the specified folder must be completed before Fetch operation.",
                            FolderSync.isSuccess(syncKey));

                    // The collection class comes from the folder type code kept in the store.
                    final SyncClass folderClass = SyncClass.fromCode(
                            FolderSyncStore.getFolderType(contentResolver, syncType, folderId));
                    final CollectionId collectionId = CollectionId.of(folderId);
                    // One Fetch per item server id, in the order the items were grouped.
                    Fetch[] fetches = new Fetch[items.size()];
                    int i = 0;
                    for (FolderItemRef mailboxItem : items) {
                        Assert.assertNotNull("ItemId should not be NULL.", mailboxItem.itemId);
                        fetches[i] = Fetch.of(mailboxItem.itemId);
                        i++;
                    }
                    final Commands commands = Commands.ofFetches(fetches);
                    // GetChangesOption false is sent, so the request asks for the listed fetches
                    // rather than new changes.
                    collections[0] = CollectionElement.create(
                            folderClass,
                            syncKey,
                            null,
                            collectionId,
                            null,
                            null,
                            GetChangesOption.of(false),
                            null,
                            options,
                            commands);
                    // The same Sync object is reused by every retry for this folder.
                    final Sync sync = Sync.of(collections);
                    final SyncCommand request = new SyncCommand(context,
                            mAccountProvider.buildProperties(false),
                            sync);
                    FolderSyncResponse response;

                    // Same four-attempt retry as the ItemOperations route: default properties,
                    // re-provision on ProvisionException, alternate properties on any other
                    // exception, each with at most one re-provision.
                    try {
                        response = (FolderSyncResponse) request.executeWithDefaults();
                    } catch (ProvisionException e) {
                        int nCode = new Provisioner(context).provision();
                        if (nCode == 1) { // Provisioning is successful.
                            final SyncCommand request1 = new SyncCommand(context,
                                    mAccountProvider.buildProperties(false),
                                    sync);
                            response = (FolderSyncResponse) request1.executeWithDefaults();
                        } else {
                            throw new SyncFailureException("Provision failed..." + nCode);
                        }
                    } catch (Exception e) {
                        final SyncCommand request2 = new SyncCommand(context,
                                mAccountProvider.buildProperties(true),
                                sync);
                        try {
                            response = (FolderSyncResponse) request2.executeWithDefaults();
                        } catch (ProvisionException e2) {
                            int nCode = new Provisioner(context).provision();
                            if (nCode == 1) { // Provisioning is successful.
                                final SyncCommand request3 = new SyncCommand(context,
                                        mAccountProvider.buildProperties(true),
                                        sync);
                                response = (FolderSyncResponse) request3.executeWithDefaults();
                            } else {
                                throw new SyncFailureException("Provision failed..." + nCode);
                            }
                        }
                    }
                    // Checks run in order: non-null response, non-null sync data, then a
                    // per-collection status; a missing status throws ResponseException, mapped to
                    // -6.
                    Assert.assertNotNull(response);
                    if (response.getFolderSyncData() == null) {
                        throw new ResponseException("Empty Sync response.");
                    }

                    StatusElement status;
                    // The new sync key is saved before the status check, so it is kept even when
                    // this folder's status is a failure.
                    FolderId folderSyncKey = response.getFolderId(collectionId);
                    if (folderSyncKey != null) {
                        FolderSyncStore.setFolderSyncKey(
                                contentResolver, syncType, folderId, folderSyncKey.getValue());
                    }
                    status = response.getOptions(collectionId);
                    if (status == null) {
                        throw new ResponseException("Null Sync status.");
                    }
                    // A folder-level failure is only logged; later folders still run and may
                    // overwrite the result.
                    if (status == StatusElement.SUCCESS) {
                        final Fetch[] fetchResults = response.getFetches(collectionId);
                        if (fetchResults != null) {
                            for (Fetch fetch : fetchResults) {
                                // status is overwritten for each fetch, so the folder's code is
                                // that of its last fetch, or the folder status when there are no
                                // fetches.
                                status = fetch.getStatus();
                                if (status == StatusElement.SUCCESS) {
                                    final ApplicationData appData = fetch.applicationData;
                                    switch (syncType) {
                                        case 2: {
                                            // On this route email fields come from
                                            // FolderSync.emailToValues rather than
                                            // buildContentValues.
                                            final ContentValues values = FolderSync.emailToValues(
                                                    null, null, appData);
                                            // Any truncation is stored as -1.
                                            if (values.getAsInteger("body_truncated").intValue() != 0) {
                                                values.put("body_truncated", -1);
                                            }
                                            // This route stores a mime_size of 0 and forces
                                            // body_type 1, whatever preferences were sent.
                                            values.put("mime_size", 0);
                                            values.put("body_type", 1);
                                            // Unlike the ItemOperations route, the row is written
                                            // unconditionally and the attachment check does not
                                            // depend on the store's return value.
                                            mStore.addOrReplaceItem(2, values,
                                                    folderId, fetch.serverId.getValue(), true);
                                            if (isAttachmentEnabled
                                                    && values.getAsInteger("body_truncated").intValue() == 0
                                                    && fetch.getPolicy() != Policy.PLAIN) {
                                                // The row id is looked up only when attachments will
                                                // be downloaded.
                                                final long rowId = FolderSyncStore.getItemId(contentResolver,
                                                        syncType, folderId, fetch.serverId.getValue());
                                                SyncControllerService.downloadAttachments(
                                                        context, rowId);
                                            }
                                            break;
                                        }
                                        // Types 3, 4 and 5 all use FolderSync.itemToValues and
                                        // differ only in the type passed to the store.
                                        case 3:
                                            mStore.addOrReplaceItem(3,
                                                    FolderSync.itemToValues(null, null, appData),
                                                    folderId, fetch.serverId.getValue(), true);
                                            break;
                                        case 4:
                                            mStore.addOrReplaceItem(4,
                                                    FolderSync.itemToValues(null, null, appData),
                                                    folderId, fetch.serverId.getValue(), true);
                                            break;
                                        case 5:
                                            mStore.addOrReplaceItem(5,
                                                    FolderSync.itemToValues(null, null, appData),
                                                    folderId, fetch.serverId.getValue(), true);
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    EventLog.logError(context, logTag, "Sync[Fetch] failed... " + status);
                                }
                            }
                        }
                    } else {
                        EventLog.logError(context, logTag, "Sync failed... " + status);
                    }
                    // Overwritten for each folder, so the last folder processed decides the
                    // returned code.
                    result = status.getCode();
                }
            }
        } catch (HttpResponseException e) {
            // Placed ahead of ClientProtocolException, its superclass, so HTTP errors return their
            // status code instead of -15.
            result = e.getStatusCode();
            EventLog.logError(context, logTag, e.toString());
        } catch (IllegalStateException e) {
            // Raised when no id resolved to a row; returns 0, the same as null ids.
            result = 0;
            EventLog.logError(context, logTag, e.toString());
        } catch (SocketException e) {
            result = -1;
            EventLog.logError(context, logTag, e.toString());
        } catch (SocketTimeoutException e) {
            // Must precede its superclass InterruptedIOException so a timeout yields -2 instead of
            // -12.
            result = -2;
            EventLog.logError(context, logTag, e.toString());
        } catch (InterruptedIOException e) {
            result = -12;
            EventLog.logError(context, logTag, e.toString());
        } catch (UnknownHostException e) {
            result = -3;
            EventLog.logError(context, logTag, e.toString());
        } catch (SSLException e) {
            result = -4;
            EventLog.logError(context, logTag, e.toString());
        } catch (AuthException e) {
            result = -5;
            EventLog.logError(context, logTag, e.toString());
        } catch (ResponseException e) {
            result = -6;
            EventLog.logError(context, logTag, e.toString());
        } catch (SyncFailureException e) {
            result = -7;
            EventLog.logError(context, logTag, e.toString());
        } catch (ProvisionException e) {
            result = -8;
            EventLog.logError(context, logTag, e.toString());
        } catch (MalformedURLException e) {
            result = -13;
            EventLog.logError(context, logTag, e.toString());
        } catch (ProtocolException e) {
            result = -14;
            EventLog.logError(context, logTag, e.toString());
        } catch (ClientProtocolException e) {
            result = -15;
            EventLog.logError(context, logTag, e.toString());
        } catch (IOException e) {
            // Catches any IOException not matched by the more specific handlers above.
            result = -16;
            EventLog.logError(context, logTag, e.toString());
        } catch (SyncException e) {
            result = -999;
            EventLog.logError(context, logTag, e.toString());
        }
        return result;
    }

    /**
     * Converts one ItemOperations result into ContentValues keyed by local column names; returns
     * null when the item has no application data, which the caller skips.
     */
    private ContentValues buildContentValues(FilterClause item) {
        Assert.assertNotNull(item);
        ContentValues result = null;
        if (item.applicationData != null) {
            result = new ContentValues();
            // folder_id and item_id use the same fallbacks as executeFetch: the search folder
            // name, and the alternate server id.
            result.put("folder_id", (item.collectionId != null)
                    ? item.collectionId.getValue()
                    : "moxier:search_folder");
            if (item.serverId != null) {
                result.put("item_id", item.serverId.getValue());
            } else if (item.alternateServerId != null) {
                result.put("item_id", item.alternateServerId.getValue());
            }
            // Email fields are read from emailProperties.
            EmailItemData emailProp = item.applicationData.emailProperties;
            if (emailProp != null) {
                if (emailProp.body != null) {
                    result.put("body", emailProp.body.getValue());
                }
                if (emailProp.bodyTruncated != null) {
                    result.put("body_truncated", emailProp.bodyTruncated.getCode());
                } else {
                    // A missing truncation flag counts as complete, which keeps body_truncated
                    // non-null for the caller's integer check.
                    result.put("body_truncated", 0);
                }
                if (emailProp.estimatedSize != null) {
                    result.put("estimated_size", emailProp.estimatedSize.getValue());
                }
                if (emailProp.cc != null) {
                    result.put("cc", emailProp.cc.getValue());
                }
                Date dateTime;
                // A value that does not match the pattern is replaced by the current time rather
                // than dropped.
                if (emailProp.dateReceived != null) {
                    try {
                        dateTime = utcDateFormat.parse(emailProp.dateReceived.getValue());
                    } catch (ParseException e) {
                        dateTime = new Date(System.currentTimeMillis());
                        e.printStackTrace();
                    }
                    result.put("date_received", dateTime.getTime());
                }
                if (emailProp.displayTo != null) {
                    result.put("display_to", emailProp.displayTo.getValue());
                }
                if (emailProp.from != null) {
                    // The raw sender value is kept, and a display name extracted from it goes into
                    // display_from.
                    result.put("from_message", emailProp.from.getValue());
                    result.put("display_from",
                            AddressUtils.extractDisplayName(emailProp.from.getValue()));
                }
                if (emailProp.importance != null) {
                    result.put("importance", emailProp.importance.getCode());
                }
                // message_type and report_type are both derived from the message class string.
                if (emailProp.messageClass != null) {
                    final String messageClass = emailProp.messageClass.getValue();
                    result.put("message_class", messageClass);
                    result.put("message_type", MailContract.getMessageType(messageClass));
                    result.put("report_type", MailContract.getReportType(messageClass));
                }
                if (emailProp.read != null) {
                    result.put("read", emailProp.read.getCode());
                }
                if (emailProp.replyTo != null) {
                    result.put("reply_to", emailProp.replyTo.getValue());
                }
                if (emailProp.subject != null) {
                    result.put("subject", emailProp.subject.getValue());
                }
                if (emailProp.toMessage != null) {
                    result.put("to_message", emailProp.toMessage.getValue());
                }
            }
            Properties2 gtdProp = item.applicationData.properties;
            if (gtdProp != null) {
                if (gtdProp.body != null) {
                    result.put("body", gtdProp.body.getValue());
                }
                if (gtdProp.bodyType != null) {
                    result.put("body_type", gtdProp.bodyType.getCode());
                }
                // Only presence matters here: any truncated element gives 1 and none gives 0,
                // overriding the flag taken from the email properties.
                result.put("body_truncated",
                        (gtdProp.truncated != null) ? 1 : 0);
                if (gtdProp.estimatedSize != null) {
                    result.put("estimated_size", gtdProp.estimatedSize.getValue());
                }
            }
            // native_body_type is recorded whenever present, independently of either property
            // block.
            if (item.applicationData.nativeBodyType != null) {
                result.put("native_body_type", item.applicationData.nativeBodyType.getValue());
            }
        }
        return result;
    }
}
