/*
 * Drains queues of pending sync commands kept as rows in per-kind content-provider tables, runs
 * each command against the server through SyncControllerService or helper fetchers, and records
 * the outcome back on those rows. Static enqueue methods insert command rows and broadcast
 * COMMAND_QUEUED. runSync, called with a folder kind, reads the queued command codes and runs the
 * send or item, move, delete, fetch and folder-sync handlers in a fixed order. Apart from
 * syncDirtyItems, the handlers that act on rows follow one protocol: select rows, claim them with
 * markPendingItems, run the operation, then pass its status code to updateSyncStatus, which
 * deletes, unmarks or reports the rows. A status of 1 selects the DONE broadcast and any other
 * status the FAILED one.
 */
package com.dorrezo.hermes.engine;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.util.EmailCommands;
import com.dorrezo.hermes.util.EventLog;
import com.dorrezo.hermes.util.FolderKinds;
import com.dorrezo.hermes.util.ProviderUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import junit.framework.Assert;

/**
 * Holds no state beyond the service reference. The static methods work without an instance, while
 * runSync and its private handlers need the service for server calls.
 */
public class SyncCommandProcessor {

	/**
	 * Tag passed to EventLog by this class's logging calls, except the outbox-location warning in
	 * sendOutboxMessage, which uses its own tag.
	 */
	private static final String TAG = SyncCommandProcessor.class.getSimpleName();

	/**
	 * Server-side work is delegated here: folder syncs, syncs of a folder for given server ids,
	 * and uploads of local rows.
	 */
	private final SyncControllerService syncService;
	/**
	 * Same object as syncService, seen as a Context for content-resolver access and broadcasts.
	 */
	private final Context context;
	
	/**
	 * The service doubles as the Context. The assertion fails fast on a null service, because
	 * every handler needs the resolver.
	 */
	SyncCommandProcessor(SyncControllerService syncService) {
		this.syncService = syncService;
		context = this.syncService;
		Assert.assertNotNull(context);
	}
	
