/*
 * Fetches full message bodies for the given row ids by sending one Sync request with a single
 * Fetch per item, then parses each returned MIME file and stores the body in the folder store.
 * This work happens only when the account's protocol version is below FETCH_THRESHOLD; otherwise
 * the method returns 1 without sending anything. Items are grouped by folder, and each folder's
 * sync key, class and collection id are looked up once before its items are sent. A per-item
 * failure becomes an HTTP status or a fixed negative code and the loop moves on, so status ends
 * with the outcome of the last item tried. Setup failures and a missing response path return
 * early.
 */
package com.dorrezo.hermes.engine;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.dorrezo.hermes.engine.protocol.AttachmentException;
import com.dorrezo.hermes.engine.protocol.AuthException;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.protocol.ProvisionException;
import com.dorrezo.hermes.engine.protocol.SyncFailureException;
import com.dorrezo.hermes.engine.command.SyncTask;
import com.dorrezo.hermes.engine.sync.command.CollectionElement;
import com.dorrezo.hermes.engine.sync.command.CollectionId;
import com.dorrezo.hermes.engine.sync.command.Commands;
import com.dorrezo.hermes.engine.sync.command.Fetch;
import com.dorrezo.hermes.engine.sync.command.FolderId;
import com.dorrezo.hermes.engine.sync.command.GetChangesOption;
import com.dorrezo.hermes.engine.sync.command.SyncClass;
import com.dorrezo.hermes.engine.sync.command.SyncOptions;
import com.dorrezo.hermes.engine.sync.command.Sync;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.response.SyncResponse;
import com.dorrezo.hermes.util.EventLog;
import com.dorrezo.hermes.viewer.model.MessageData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.net.ssl.SSLException;

import junit.framework.Assert;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.w3c.www.mime.MimeTypeFormatException;
import org.w3c.www.mime.MimeParserException;

/**
 * Executes Fetch commands inside Sync requests and stores the fetched MIME
 * bodies.
 */
public class MessageBodyFetcher {

	private static final String TAG = MessageBodyFetcher.class.getSimpleName();

	/**
	 * The pattern writes a literal Z, so the zone is fixed to GMT to make that suffix true.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
	static {
		DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	private final Context context;
	private final int folderKind;
	/**
	 * Row ids in folderKind's table; a null array makes fetchItems return 0 at once.
	 */
	private final long[] itemIds;

	/**
	 * Set from each parsed message, so it ends holding the body of the last one stored.
	 */
	private String body;

	public MessageBodyFetcher(Context context, int folderKind, long[] itemIds) {
		this.context = context;
		this.folderKind = folderKind;
		this.itemIds = itemIds;
	}

