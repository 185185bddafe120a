/*
 * Downloads S/MIME message content for a set of rows of one folder kind and decrypts it locally.
 * fetch() groups the rows by folder. For each item it either decrypts an already cached file or
 * sends a one-item Fetch inside a Sync request, retrying once after provisioning if the server
 * asks for it, and then hands the downloaded file to decryptFile. decryptFile runs NativeSMIME on
 * the file, deletes the file only after success and updates the row's S/MIME flags. Failures
 * inside the item loop are logged and mapped to a negative or HTTP status code instead of being
 * thrown.
 */
package com.dorrezo.hermes.engine;

import android.content.ContentResolver;
import android.content.Context;

import com.dorrezo.hermes.engine.protocol.AuthException;
import com.dorrezo.hermes.engine.protocol.ProvisionException;
import com.dorrezo.hermes.engine.protocol.SignedMimeException;
import com.dorrezo.hermes.engine.protocol.SyncFailureException;
import com.dorrezo.hermes.engine.protocol.command.FetchCommand;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.response.ItemSyncResponse;
import com.dorrezo.hermes.engine.sync.command.CollectionElement;
import com.dorrezo.hermes.engine.sync.command.CollectionId;
import com.dorrezo.hermes.engine.sync.command.Commands;
import com.dorrezo.hermes.engine.sync.command.Fetch;
import com.dorrezo.hermes.engine.sync.command.FolderId;
import com.dorrezo.hermes.engine.sync.command.GetChangesOption;
import com.dorrezo.hermes.engine.sync.command.Sync;
import com.dorrezo.hermes.engine.sync.command.SyncClass;
import com.dorrezo.hermes.engine.sync.command.SyncOptions;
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

public class AttachmentFetcher {

    private final static String TAG = MessageBodyFetcher.class.getSimpleName();

