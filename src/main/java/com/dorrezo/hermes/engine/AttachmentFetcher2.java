/*
 * Fetches attachments for the given mail rows through an ItemOperations request and decrypts each
 * downloaded file with native S/MIME code. fetchItems loads each row's folder reference and groups
 * the references by folder id. For each item it first tries to decrypt a local file already stored
 * under the item's S/MIME tag, and asks the server only when that file is missing. A successful
 * response gives a file path that goes to decryptAttachment, which decrypts the file, deletes it
 * on success and updates the row's S/MIME flags. Most failures become negative or HTTP status
 * codes instead of exceptions.
 */
package com.dorrezo.hermes.engine;

import android.content.ContentResolver;
import android.content.Context;

import com.dorrezo.hermes.engine.protocol.element.base.SortOrder;
import com.dorrezo.hermes.engine.protocol.elements.options.policy.PolicyDefaults;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.FilterClause;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.FilterClauseList;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.MessageFilter;
import com.dorrezo.hermes.engine.protocol.ProvisionException;
import com.dorrezo.hermes.engine.protocol.SyncFailureException;
import com.dorrezo.hermes.engine.protocol.AuthException;
import com.dorrezo.hermes.engine.protocol.SyncStateException;
import com.dorrezo.hermes.engine.protocol.command.ItemOperationsCommand;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.response.ItemOperationsResponse;
import com.dorrezo.hermes.engine.search.node.LongId;
import com.dorrezo.hermes.engine.sync.command.CollectionId;
import com.dorrezo.hermes.engine.sync.command.MimeSupportOption;
import com.dorrezo.hermes.engine.sync.command.ServerIdElement;
import com.dorrezo.hermes.smime.NativeSMIME;
import com.dorrezo.hermes.util.EventLog;
import com.dorrezo.hermes.viewer.util.AttachmentFileLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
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

/**
 * fetches attachment with the given argument, using the item operations command ({@link ItemOperationsCommand})
 * also, performs S/MIME decrypt as needed.
 * 
 */
public class AttachmentFetcher2 {
	private final static String logTag = MessageBodyFetcher.class.getSimpleName();

	private final Context context;

	/**
	 * Row ids to fetch; null makes fetchItems return 0 before any account lookup or database
	 * query.
	 */
	private final long itemIds[];

	/**
	 * Passed to FolderItemRef.loadByRowId to resolve each row id to its folder and server item.
	 */
	private final int folderKind;

	/**
	 * The literal 'Z' suffix matches the output only because the static block pins this formatter
	 * to GMT.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

	static {
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * initializes the fetcher.
	 * 
	 * @param context        Application Context.
	 * @param folderKind     Folder kind of the items.
	 * @param itemIds        Email item ID to be fetched.
	 */
	public AttachmentFetcher2(Context context, int folderKind, long[] itemIds) {
		this.context = context;
		this.folderKind = folderKind;
		this.itemIds = itemIds;
	}