	/**
	 * Returns -102 or -103 when the account or mailbox cannot be reached; otherwise the per-item
	 * codes described for the handlers below.
	 */
	public int fetchItems() {
		int status = 1;
		if (null == itemIds) {
			return 0;
		}

		ContentResolver resolver = this.context.getContentResolver();

		AccountProvider engine;
		FolderSyncStore folderStore;
		try {
			engine = AccountProvider.getInstance(this.context);
			folderStore = engine.getDatabase().getSyncHelper();
		} catch (final AccountNotFoundException e) {
			EventLog.logError(this.context, TAG, e.toString());
			return -102;
		} catch (final MailboxNotReadyException e) {
			EventLog.logError(this.context, TAG, e.toString());
			return -103;
		}

		// Only versions below FETCH_THRESHOLD enter this block; at or above it, status keeps its
		// initial 1.
		if (engine.getProtocolVersion().compareTo(ProtocolVersion.FETCH_THRESHOLD) < 0) {

			// For example, ids 5 and 6 in folder "A" and id 7 in "B" give {A:[5,6], B:[7]}; rows
			// that do not load are skipped.
			HashMap<String, Vector<FolderItemRef>> items = new HashMap<String, Vector<FolderItemRef>>();

			for (long itemId : this.itemIds) {
				FolderItemRef item = FolderItemRef.loadByRowId(resolver,
						this.folderKind, itemId);
				Vector<FolderItemRef> refs = null;

				if (item != null) {
					if ((refs = items.get(item.folderId)) == null) {
						refs = new Vector<FolderItemRef>();
					}
					refs.add(item);

					items.put(item.folderId, refs);
				}
			}

			// This is outside the per-item handlers, so it reaches the caller when none of the ids
			// loaded.
			if (null == items || items.isEmpty()) {
				throw new IllegalStateException("Cannot find item to fetch...");
			}

			FolderId folderId;
			SyncClass syncClass;
			CollectionId collectionId;
			SyncOptions options;
			Commands commands;
			// These one-element arrays are reused for every item, so each request carries exactly
			// one Fetch in one collection.
			Fetch fetch[] = new Fetch[1];
			Sync request;
			CollectionElement collections[] = new CollectionElement[1];

			Vector<FolderItemRef> refs;

			options = SyncOptions.defaults();
			for (String folderKey : items.keySet()) {
				if ((refs = items.get(folderKey)) == null || refs.isEmpty()) {
					continue;
				}

				folderId = FolderId
						.of(folderStore.getFolderSyncKey(folderKind, folderKey));
				Assert.assertFalse(
						"Initial synchronization on the specified folder must be completed before Fetch operation.",
						FolderSync.isSuccess(folderId));

				// The class code is read from the folder's stored type; collectionId is the same
				// folder key used for grouping.
				syncClass = SyncClass.fromCode(FolderSyncStore.getFolderType(
						resolver, folderKind, folderKey));
				collectionId = CollectionId.of(folderKey);

				for (FolderItemRef ref : refs) {
					try {
						Assert.assertNotNull("ItemId should not be NULL.",
								ref.itemId);

						fetch[0] = Fetch.of(ref.itemId);
						commands = Commands.ofFetches(fetch);

						collections[0] = CollectionElement.create(syncClass,
								folderId, null, collectionId, null, null,
								GetChangesOption.of(false), null, options,
								commands);

						request = Sync.of(collections);

						SyncTask task = new SyncTask(this.context,
								engine.buildProperties(false), request);
						SyncResponse res;
						try {
							// On ProvisionException the device is provisioned once and the same
							// request retried; a second ProvisionException from the retry reaches
							// the handler that maps it to -8, and a provision result other than 1
							// becomes -7.
							res = (SyncResponse) task.execute();
						} catch (ProvisionException e) {
							int status2 = new Provisioner(this.context)
									.provision();
							if (status2 == 1) {
								task = new SyncTask(this.context,
										engine.buildProperties(false), request);
								res = (SyncResponse) task.execute();
							} else {
								throw new SyncFailureException(
										"Provision failed..." + status2);
							}
						} catch (Exception e) {
							// A SyncException with error code 0 is turned into OutOfMemoryError,
							// which maps to -106; every other exception goes on unchanged to the
							// per-item handlers.
							if (e instanceof SyncException
									&& ((SyncException) e).getErrorCode() == 0) {
								throw new OutOfMemoryError();
							}
							throw e;
						}
						Assert.assertNotNull(res);
						// Status takes the conflict value; only when it is 1 and the class type is
						// 1 is a response file read and stored, otherwise nothing is written for
						// this item.
						if ((status = res.getConflict()) == 1
								&& res.getClassType() == 1) {

							ContentValues cv;
							FileInputStream fin = null;

							// Used below as: sync key as the path of the downloaded MIME file,
							// window size as mime_size, status as mime_truncated, and collection
							// id as the item id passed to addOrReplaceItem.
							final String tmpPath = res.getSyncKey();
							final int size = res.getWindowSize();
							final int truncated = res.getStatus();
							final boolean more = res.hasMoreAvailable();

							final String itemId = res.getCollectionId();

							File file = null;

							cv = new ContentValues();

							if (tmpPath == null) {
								// Leaves the whole method at once, skipping any remaining items
								// and folders.
								return -999;
							}

							file = new File(tmpPath);

							cv.put("mime_size", size);
							cv.put("mime_truncated", truncated);

							// When the file is missing, cv still holds mime_size and
							// mime_truncated and is stored below without a body.
							if (file.exists()) {

								// Didn't get whole message content...
								if (more) {
									// When more data is available, trailing NULs are trimmed so
									// they do not reach the MIME parser.
									truncateTrailingNulls(file);
								}
								fin = new FileInputStream(file);

								try {
									final BufferedInputStream bin = new BufferedInputStream(
											fin);
									// parse MIME from a file
									final com.dorrezo.hermes.viewer.model.MessageLoader loader = com.dorrezo.hermes.viewer.model.MessageLoader
											.forFile(
													AccountProvider
															.getMailboxDir(),
													false);
									// Only the body is taken; attachments are not written to the
									// mailbox directory.
									loader.setSaveAttachments(false);
									loader.load(bin);
									final MessageData data = loader.getMessage();

									this.body = data.getBody();
									cv.put("body", data.getBody());

									cv.put("body_truncated", 0);
									cv.put("body_type", 2);

									if (!cv.containsKey("mime_size")) {
										cv.put("mime_size", Integer.valueOf(-1));
									}
									cv.putNull("mime_data");

								} catch (final FileNotFoundException e) {
									// Parse failures are printed and rethrown so the per-item
									// handler records a failure status.
									e.printStackTrace();
									throw e;
								} catch (final MimeParserException e) {
									e.printStackTrace();
									throw e;
								} catch (final MimeTypeFormatException e) {
									e.printStackTrace();
									throw e;
								} catch (final IOException e) {
									e.printStackTrace();
									throw e;
								} catch (final OutOfMemoryError oome) {
									oome.printStackTrace();
									throw oome;
								} finally {
									// The temp file is closed and deleted whether parsing
									// succeeded or not.
									if (null != fin) {
										try {
											fin.close();
										} catch (final IOException e) {
											e.printStackTrace();
										}
									}

									if (file != null) {
										file.delete();
									}
								}
							} // end of if(file exists)

							folderStore.addOrReplaceItem(2, cv, folderKey,
									itemId, true);
						}
					} catch (HttpResponseException e) {
						// Handler order matters: subclasses are caught before their parents, for
						// example SocketTimeoutException (-2) before InterruptedIOException (-12),
						// and every IOException not caught earlier, including
						// FileNotFoundException from parsing, ends as -16.
						status = e.getStatusCode();
						EventLog.logError(this.context, TAG, e.toString());
						continue;
					} catch (IllegalStateException e) {
						// An IllegalStateException within a single item only sets status to 0; the
						// one thrown when no item loads is outside this try.
						status = 0;
						EventLog.logError(this.context, TAG, e.toString());
						continue;
					} catch (SocketException e) {
						status = -1;
						EventLog.logError(this.context, TAG, e.toString());
						continue;
					} catch (SocketTimeoutException e) {
						status = -2;
						EventLog.logError(this.context, TAG, e.toString());
						continue;
					} catch (InterruptedIOException e) {
						status = -12;
						EventLog.logError(this.context, TAG, e.toString());
						continue;
					} catch (UnknownHostException e) {
						status = -3;
						EventLog.logError(this.context, TAG, e.toString());
						continue;
					} catch (SSLException e) {
						status = -4;
						EventLog.logError(this.context, TAG, e.toString());
						continue;
					} catch (AuthException e) {
						status = -5;
						EventLog.logError(this.context, TAG, e.toString());
						continue;
					} catch (AttachmentException e) {
						status = -6;
						EventLog.logError(this.context, TAG, e.toString());
						continue;
					} catch (SyncFailureException e) {
						status = -7;
						EventLog.logError(this.context, TAG, e.toString());
						continue;
					} catch (ProvisionException e) {
						status = -8;
						EventLog.logError(this.context, TAG, e.toString());
						continue;
					} catch (MalformedURLException e) {
						status = -13;
						EventLog.logError(this.context, TAG, e.toString());
						continue;
					} catch (ProtocolException e) {
						status = -14;
						EventLog.logError(this.context, TAG, e.toString());
						continue;
					} catch (ClientProtocolException e) {
						status = -15;
						EventLog.logError(this.context, TAG, e.toString());
						continue;
					} catch (IOException e) {
						status = -16;
						EventLog.logError(this.context, TAG, e.toString());
						continue;
					} catch (SyncException e) {
						status = -999;
						EventLog.logError(this.context, TAG, e.toString());
						continue;
					} catch (OutOfMemoryError e) {
						// Catches both real memory errors and those converted from SyncException
						// code 0; both give the same -106 as an unexpected Exception.
						status = -106;
						EventLog.logError(this.context, TAG, e.toString());
						continue;
					} catch (Exception e) {
						e.printStackTrace();
						status = -106;
						EventLog.logError(this.context, TAG, e.toString());
						continue;
					}
				}
			}

		}
		return status;
	}