	/**
	 * Claims the command rows picked by selection by setting sync_mark to 1, then reports whether
	 * any row matches.
	 */
	private static boolean markPendingItems(Context context, int folderKind, String selection) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = ProviderUtils.getItemUri(folderKind);
		ContentValues values = new ContentValues();
		// Setting sync_mark before the work starts tags the rows as in progress; updateSyncStatus
		// later clears the mark or deletes the rows.
		values.put("sync_mark", 1);
		resolver.update(uri, values, selection, null);
		// The query after the update shows whether anything matched. A selection that matches
		// nothing, such as a command already removed, makes the caller skip the work.
		Cursor cursor = resolver.query(uri, new String[] { "_id" }, selection, null, null);
		if (cursor != null) {
			try {
				return cursor.getCount() > 0;
			} finally {
				cursor.close();
			}
		}
		// A null cursor counts as nothing to do.
		return false;
	}

	/**
	 * Zeroes try_count on the rows of the item tables for folder kinds 4, 3, 2 and 5. There is no
	 * selection, so every row in each table is touched.
	 */
	static void resetTryCounts(Context context) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("try_count", 0);
		for (int folderKind : new int[] { 4, 3, 2, 5 }) {
			resolver.update(ProviderUtils.getItemUri(folderKind), values, null, null);
		}
	}

	/**
	 * Applies a status code to the command rows picked by selection and returns a try count.
	 * Callers pass the same selection they gave markPendingItems, so the result covers exactly the
	 * claimed batch.
	 */
	private static int updateSyncStatus(Context context, int folderKind, String selection, int statusCode) throws EngineException {
		int tryCount = 0;
		ContentResolver resolver = context.getContentResolver();
		Uri uri = ProviderUtils.getItemUri(folderKind);
		ContentValues values = new ContentValues();
		switch (statusCode) {
		// -7 only releases the claim and leaves the rows queued for a later run.
		case -7:
			values.put("sync_mark", 0);
			resolver.update(uri, values, selection, null);
			break;
		// Status 1 and the negative codes listed with it end the command: its rows are deleted, so
		// they are not run again.
		case 1:
		case -99:
		case -100:
		case -101:
		case -102:
		case -103:
		case -104:
		case -106:
			resolver.delete(uri, selection, null);
			break;
		// Any other code reads the first matching row's try_count and returns it plus one (a
		// stored 2 gives 3), then releases the claim.
		default:
			Cursor cursor = resolver.query(uri, new String[] { "try_count", "max_try_count" }, selection, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						tryCount = cursor.getInt(0) + 1;
						cursor.getInt(1);
					}
				} finally {
					cursor.close();
				}
			}
			values.put("sync_mark", 0);
			resolver.update(uri, values, selection, null);
			// If no row matches the selection after the unmark, EngineException is thrown with a
			// too-many-trials message. Callers catch it to log, notify, suspend auto sync or move
			// a message back to drafts.
			cursor = resolver.query(uri, new String[] { "_id" }, selection, null, null);
			if (cursor != null) {
				try {
					if(cursor.getCount() <= 0) {
						throw new EngineException("Too many trial failed...");
					}
				} finally {
					cursor.close();
				}
			}
		}
		// Stays 0 for the terminal and -7 branches, and when no row was found.
		return tryCount;
	}

	/**
	 * Collects the command codes of every row in this kind's item table. The HashSet drops
	 * duplicates, so the caller only tests membership.
	 */
	private HashSet loadCommands(int folderKind) {
		ContentResolver resolver = context.getContentResolver();
		HashSet set = new HashSet();
		Cursor cursor = resolver.query(ProviderUtils.getItemUri(folderKind), new String[] { "command" }, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						set.add(cursor.getInt(0));
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
		return set;
	}

	/**
	 * Single pass over one folder kind's queue, run in a fixed order; each handler re-queries its
	 * own rows, so this method passes only the kind.
	 */
	void runSync(int folderKind) {
		// With no network, or with sync disabled for this kind, nothing runs and the queue stays
		// as it is for a later call.
		if (!HermesUtils.isNetworkConnected(context)) {
			return;
		}
		if (!FolderKinds.isSyncEnabled(context.getContentResolver(), folderKind)) {
			return;
		}
		// Read once up front, so commands queued while the handlers run are not seen by the
		// command-0 check below.
		HashSet commands = loadCommands(folderKind);
		if (commands.isEmpty()) {
			return;
		}
		// Kind 2 sends at most one queued message per run in place of the item-command pass.
		if (folderKind == 2) {
			sendOutboxMessage();
		} else {
			processItemCommands(folderKind);
		}
		// Moves and deletes run before the fetches and before the folder sync.
		processMoveCommands(folderKind);
		processDeleteCommands(folderKind);
		fetchPendingItems(context, folderKind);
		// Folder sync runs only when a command 0 row was present at the start. Kind 2 skips the
		// dirty-item upload that follows.
		if (commands.contains(0)) {
			syncFolders(folderKind);
			if (folderKind != 2) {
				syncDirtyItems(folderKind);
			}
		}
	}
	
	/**
	 * Uploads source rows marked sync_dirty that have no server item_id yet, batching them per
	 * folder through syncFolderItems.
	 */
	private void syncDirtyItems(int folderKind) {
		ContentResolver resolver = context.getContentResolver();
		Uri sourceUri = ProviderUtils.getSourceUri(folderKind);
		// Returns early when no such rows exist at all. A null cursor falls through to the full
		// scan.
		Cursor cursor = resolver.query(sourceUri, new String[] { "_id" }, "item_id IS NULL AND sync_dirty=1", null, null);
		if (cursor != null) {
			try {
				if (cursor.getCount() <= 0) {
					return;
				}
			} finally {
				cursor.close();
			}
		}
		
		long[] itemIds = null;
		// Rows that have no folder are gathered separately; itemIds stays null if there are none.
		cursor = resolver.query(sourceUri, new String[] { "_id" }, "folder_id IS NULL AND item_id IS NULL AND sync_dirty=1", null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					itemIds = new long[cursor.getCount()];
					int i = 0;
					do {
						itemIds[i++] = cursor.getLong(0);
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
		
		cursor = resolver.query(ProviderUtils.getFolderUri(folderKind), new String[] { "folder_id", "folder_type" }, null, null, null);
		if (cursor != null) {
			// Folderless rows are sent to folders whose folder_type equals this kind's mapped
			// type. If several folders share that type, each receives the same ids.
			int folderType = FolderSyncStore.toFolderKindId(folderKind);
			try {
				if (cursor.moveToFirst()) {
					do {
						String folderId = cursor.getString(0);
						int type = cursor.getInt(1);
						if (itemIds != null && folderType == type) {
							syncService.syncFolderItems(folderKind, itemIds, folderId);
						}
						
						// Each folder's own dirty, unsynced rows go to the server in one batch.
						// Folders with none make no call.
						Cursor itemCursor = resolver.query(sourceUri, new String[] { "_id" }, "folder_id=? AND item_id IS NULL AND sync_dirty=1", new String[] { folderId }, null);
						if (itemCursor != null) {
							try {
								if (itemCursor.moveToFirst()) {
									long[] folderItemIds = new long[itemCursor.getCount()];
									int i = 0;
									do {
										folderItemIds[i++] = itemCursor.getLong(0);
									} while (itemCursor.moveToNext());
									
									syncService.syncFolderItems(folderKind, folderItemIds, folderId);
								}
							} finally {
								itemCursor.close();
							}
						}
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * Handles command 200 rows one by one. Each row names a local row (item_rowid) to push to the
	 * server, either by its server id or, when it has none, by row id.
	 */
	private void processItemCommands(int folderKind) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = ProviderUtils.getSourceUri(folderKind);
		
		// pos and total feed the progress broadcasts. pos advances only for claimed rows, so the
		// third claimed of five rows reports CurrentPos 3 and TotalCount 5.
		Cursor cursor = resolver.query(ProviderUtils.getItemUri(folderKind), new String[] { "folder_id", "item_rowid" }, "command=200 AND folder_kind=" + folderKind, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					int pos = 1;
					int total = cursor.getCount();
					do {
						String folderId = cursor.getString(0);
						long itemId = cursor.getLong(1);

						// A command whose source row no longer exists is skipped, and its row
						// stays in the table.
						Cursor cursor2 = resolver.query(uri, new String[] { "item_id", "folder_id" }, "_id=" + itemId, null, null);
						if (cursor2 != null) {
							try {
								if (cursor2.moveToFirst()) {
									String itemUUId = cursor2.getString(0);
									// Selecting by item_rowid covers every command 200 row for the
									// same item, so duplicates are claimed and resolved together.
									String selection = "command=200 AND item_rowid=" + itemId;
									if (markPendingItems(context, folderKind, selection)) {
										Intent intent = new Intent("com.dorrezo.hermes.intent.action.SYNC_ITEMS_STARTED");
										intent.putExtra("StatusCode", 1);
										intent.putExtra("FolderId", folderId);
										intent.putExtra("CurrentPos", pos++);
										intent.putExtra("TotalCount", total);
										intent.putExtra("FolderKind", folderKind);
										context.sendBroadcast(intent);
										// A command row without a folder falls back to the source
										// row's folder. The assertion fails if that is null too.
										if (folderId == null) {
											folderId = cursor2.getString(1);
											Assert.assertNotNull("this item may not added to the server.", folderId);
										}
										int statusCode;
										// With a server item_id the folder is synced for that one
										// id; without one, the local row is uploaded by its row
										// id.
										if (itemUUId != null) {
											statusCode = syncService.syncFolderWithItems(folderKind, folderId, new String[] { itemUUId });
										} else {
											statusCode = syncService.syncFolderItems(folderKind, new long[] { itemId }, folderId);
										}
										// A failed status update is only logged. The DONE or
										// FAILED broadcast still follows and depends on status 1
										// alone.
										try {
											updateSyncStatus(context, folderKind, selection, statusCode);
										} catch (EngineException e) {
											EventLog.logError(context, TAG, "UpdateItems failed..." + statusCode);
										}
										if (statusCode == 1) {
											context.sendBroadcast(intent.setAction("com.dorrezo.hermes.intent.action.SYNC_ITEMS_DONE"));
										} else {
											context.sendBroadcast(intent.setAction("com.dorrezo.hermes.intent.action.SYNC_ITEMS_FAILED"));
										}
									}
								}
							} finally {
								cursor2.close();
							}
						}
						
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
	}

    /**
     * Visits every command 402 row and passes its source folder and arg1 target to moveItems,
     * which re-selects all rows sharing that pair and handles them as one batch.
     */
    private void processMoveCommands(int folderKind) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(ProviderUtils.getItemUri(folderKind), new String[] { "folder_id", "arg1" }, "command=402", null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						String folderId = cursor.getString(0);
						String newfolderId = cursor.getString(1);
						moveItems(folderKind, folderId, newfolderId);
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * Visits each command 401 row of this kind and passes its folder to deleteItems, which batches
	 * every 401 row of that folder. A null folder_id selects the rows with no folder.
	 */
	private void processDeleteCommands(int folderKind) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(ProviderUtils.getItemUri(folderKind), new String[] { "folder_id" }, "command=401 AND folder_kind=" + folderKind, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						String folderId = cursor.getString(0);
						deleteItems(folderKind, folderId);
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
	}
	
	/**
	 * Runs one server folder sync per command 0 row of this kind and broadcasts progress. When
	 * retries are exhausted, it switches the folder's auto_sync from 1 to 2.
	 */
	private void syncFolders(int folderKind) {
		ContentResolver resolver = context.getContentResolver();
		Uri folderUri = ProviderUtils.getFolderUri(folderKind);
		Cursor cursor = resolver.query(ProviderUtils.getItemUri(folderKind), new String[] { "_id", "folder_id" }, "command=0 AND folder_kind=" + folderKind, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					int pos = 1;
					int total = cursor.getCount();
					do {
						long itemId = cursor.getLong(0);
						String folderId = cursor.getString(1);
						long folderRowId = 0;
						int folderType;
						ContentValues values;
						// A row without folder_id targets the folder that queryValues finds for
						// this kind's mapped folder_type. Rows whose folder cannot be found are
						// skipped and stay queued.
						if (folderId == null) {
							folderType = FolderSyncStore.toFolderKindId(folderKind);
							values = FolderSyncStore.queryValues(resolver, folderKind, new String[] { "_id", "display_name", "folder_id" }, "folder_type=" + folderType, null);
							if (values == null) {
								// In a do-while, continue goes to the loop condition, so the
								// cursor still advances to the next row.
								continue;
							}
							
							folderId = values.getAsString("folder_id");
						} else {
							values = FolderSyncStore.queryValues(resolver, folderKind, new String[] { "_id", "display_name", "folder_id" }, "folder_id=?", new String[] { folderId });
							if (values == null) {
								continue;
							}
						}
						folderRowId = values.getAsLong("_id");
						// Losing the network stops the whole pass, and the remaining rows stay
						// queued.
						if (!HermesUtils.isNetworkConnected(context)) {
							break;
						}
						if (markPendingItems(context, folderKind, "_id=" + itemId)) {
							Intent intent = new Intent("com.dorrezo.hermes.intent.action.SYNC_ITEMS_STARTED");
							intent.putExtra("StatusCode", 1);
							intent.putExtra("FolderRowId", folderRowId);
							intent.putExtra("CurrentPos", pos++);
							intent.putExtra("TotalCount", total);
							intent.putExtra("FolderKind", folderKind);
							context.sendBroadcast(intent);

							int statusCode  = syncService.handleFolderSync(folderKind, folderId);
							int tryCount = 0;
							// The start broadcast carried 1; the result broadcasts reuse the
							// intent with the real status.
							intent.putExtra("StatusCode", statusCode);
							try {
								tryCount = updateSyncStatus(context, folderKind, "_id=" + itemId, statusCode);
							} catch (EngineException e) {
								EventLog.logError(context, TAG, "SyncItems failed..." + statusCode);
								values = new ContentValues();
								// Only folders with auto_sync 1 are changed, so the warning is
								// logged only when a folder actually moved to 2.
								values.put("auto_sync", 2);
								if (resolver.update(folderUri, values, "folder_id=? AND auto_sync=1", new String[] { folderId }) > 0) {
									EventLog.logWarning(context, TAG, "SyncMode: AUTO -> SUSPENDED - folderId:" + folderId);
								}
							}
							if (statusCode == 1) {
								context.sendBroadcast(intent.setAction("com.dorrezo.hermes.intent.action.SYNC_ITEMS_DONE"));
								// filter_dirty is cleared only after a successful sync.
								values = new ContentValues();
								values.put("filter_dirty", 0);
								resolver.update(folderUri, values, FolderSyncStore.folderIdSelection(folderId), null);
							} else {
								// TryCount comes from updateSyncStatus and stays 0 when that
								// method threw.
								intent.putExtra("TryCount", tryCount);
								context.sendBroadcast(intent.setAction("com.dorrezo.hermes.intent.action.SYNC_ITEMS_FAILED"));
							}
						}
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
	}
	
	/**
	 * Dispatches each queued fetch row (commands 100, 701, 800 and 900) of this kind to a handler
	 * by command and folder. Each handler batches every row of its command in that folder. Returns
	 * true if any handler found rows.
	 */
	static boolean fetchPendingItems(Context context, int folderKind) {
		boolean pendingItemFetched = false;
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(ProviderUtils.getItemUri(folderKind), new String[] { "command", "folder_id" }, "command IN (100, 701, 800, 900) AND folder_kind=" + folderKind, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						int command = cursor.getInt(0);
						String folderId = cursor.getString(1);
						if (command == 100) {
							pendingItemFetched |= fetchItems(context, folderKind, folderId);
						} else if (command == 800) {
							pendingItemFetched |= fetchMimeItems(context, folderKind, folderId);
						} else if (command == 900) {
							pendingItemFetched |= fetchSmimeItems(context, folderKind, folderId);
						} else {
							pendingItemFetched |= fetchInlineAttachments(context, folderKind, folderId);
						}
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
		return pendingItemFetched;
	}

	/**
	 * Sends the message of the first command 101 row in the kind 2 queue. Returns true only when
	 * the send ran and its status was applied without EngineException.
	 */
	private boolean sendOutboxMessage() {
		ContentResolver resolver = context.getContentResolver();

		long itemId = -1;
		long messageId = -1;
		Uri uri = ProviderUtils.getItemUri(2);
		Cursor cursor = resolver.query(
				uri, 
				new String[] { "_id", "item_rowid" }, 
				"command=101", 
				null, null);
		
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					itemId = cursor.getLong(0);
					messageId = cursor.getLong(1);
				}
			} finally {
				cursor.close();
			}
		}
		// Both ids must be positive. With no row they keep -1 and nothing happens.
		if (itemId > 0 && messageId > 0) {
			ContentValues values = MailContract.queryMessageValues(resolver, new String[] { "folder_type" }, messageId);
			// A message that no longer exists, or whose folder_type is not 6, has its command row
			// dropped instead of being sent.
			if (values == null || values.getAsInteger("folder_type") != 6) {
				resolver.delete(uri, "_id=" + itemId, null);
				EventLog.logWarning(context, "SendMail", "The message is not located in the outbox.");
				return false;
			}
			// The network check comes after the folder check, so stale commands are cleaned up
			// even offline.
			if (!HermesUtils.isNetworkConnected(context)) {
				return false;
			}
			if (markPendingItems(context, 2, "_id=" + itemId)) {
				int statusCode = SyncControllerService.sendMessage(context, messageId);
				try {
					updateSyncStatus(context, 2, "_id=" + itemId, statusCode);
					// On status 1 the message row is deleted and listeners are notified. Other
					// statuses that don't throw leave the message where it is.
					if (statusCode == 1) {
						// remove it from Outbox folder.
						resolver.delete(MailContract.MESSAGE_URI, "_id=" + messageId, null);
						resolver.notifyChange(MailContract.MESSAGE_URI, null);
						HermesUtils.sendFolderChangeBroadcasts(context);
					}
					return true;
				} catch (EngineException e) {
					// When retries are exhausted, the message moves to the draft folder (created
					// if needed), folder listeners are notified and a sending-failed notification
					// is shown.
					ContentValues values2 = new ContentValues();
					values2.put("folder_id", FolderHelper.getOrCreateDraftFolder(resolver));
					resolver.update(MailContract.MESSAGE_URI, values2, "_id=" + messageId, null);
					HermesUtils.sendFolderChangeBroadcasts(context);
					EventLog.logError(context, TAG, "SendMail failed..." + statusCode);
					HermesUtils.showWarningNotification(context, context.getString(R.string.noti_sending_failed_title), HermesUtils.getErrorMessage(context, statusCode));
				}
			}
		}
		return false;
	}
	
	/**
	 * Moves every item queued with command 402 from folderId to newFolderId in one ItemMover call,
	 * then applies its status to all of those rows together.
	 */
	private void moveItems(int folderKind, String folderId, String newFolderId) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(ProviderUtils.getItemUri(folderKind), new String[] { "_id", "item_id" }, "command=402 AND folder_id=? AND arg1=?", new String[] { folderId, newFolderId }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					long[] itemRowIds = new long[cursor.getCount()];
					String[] itemIds = new String[cursor.getCount()];
					int i = 0;
					do {
						itemRowIds[i] = cursor.getLong(0);
						itemIds[i++] =  cursor.getString(1);
					} while (cursor.moveToNext());

					// The row ids become an IN selection, so the claim and the status update cover
					// exactly this batch.
					StringBuilder sb = new StringBuilder();
					HermesUtils.appendPrimitiveLongs(sb, itemRowIds);
					String selection = "_id IN (" + sb.toString() + ")";
					if (markPendingItems(context, folderKind, selection)) {
						int statusCode = 0;
						// Without a target folder no move runs, and status 0 takes
						// updateSyncStatus's default branch.
						if (newFolderId != null) {
							statusCode = new ItemMover(context, folderKind, folderId, itemIds, newFolderId).execute();
						}
						
						try {
							updateSyncStatus(context, folderKind, selection, statusCode);
						} catch (EngineException e) {
							EventLog.logError(context, TAG, "MoveItems failed..." + statusCode);
							HermesUtils.showWarningNotification(context, context.getString(R.string.noti_moving_failed_title), HermesUtils.getErrorMessage(context, statusCode));
						}
					}
				}
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * Deletes on the server the items queued with command 401 in one folder, or in no folder when
	 * folderId is null, using a single ItemIdSyncTask.
	 */
	private void deleteItems(int folderKind, String folderId) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor;
		Uri uri = ProviderUtils.getItemUri(folderKind);
		if(folderId != null) {
			cursor = resolver.query(uri, new String[] { "_id", "item_id" }, "command=401 AND folder_id=?", new String[] { folderId }, null);
		} else {
			cursor = resolver.query(uri, new String[] { "_id", "item_id" }, "command=401 AND folder_id IS NULL", null, null);
		}
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					long[] itemRowIds = new long[cursor.getCount()];
					// Rows without a server item_id exist only locally. They are still claimed and
					// resolved, but only present ids are sent, and the set merges duplicates.
					HashSet itemIdsSet = new HashSet();
					int i = 0;
					do {
						itemRowIds[i++] = cursor.getLong(0);
						if (!cursor.isNull(1)) {
							itemIdsSet.add(cursor.getString(1));
						}
					} while (cursor.moveToNext());
					
					StringBuilder sb = new StringBuilder();
					HermesUtils.appendPrimitiveLongs(sb, itemRowIds);
					String selection = "_id IN (" + sb.toString() + ")";
					if (markPendingItems(context, folderKind, selection)) {
						int statusCode;
						if (itemIdsSet.size() > 0) {
							String[] itemIds = (String[])itemIdsSet.toArray(new String[itemIdsSet.size()]);
							statusCode = new ItemIdSyncTask(context, folderKind, folderId, itemIds).execute();
						} else {
							statusCode = 1;
						}
						try {
							updateSyncStatus(context, folderKind, selection, statusCode);
						} catch (EngineException e) {
							EventLog.logError(context, TAG, "DeleteItems failed..." + statusCode);
							HermesUtils.showWarningNotification(context, context.getString(R.string.noti_deleting_failed_title), HermesUtils.getErrorMessage(context, statusCode));
						}
					}
				}
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * Fetches every command 900 item of one folder as a batch. Command row ids drive the claim and
	 * status update; item row ids drive the fetch and the broadcasts.
	 */
	private static boolean fetchSmimeItems(Context context, int folderKind, String folderId) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(ProviderUtils.getItemUri(folderKind), new String[] { "_id", "item_rowid" }, "command=900 AND folder_id=?", new String[] { folderId }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					long[] itemIds = new long[cursor.getCount()];
					long[] itemRowIds = new long[cursor.getCount()];
					int i = 0;
					do {
						itemIds[i] = cursor.getLong(0);
						itemRowIds[i++] =  cursor.getLong(1);
					} while (cursor.moveToNext());
					
					if (itemRowIds.length > 0) {
						StringBuilder sb = new StringBuilder();
						HermesUtils.appendPrimitiveLongs(sb, itemIds);
						String selection = "_id IN (" + sb.toString() + ")";
						if (markPendingItems(context, folderKind, selection)) {
							Intent intent = new Intent("com.dorrezo.hermes.intent.action.FETCH_SMIME_ITEM_STARTED");
							intent.putExtra("StatusCode", 1);
							intent.putExtra("ItemRowIds", itemRowIds);
							context.sendBroadcast(intent);
							
							int statusCode;
							try {
								AccountProvider provider = AccountProvider.getInstance(context);
								ProtocolVersion protocolVersion;
								// A missing account shows up from getProtocolVersion as
								// IllegalStateException. It is rethrown as
								// AccountNotFoundException so one handler covers it.
								try {
									protocolVersion = provider.getProtocolVersion();
								} catch (IllegalStateException e) {
									throw new AccountNotFoundException();
								}
								// Protocol versions at or above MIN_ATTACHMENT_DECRYPT use
								// AttachmentFetcher2; older ones use AttachmentFetcher.
								if (protocolVersion.compareTo(ProtocolVersion.MIN_ATTACHMENT_DECRYPT) >= 0) {
									statusCode = new AttachmentFetcher2(context, folderKind, itemRowIds).fetchItems();
								} else {
									statusCode = new AttachmentFetcher(context, folderKind, itemRowIds).fetch();
								}
							} catch (AccountNotFoundException e) {
								EventLog.logError(context, TAG, "FetchSMIMEItems failed..." + e.getMessage());
								// -999 is not in updateSyncStatus's terminal list, so it takes the
								// default branch there.
								statusCode = -999;
							} catch (IllegalStateException e) {
								EventLog.logError(context, TAG, "FetchSMIMEItems failed..." + e.getMessage());
								statusCode = -999;
							}
							intent.putExtra("StatusCode", statusCode);
							try {
								updateSyncStatus(context, folderKind, selection, statusCode);
							} catch (EngineException e) {
								EventLog.logError(context, TAG, "FetchItems failed..." + statusCode);
							}
							if (statusCode == 1) {
								context.sendBroadcast(intent.setAction("com.dorrezo.hermes.intent.action.FETCH_SMIME_ITEM_DONE"));
							} else {
								context.sendBroadcast(intent.setAction("com.dorrezo.hermes.intent.action.FETCH_SMIME_ITEM_FAILED"));
							}
						}
						// Returns true whenever rows were found, even if the claim matched none.
						return true;
					}
				}
			} finally {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Same batch flow as fetchSmimeItems for command 800 rows, fetching with MessageBodyFetcher.
	 * An IllegalStateException becomes status -999.
	 */
	private static boolean fetchMimeItems(Context context, int folderKind, String folderId) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(ProviderUtils.getItemUri(folderKind), new String[] { "_id", "item_rowid" }, "command=800 AND folder_id=?", new String[] { folderId }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					long[] itemIds = new long[cursor.getCount()];
					long[] itemRowIds = new long[cursor.getCount()];
					int i = 0;
					do {
						itemIds[i] = cursor.getLong(0);
						itemRowIds[i++] =  cursor.getLong(1);
					} while (cursor.moveToNext());
					
					if (itemRowIds.length > 0) {
						StringBuilder sb = new StringBuilder();
						HermesUtils.appendPrimitiveLongs(sb, itemIds);
						String selection = "_id IN (" + sb.toString() + ")";
						if (markPendingItems(context, folderKind, selection)) {
							Intent intent = new Intent("com.dorrezo.hermes.intent.action.FETCH_MIME_ITEM_STARTED");
							intent.putExtra("StatusCode", 1);
							intent.putExtra("ItemRowIds", itemRowIds);
							context.sendBroadcast(intent);
							
							int statusCode;
							try {
								statusCode = new MessageBodyFetcher(context, folderKind, itemRowIds).fetchItems();
							} catch (IllegalStateException e) {
								EventLog.logError(context, TAG, "FetchItems failed..." + e.getMessage());
								statusCode = -999;
							}
							intent.putExtra("StatusCode", statusCode);
							try {
								updateSyncStatus(context, folderKind, selection, statusCode);
							} catch (EngineException e) {
								EventLog.logError(context, TAG, "FetchItems failed..." + statusCode);
							}
							if (statusCode == 1) {
								context.sendBroadcast(intent.setAction("com.dorrezo.hermes.intent.action.FETCH_MIME_ITEM_DONE"));
							} else {
								context.sendBroadcast(intent.setAction("com.dorrezo.hermes.intent.action.FETCH_MIME_ITEM_FAILED"));
							}
						}
						return true;
					}
				}
			} finally {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Same batch flow for command 100 rows through ItemSyncFetcher. No exception is mapped to a
	 * status here.
	 */
	private static boolean fetchItems(Context context, int folderKind, String folderId) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(ProviderUtils.getItemUri(folderKind), new String[] { "_id", "item_rowid" }, "command=100 AND folder_id=?", new String[] { folderId }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					long[] itemIds = new long[cursor.getCount()];
					long[] itemRowIds = new long[cursor.getCount()];
					int i = 0;
					do {
						itemIds[i] = cursor.getLong(0);
						itemRowIds[i++] =  cursor.getLong(1);
					} while (cursor.moveToNext());
					
					if (itemRowIds.length > 0) {
						StringBuilder sb = new StringBuilder();
						HermesUtils.appendPrimitiveLongs(sb, itemIds);
						String selection = "_id IN (" + sb.toString() + ")";
						if (markPendingItems(context, folderKind, selection)) {
							Intent intent = new Intent("com.dorrezo.hermes.intent.action.FETCH_ITEM_STARTED");
							intent.putExtra("StatusCode", 1);
							intent.putExtra("ItemRowIds", itemRowIds);
							context.sendBroadcast(intent);
							
							int statusCode = new ItemSyncFetcher(context, folderKind, itemRowIds).executeFetch();
							intent.putExtra("StatusCode", statusCode);
							try {
								updateSyncStatus(context, folderKind, selection, statusCode);
							} catch (EngineException e) {
								EventLog.logError(context, TAG, "FetchItems failed..." + statusCode);
							}
							if (statusCode == 1) {
								context.sendBroadcast(intent.setAction("com.dorrezo.hermes.intent.action.FETCH_ITEM_DONE"));
							} else {
								context.sendBroadcast(intent.setAction("com.dorrezo.hermes.intent.action.FETCH_ITEM_FAILED"));
							}
						}
						return true;
					}
				}
			} finally {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Unlike the other fetch handlers, command 701 rows are claimed and processed one at a time,
	 * each downloading the attachments of one item row. A failure therefore affects only that
	 * row's status.
	 */
	private static boolean fetchInlineAttachments(Context context, int folderKind, String folderId) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(ProviderUtils.getItemUri(folderKind), new String[] { "_id", "item_rowid" }, "command=701 AND folder_id=?", new String[] { folderId }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					long[] commandIds = new long[cursor.getCount()];
					long[] itemRowIds = new long[cursor.getCount()];
					int i = 0;
					do {
						commandIds[i] = cursor.getLong(0);
						itemRowIds[i++] =  cursor.getLong(1);
					} while (cursor.moveToNext());
					
					// The cursor is still open, so getCount equals the arrays' length.
					for (int j = 0; j < cursor.getCount(); j++) {
						long commandId = commandIds[j];
						long itemId = itemRowIds[j];
						String selection = "_id=" + commandId;
						if (markPendingItems(context, folderKind, selection)) {
							Intent intent = new Intent("com.dorrezo.hermes.intent.action.FETCH_ITEM_STARTED");
							intent.putExtra("StatusCode", 1);
							intent.putExtra("ItemRowIds", new long[] {itemId});
							context.sendBroadcast(intent);
							
							int statusCode = SyncControllerService.downloadAttachments(context, itemId);
							
							intent.putExtra("StatusCode", statusCode);
							try {
								updateSyncStatus(context, folderKind, selection, statusCode);
							} catch (EngineException e) {
								EventLog.logError(context, TAG, "FetchInlineAttachments failed..." + statusCode);
							}
							if (statusCode == 1) {
								context.sendBroadcast(intent.setAction("com.dorrezo.hermes.intent.action.FETCH_ITEM_DONE"));
							} else {
								context.sendBroadcast(intent.setAction("com.dorrezo.hermes.intent.action.FETCH_ITEM_FAILED"));
							}
						}
						
					}
					return true;
				}
			} finally {
				cursor.close();
			}
		}
		return false;
	}
	
	/**
	 * Queues one command 101 row for message itemId and asks for an immediate run.
	 * sendOutboxMessage handles one such row per run, so several queued sends go out over several
	 * runs.
	 */
	static void enqueueSendCommand(Context context, long itemId) {
		ContentValues values = new ContentValues();
		values.put("command", 101);
		values.put("folder_kind", 2);
		values.put("item_rowid", itemId);
		context.getContentResolver().insert(EmailCommands.commandsUri, values);
		
		Intent intent = new Intent("com.dorrezo.hermes.intent.action.COMMAND_QUEUED");
		intent.putExtra("FolderKind", 2);
		intent.putExtra("RunImmediately", true);
		context.sendBroadcast(intent);
	}

	/**
	 * Queues a command 0 row, with max_try_count 10, in the kind table of each listed folder that
	 * exists. With no account or mailbox ready, it returns without doing anything.
	 */
	static void enqueueFolderSync(Context context, String[] folderIds) {
		FolderSyncStore folderSyncStore = null;
		try {
			folderSyncStore = AccountProvider.getInstance(context).getDatabase().getSyncHelper();
		} catch (AccountNotFoundException e) {
			return;
		} catch (MailboxNotReadyException e) {
			return;
		}
		Cursor cursor = folderSyncStore.queryAllFolders(new String[] { "folder_kind", "folder_id" }, FolderSyncStore.folderIdInSelection(folderIds), null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					// One ContentValues is reused; each iteration overwrites all four keys, so no
					// value carries over between rows.
					ContentValues values = new ContentValues();
					do {
						int folderKind = cursor.getInt(0);
						String folderId = cursor.getString(1);
						values.put("command", 0);
						values.put("folder_kind", folderKind);
						values.put("folder_id", folderId);
						values.put("max_try_count", 10);
						context.getContentResolver().insert(ProviderUtils.getItemUri(folderKind), values);
					} while (cursor.moveToNext());
					// A single broadcast follows all the inserts, without FolderKind or
					// RunImmediately extras.
					context.sendBroadcast(new Intent("com.dorrezo.hermes.intent.action.COMMAND_QUEUED"));
				}
			} finally {
				cursor.close();
			}
		}
	}
	
	/**
	 * Queues a command 0 row per id, looking up each id's folder_id through FolderSyncStore with
	 * that id as _id. Failed lookups are logged and skipped. Null or empty input queues nothing
	 * and sends no broadcast.
	 */
	static void enqueueItems(Context context, int folderKind, long[] itemIds, boolean runImmediately) {
		if (itemIds != null && itemIds.length > 0) {
			ContentResolver resolver = context.getContentResolver();
			ContentValues[] values = new ContentValues[itemIds.length];

			String[] FOLDER_PROJECTION = new String[] { "folder_id" };
			int i = 0;
			for (long itemId : itemIds) {
				ContentValues folderValues = FolderSyncStore.queryValues(resolver, folderKind, FOLDER_PROJECTION, "_id=" + itemId, null);
				if(folderValues == null) {
					EventLog.logError(context, TAG, "enqueueSyncItems : Null folderInfo fetched...");
				} else {
					values[i] = new ContentValues();
					values[i].put("command", 0);
					values[i].put("folder_kind", folderKind);
					values[i].put("folder_id", folderValues.getAsString("folder_id"));
					values[i].put("max_try_count", 10);
					i++;
				}
			}
			// copyOf drops the unfilled tail. With ids 5, 6 and 7 where 6 fails, the entries for 5
			// and 7 fill slots 0 and 1, i ends at 2, and only those two are inserted.
			context.getContentResolver().bulkInsert(ProviderUtils.getItemUri(folderKind), Arrays.copyOf(values, i));
			
			Intent intent = new Intent("com.dorrezo.hermes.intent.action.COMMAND_QUEUED");
			intent.putExtra("RunImmediately", runImmediately);
			intent.putExtra("FolderKind", folderKind);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Queues a command 402 row for each source row found in itemIds. Each row records its current
	 * folder and server id, plus the target folder's server id in arg1. Only kind 2 is accepted.
	 */
	static void enqueueMoveItems(Context context, int folderKind, long[] itemIds, long newFolderId) {
		switch (folderKind) {
		case 2:
		    Uri notifyUri = MailContract.MESSAGE_URI;
		    ContentResolver resolver = context.getContentResolver();
			// newFolderId is a local row id, but the queued rows need the folder's server-side
			// folder_id.
			ContentValues values = FolderSyncStore.queryValues(resolver, folderKind, new String[] { "folder_id" }, "_id=" + newFolderId, null);
			if (values == null) {
				EventLog.logError(context, TAG, "enqueueMoveItems : Null folderInfo fetched...");
				break;
			}
			String newFolderUid = values.getAsString("folder_id");
			Cursor cursor = resolver.query(ProviderUtils.getSourceUri(folderKind), new String[] { "_id", "folder_id", "item_id" }, FolderSyncStore.idInSelection(itemIds), null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						ContentValues[] contentValuesArray = new ContentValues[cursor.getCount()];
						int i = 0;
						do {
							contentValuesArray[i] = new ContentValues();
							contentValuesArray[i].put("command", 402);
							contentValuesArray[i].put("folder_kind", folderKind);
							contentValuesArray[i].put("item_rowid", cursor.getLong(0));
							contentValuesArray[i].put("folder_id", cursor.getString(1));
							contentValuesArray[i].put("item_id", cursor.getString(2));
							contentValuesArray[i].put("arg1", newFolderUid);
							i++;
						} while (cursor.moveToNext());
						
						resolver.bulkInsert(ProviderUtils.getItemUri(folderKind), contentValuesArray);
						// Notifying the message URI lets views refresh while the move waits in the
						// queue.
						context.getContentResolver().notifyChange(notifyUri, null);
						
						Intent intent = new Intent("com.dorrezo.hermes.intent.action.COMMAND_QUEUED");
						intent.putExtra("FolderKind", folderKind);
						context.sendBroadcast(intent);
					}
				} finally {
					cursor.close();
				}
			}
			break;
		default:
			throw new IllegalArgumentException("Unsupported folder kind:" + folderKind);
		}
	}

	/**
	 * Generic queueing for kind 2. It adds one row per source item with max_try_count 1, unless a
	 * row with the same command and item_rowid already exists.
	 */
	static void enqueueCommand(Context context, int folderKind, long[] itemIds, int command, boolean runImmediately) {
		Uri itemUri = ProviderUtils.getItemUri(folderKind);
		switch (folderKind) {
		case 2:
		    Uri notifyUri = MailContract.MESSAGE_URI;
		    ContentResolver resolver = context.getContentResolver();
			Cursor cursor = resolver.query(ProviderUtils.getSourceUri(folderKind), new String[] { "_id", "folder_id", "item_id" }, FolderSyncStore.idInSelection(itemIds), null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						Vector vector = new Vector();
						do {
							Cursor cursor2 = resolver.query(itemUri, new String[] { "_id" }, "command=" + command + " AND folder_kind=" + folderKind + " AND item_rowid=" + cursor.getLong(0), null, null);
							if (cursor2 != null) {
								try {
									if (cursor2.moveToFirst()) {
										// continue jumps to moveToNext after the finally block
										// closes cursor2, so duplicates are skipped without
										// leaving cursors open.
										continue;
									}
								} finally {
									cursor2.close();
								}
							}
							ContentValues cv = new ContentValues();
							cv.put("command", command);
							cv.put("folder_kind", folderKind);
							cv.put("item_rowid", cursor.getLong(0));
							cv.put("folder_id", cursor.getString(1));
							cv.put("item_id", cursor.getString(2));
							cv.put("max_try_count", 1);
							vector.add(cv);
						} while (cursor.moveToNext());
						// bulkInsert is skipped when every item was already queued, but the notify
						// and the broadcast still go out.
						if (vector.size() > 0) {
							resolver.bulkInsert(itemUri, (ContentValues[])vector.toArray(new ContentValues[0]));
						}
						context.getContentResolver().notifyChange(notifyUri, null);
						Intent intent2 = new Intent("com.dorrezo.hermes.intent.action.COMMAND_QUEUED");
						intent2.putExtra("RunImmediately", runImmediately);
						intent2.putExtra("FolderKind", folderKind);
						context.sendBroadcast(intent2);
					}
				} finally {
					cursor.close();
				}
			}
			break;
		default:
			throw new IllegalArgumentException("Unsupported folder kind:" + folderKind);
		}
	}
	
	/**
	 * Fixes command 900, which fetchPendingItems passes to fetchSmimeItems.
	 */
	static void enqueueFetchSmime(Context context, int folderKind, long[] itemIds, boolean runImmediately) {
		enqueueCommand(context, folderKind, itemIds, 900, runImmediately);
	}

	/**
	 * Fixes command 800, handled by fetchMimeItems.
	 */
	static void enqueueFetchMime(Context context, int folderKind, long[] itemIds, boolean runImmediately) {
		enqueueCommand(context, folderKind, itemIds, 800, runImmediately);
	}

	/**
	 * Fixes command 100, handled by fetchItems.
	 */
	static void enqueueFetchItems(Context context, int folderKind, long[] itemIds, boolean runImmediately) {
		enqueueCommand(context, folderKind, itemIds, 100, runImmediately);
	}

	/**
	 * Fixes command 701, handled per row by fetchInlineAttachments.
	 */
	static void enqueueFetchInline(Context context, int folderKind, long[] itemIds, boolean runImmediately) {
		enqueueCommand(context, folderKind, itemIds, 701, runImmediately);
	}
}