	/**
	 * fetches attachment by sending command to the server and reads the response
	 * 
	 * @return 1 if OK, or an error code.
	 */
	public int fetchItems() {
		if (itemIds == null) {
			return 0;
		}
		int result = 1;
		ContentResolver cr = context.getContentResolver();

		AccountProvider as = null;
		try {
			as = AccountProvider.getInstance(context);
		} catch (AccountNotFoundException e) {
			EventLog.logError(context, logTag, e.toString());
			// -102 means no account could be loaded, and nothing is fetched.
			return -102;
		}

		// Groups items by folder id; rows that loadByRowId cannot resolve (null) are dropped
		// without logging.
		HashMap<String /* folderId */, Vector<FolderItemRef>> idsPerFolder = new HashMap<String, Vector<FolderItemRef>>();
		for (long itemId : itemIds) {
			FolderItemRef folderItemId = FolderItemRef.loadByRowId(cr, folderKind, itemId);
			if (folderItemId != null) {
				Vector<FolderItemRef> itemv = idsPerFolder.get(folderItemId.folderId);
				if (itemv == null) {
					itemv = new Vector<FolderItemRef>();
				}
				itemv.add(folderItemId);
				// Putting the vector back is harmless for an existing key and stores the new
				// vector otherwise.
				idsPerFolder.put(folderItemId.folderId, itemv);
			}
		}
		// Reached when the array was empty or no row id could be loaded; this exception leaves
		// fetchItems rather than becoming a status code.
		if (idsPerFolder == null || idsPerFolder.isEmpty()) {
			throw new IllegalStateException("Cannot find item to fetch...");
		}

		// The filter is built once and reused by every clause below.
		SortOrder[] sort = new SortOrder[] { SortOrder.create(PolicyDefaults.getDefault(), -1, 0) };
		MessageFilter mf = new MessageFilter(null, null, MimeSupportOption.always, sort);
		// HashMap key order is unspecified, so folders are handled in no fixed order, and result
		// is overwritten for each item.
		for (String folderId : idsPerFolder.keySet()) {
			Vector<FolderItemRef> itemv = idsPerFolder.get(folderId);
			if (itemv != null && !itemv.isEmpty()) {
				for (FolderItemRef folderItemRef : itemv) {
					String uniqueSmimeTag = NativeSMIME.smimeName(folderItemRef.rowId);
					File localFile = AttachmentFileLocator.locate(context, uniqueSmimeTag);
					// A file already stored under the item's S/MIME tag is decrypted directly
					// without a server call; if it cannot be opened, the FileNotFoundException
					// sends the item on to the server path below.
					if (localFile.exists()) {
						try {
							result = decryptAttachment(folderItemRef.rowId, localFile.getAbsolutePath());
							continue;
						} catch (FileNotFoundException fnfe) {
							// falls through to fetching from the server
						}
					}

					FilterClause[] clause = null;

					if (folderItemRef != null) {
						// Items in the search folder id are addressed by their item id wrapped in
						// LongId; every other folder uses its collection id plus the item's server
						// id.
						if (folderItemRef.folderId.equals("moxier:search_folder")) {
							clause = new FilterClause[] { new FilterClause(LongId.of(folderItemRef.itemId), mf) };
						} else {
							clause = new FilterClause[] { new FilterClause(CollectionId.of(folderItemRef.folderId),
									ServerIdElement.create(folderItemRef.itemId), mf) };
						}
					}

					if (clause != null) {
						try {
							Assert.assertNotNull("ItemId should not be NULL.", folderItemRef.itemId);

							FilterClauseList fd = new FilterClauseList(clause);
							// uniqueSmimeTag is the same name used for the local-file lookup
							// above.
							ItemOperationsCommand itemOps = new ItemOperationsCommand(
									context,
									as.buildProperties(false),
									fd, null, uniqueSmimeTag);

							/************************************************************
							 * performs Item Operations
							 ************************************************************/

							ItemOperationsResponse result2 = null;
							try {
								// On ProvisionException the device is provisioned once, and the
								// command is rebuilt with fresh properties and retried; a second
								// ProvisionException from the retry is not retried and maps to -8
								// below, while a provision result other than 1 becomes
								// SyncFailureException and maps to -7.
								result2 = (ItemOperationsResponse) itemOps.execute();
							} catch (ProvisionException pe) {
								Provisioner p = new Provisioner(context);
								int provisionned = p.provision();
								if (provisionned != 1) {
									throw new SyncFailureException("Provision failed..." + provisionned);
								} else {
									itemOps = new ItemOperationsCommand(context, as.buildProperties(false), fd, null, uniqueSmimeTag);
									result2 = (ItemOperationsResponse) itemOps.execute();
								}
							} catch (Exception e) {
								// This catch handles only exceptions from the first execute;
								// exceptions thrown in the provisioning block go straight to the
								// outer handlers. A SyncException with code 0 becomes
								// OutOfMemoryError, which ends as -106, and anything else is
								// rethrown unchanged.
								if (e instanceof SyncException) {
									if (((SyncException) e).getErrorCode() == 0) {
										// error code 0 is reported as out of memory
										throw new OutOfMemoryError();
									}
								}
								throw e;
							}

							Assert.assertNotNull(result2);

							/*********************************************
							 * Get the status code from the result.
							 * 
							 ********************************************/
							result = result2.getStatus();
							// Any status other than 1 is kept as the item's result as it is.
							if (result == 1) {
								/**
								 * if the status code was "1", then the
								 * response contains the fileReference key.
								 */
								try {
									String fileName = result2.getFileReference();
									if (fileName != null) {
										// A null file reference leaves result at 1 even though
										// nothing was decrypted.
										result = decryptAttachment(folderItemRef.rowId, fileName);
									}
								} catch (SecurityException e) {
									// Wrapping it as a SyncException routes a SecurityException to
									// the -999 handler.
									throw new SyncException(e);
								}
							}
						} catch (HttpResponseException httpre) {
							// Catch order matters because subclasses must come before their
							// parents: HttpResponseException before ClientProtocolException,
							// SocketTimeoutException (-2) before InterruptedIOException (-12), and
							// IOException (-16) last for I/O. A FileNotFoundException from
							// decrypting the server's file lands in the IOException handler.
							result = httpre.getStatusCode();
							EventLog.logError(context, logTag, httpre.toString());
						} catch (IllegalStateException ise) {
							// Covers an IllegalStateException raised while building or running the
							// command or reading its response, not the one thrown before the loop.
							result = 0;
							EventLog.logError(context, logTag, ise.toString());
						} catch (SocketException se) {
							result = -1;
							EventLog.logError(context, logTag, se.toString());
						} catch (SocketTimeoutException ste) {
							result = -2;
							EventLog.logError(context, logTag, ste.toString());
						} catch (InterruptedIOException ioe) {
							result = -12;
							EventLog.logError(context, logTag, ioe.toString());
						} catch (UnknownHostException uhe) {
							result = -3;
							EventLog.logError(context, logTag, uhe.toString());
						} catch (SSLException ssle) {
							result = -4;
							EventLog.logError(context, logTag, ssle.toString());
						} catch (AuthException ae) {
							result = -5;
							EventLog.logError(context, logTag, ae.toString());
						} catch (SyncStateException sse) {
							result = -6;
							EventLog.logError(context, logTag, sse.toString());
						} catch (SyncFailureException sfe) {
							result = -7;
							EventLog.logError(context, logTag, sfe.toString());
						} catch (ProvisionException pe) {
							result = -8;
							EventLog.logError(context, logTag, pe.toString());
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
							result = -16;
							EventLog.logError(context, logTag, e.toString());
						} catch (SyncException e) {
							result = -999;
							EventLog.logError(context, logTag, e.toString());
						} catch (OutOfMemoryError e) {
							result = -106;
							EventLog.logError(context, logTag, e.toString());
						} catch (Exception e) {
							// Any remaining exception shares -106 with the out-of-memory case.
							e.printStackTrace();
							result = -106;
							EventLog.logError(context, logTag, e.toString());
						}
					}
				}
			}
		}
		// Holds the code of the last item handled, so an earlier failure is hidden when a later
		// item ends with 1.
		return result;
	}