	/**
	 * Truncates a file that might contain trailing NULLs after a valid file
	 * content. The last bytes of the file are scanned from the start of that
	 * range and the file is truncated at the first NULL found.
	 */
	private void truncateTrailingNulls(File file) {

		// A sensible maximum value for the number of trailing NULLs to be
		// checked is assumed.
		final int maxTrailingNulls = 200;

		final long fileLength = file.length();

		// Files of 200 bytes or fewer are left unchanged.
		if (fileLength > maxTrailingNulls) {

			try {

				// For example, a file of 1000 bytes is scanned from 800 to 999, and a first zero
				// byte at 950 sets the length to 950.
				final long firstByteTocheck = fileLength - maxTrailingNulls;

				final RandomAccessFile randomAccessFile = new RandomAccessFile(
						file, "rw");

				randomAccessFile.seek(firstByteTocheck);

				for (long pos = firstByteTocheck; pos < fileLength; pos++) {

					final int byteFromFile = randomAccessFile.read();

					if (byteFromFile == 0 || byteFromFile == -1) {

						randomAccessFile.setLength(pos);
						break;
					}
				}

				randomAccessFile.close();

			} catch (FileNotFoundException e) {

				// On any error the problem is only printed, and the file keeps its current length.
				e.printStackTrace();

			} catch (IOException e) {

				e.printStackTrace();

			} catch (Exception e) {

				e.printStackTrace();

			}
		}
	}
}