    private final static SimpleDateFormat utcDateFormat = new SimpleDateFormat("", Locale.US);
    static {
        utcDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    
    private final Context context;
    
    /**
     * Folder kind passed to every row and folder lookup; the same kind applies to all itemIds.
     */
    private final int folderKind;
    
    /**
     * Row ids to fetch; null makes fetch() return 0 at once.
     */
    private final long[] itemIds;
    
    public AttachmentFetcher(Context context, int folderKind, long[] items) {
        this.context = context;
        this.folderKind = folderKind;
        this.itemIds = items;
    }
    
    /**
     * 返回一个code，代表同步状况
     */
    public int fetch() {
        // status is overwritten by every processed item, so the returned code is that of the last
        // item handled, not a summary of all of them.
        int status = 1;

        if (itemIds == null) {
            return 0;
        }
        
        final ContentResolver cr = context.getContentResolver();

        final AccountProvider db;
        final FolderSyncStore fss;
        try {
            // If the account or its mailbox cannot be opened, the fetch ends at once with -102 or
            // -103, before any row is read.
            db = AccountProvider.getInstance(context);
            fss = db.getDatabase().getSyncHelper();
        } catch (AccountNotFoundException e) {
            EventLog.logError(context, TAG, e.toString());
            status = -102;
            return status;
        } catch (MailboxNotReadyException e) {
            EventLog.logError(context, TAG, e.toString());
            status = -103;
            return status;
        }

        HashMap<String, Vector<FolderItemRef>> folderItems =
                new HashMap<String, Vector<FolderItemRef>>();
        // Builds a map from server folder id to that folder's items and skips rows that cannot be
        // loaded. If none remain, an IllegalStateException is thrown rather than a status
        // returned.
        for (long rowId : itemIds) {
            FolderItemRef ref = FolderItemRef.loadByRowId(cr, this.folderKind, rowId);
            if (ref != null) {
                Vector<FolderItemRef> fItems = folderItems.get(ref.folderId);
                if (fItems == null) {
                    fItems = new Vector<FolderItemRef>();
                }
                fItems.add(ref);
                folderItems.put(ref.folderId, fItems);
            }
        }

        if (folderItems == null || folderItems.isEmpty()) {
            throw new IllegalStateException("Cannot find item to fetch...");
        }

        // These one-element arrays are reused for every item, so each request carries exactly one
        // collection holding one Fetch.
        CollectionElement[] folderCollections = new CollectionElement[1];
        SyncOptions sopt = SyncOptions.defaults();
        for (String folderId : folderItems.keySet()) {
            Vector<FolderItemRef> itemList = folderItems.get(folderId);
            if (itemList == null || itemList.isEmpty()) {
                continue;
            }
            
            // The folder's stored sync key and type are read once per folder and shared by all of
            // its items.
            FolderId fid = FolderId.of(fss.getFolderSyncKey(folderKind, folderId));
            Assert.assertFalse("Initial synchronization on the specified folder must be completed before Fetch operation.", FolderSync.isSuccess(fid));
            SyncClass sclass = SyncClass.fromCode(FolderSyncStore.getFolderType(cr, folderKind, folderId));
            CollectionId cid = CollectionId.of(folderId);

            Fetch[] fetchItems = new Fetch[1];
            for (FolderItemRef itemRef : itemList) {
                try {

                    Assert.assertNotNull("ItemId should not be NULL.", itemRef.itemId);
                    // Name of the local S/MIME file for this row; it is both where a previous
                    // download is looked for and the name passed to FetchCommand.
                    String fileTag = NativeSMIME.smimeName(itemRef.rowId);
                    File f = AttachmentFileLocator.locate(context, fileTag);
                    // When a file for this row already exists, it is decrypted without contacting
                    // the server and the item is finished. A FileNotFoundException while opening
                    // it falls through to a normal fetch.
                    if (f.exists()) {
                        try {
                            status = decryptFile(itemRef.rowId, f.getAbsolutePath());
                            continue;
                        } catch (FileNotFoundException e) {
                            // ignored...
                        }
                    }

                    fetchItems[0] = Fetch.of(itemRef.itemId);
                    Commands cmds = Commands.ofFetches(fetchItems);
                    folderCollections[0] = CollectionElement.create(
                            sclass,
                            fid,
                            null,
                            cid,
                            null,
                            null,
                            GetChangesOption.of(false),
                            null,
                            sopt,
                            cmds);

                    Sync sync = Sync.of(folderCollections);
                    final FetchCommand fetchCommand = new FetchCommand(context, 
                            db.buildProperties(false), sync, fileTag);
                    ItemSyncResponse response;
                    try {
                        response = (ItemSyncResponse) fetchCommand.execute();
                    } catch (ProvisionException e) {
                        // A ProvisionException triggers provisioning. Only a result of 1 leads to
                        // one retry of the same Sync with fresh properties; any other result
                        // raises SyncFailureException, which maps to -7. An exception from the
                        // retry skips the sibling catch below and goes to the outer handlers.
                        Provisioner provisioner = new Provisioner(context);
                        final int provResult = provisioner.provision();
                        if (provResult != 1) {
                            throw new SyncFailureException("Provision failed..." + provResult);
                        } else {
                            response = (ItemSyncResponse) 
                                    new FetchCommand(context, db.buildProperties(false), 
                                    		sync, fileTag).execute();
                        }
                    } catch (Exception e) {
                        // A SyncException with error code 0 is rethrown as OutOfMemoryError, so
                        // the outer handler reports -106; every other exception is rethrown
                        // unchanged.
                        if (e instanceof SyncException) {
                            // if its out of memory...(status 0)
                            if (((SyncException) e).getErrorCode() == 0) {
                                throw new OutOfMemoryError();
                            }
                        }
                        throw e;
                    }

                    Assert.assertNotNull(response);
                    status = response.getStatus();
                    // For status 1, the response's getSyncKey() value is used as the path of the
                    // downloaded file and decrypted. A null path becomes SignedMimeException (-6),
                    // and a SecurityException during decryption becomes SyncException (-999).
                    if (status == 1) {
                        try {
                            String path = response.getSyncKey();
                            if (path != null) {
                                status = decryptFile(itemRef.rowId, path);
                            } else {
                                throw new SignedMimeException(
                                        "Failed to get sign mime file.");
                            }
                        } catch (SecurityException e) {
                            throw new SyncException(e);
                        }
                    }

                } catch (HttpResponseException e) {
                    // HTTP errors return the server's status code itself, such as 401, rather than
                    // a negative code.
                    status = e.getStatusCode();
                    EventLog.logError(context, TAG, e.toString());
                } catch (IllegalStateException e) {
                    status = 0;
                    EventLog.logError(context, TAG, e.toString());
                } catch (SocketException e) {
                    status = -1;
                    EventLog.logError(context, TAG, e.toString());
                } catch (SocketTimeoutException e) {
                    // SocketTimeoutException is a subclass of InterruptedIOException, so it must
                    // be caught first to report -2 instead of -12. For the same reason
                    // HttpResponseException precedes ClientProtocolException, and all IO
                    // subclasses precede IOException.
                    status = -2;
                    EventLog.logError(context, TAG, e.toString());
                } catch (InterruptedIOException e) {
                    status = -12;
                    EventLog.logError(context, TAG, e.toString());
                } catch (UnknownHostException e) {
                    status = -3;
                    EventLog.logError(context, TAG, e.toString());
                } catch (SSLException e) {
                    status = -4;
                    EventLog.logError(context, TAG, e.toString());
                } catch (AuthException e) {
                    status = -5;
                    EventLog.logError(context, TAG, e.toString());
                } catch (SignedMimeException e) {
                    status = -6;
                    EventLog.logError(context, TAG, e.toString());
                } catch (SyncFailureException e) {
                    status = -7;
                    EventLog.logError(context, TAG, e.toString());
                } catch (ProvisionException e) {
                    status = -8;
                    EventLog.logError(context, TAG, e.toString());
                } catch (MalformedURLException e) {
                    status = -13;
                    EventLog.logError(context, TAG, e.toString());
                } catch (ProtocolException e) {
                    status = -14;
                    EventLog.logError(context, TAG, e.toString());
                } catch (ClientProtocolException e) {
                    status = -15;
                    EventLog.logError(context, TAG, e.toString());
                } catch (IOException e) {
                    status = -16;
                    EventLog.logError(context, TAG, e.toString());
                } catch (SyncException e) {
                    status = -999;
                    EventLog.logError(context, TAG, e.toString());
                } catch (OutOfMemoryError e) {
                    status = -106;
                    EventLog.logError(context, TAG, e.toString());
                } catch (Exception e) {
                    // Any exception not matched above is reported as -106 after its stack trace is
                    // printed.
                    e.printStackTrace();
                    status = -106;
                    EventLog.logError(context, TAG, e.toString());
                }
            }
        }
        return status;
    }
    
    /**
     * The file is opened before the try, so a missing file throws FileNotFoundException to the
     * caller without touching the flags. Decryption results 0 and 1 both become 1, an exception
     * becomes -3, and other codes pass through unchanged.
     */
    @SuppressWarnings("resource")
    private int decryptFile(long rowId, String path) throws FileNotFoundException {
      File cachedFile = new File(path);
      InputStream is = new FileInputStream(cachedFile);
      NativeSMIME decrypter = new NativeSMIME();
      int status = 1;

      try {
        status = decrypter.decryptAndVerify(context, rowId, is, true);
        if (status == 0 || status == 1) {
          status = 1;
        }
        
      } catch (Exception e) {
          e.printStackTrace();
          status = -3;
      }
      finally {
        try {
          if (is != null) {
            is.close();
          }
        } catch(Exception e) {
        }  
        // the cached file is kept unless decryption failed with a known code
        if (status == 1) {
          // Deletion happens only on status 1, so after any other result the file stays, and the
          // next fetch() finds it and decrypts it again without downloading.
          cachedFile.delete();
        }
      }
      
      // The row's S/MIME flags are updated for every result except -18, failures included.
      if (status != -18) {
          decrypter.updateSmimeFlags(context, rowId);
      }
      
      return status;
    }
}