	/**
	 * performs S/MIME decryption with native code.
	 * 
     * @param rowId        Row ID (_id) of the original email.
	 * @param pathToSave   Path of the file to decrypt.
	 * 
	 * @return   1 if succeeded, -18 if decryption failed with an exception, else the native result code.
	 */
	private int decryptAttachment(long rowId, String pathToSave) throws FileNotFoundException {
		int result = 1;
		InputStream localIs = null;
		File localFile = new File(pathToSave);
		// The file is opened outside the try, so a missing file throws FileNotFoundException to
		// the caller before any native call or flag update.
		localIs = new FileInputStream(localFile);

		NativeSMIME nMime = new NativeSMIME();
		try {
			try {
				// The native code reads the stream for the given row; the true argument requests
				// S/MIME handling.
				result = nMime.decryptAndVerify(context, rowId, localIs, /* S/MIME */true);

				// native results 0 and 1 both count as success
				if (result == 0 || result == 1) {
					// Example: native 0 becomes 1, native 1 stays 1, and native 5 is returned as
					// 5.
					result = 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = -18;
			}
		} finally {
			if (localIs != null) {
				try {
					localIs.close();
				} catch (Exception e) {
				}
			}
			// On any result other than 1 the file stays on disk.
			if (result == 1) {
				// deletes the local copy
				localFile.delete();
			}
		}
		// update the flags unless the decryption failed with an exception
		if (result != -18) {
		    // Flags are also updated after a native failure code; only the exception case (-18)
		    // skips them.
		    nMime.updateSmimeFlags(context, rowId);
		}
		return result;
	}
	
}
