/*
 * Downloads one attachment by sending an ItemOperations request for a folder URI, then moves the
 * file named in the response into the account's attachment directory. createRequest must run
 * before handleResponse, because it sets engine, which handleResponse and both helpers read. The
 * response file is copied, or encrypted when its MIME type calls for it, into a temp file in that
 * directory. The temp file is then renamed to the last segment of the URI, or to a numbered
 * variant if that name is taken. The stored path, name and size are recorded through UncManager
 * under messageId.
 */
package com.dorrezo.hermes.engine;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dorrezo.hermes.engine.protocol.AttachmentException;
import com.dorrezo.hermes.engine.command.AbstractRequest;
import com.dorrezo.hermes.engine.command.ItemOperationsCommand;
import com.dorrezo.hermes.engine.protocol.element.common.FolderUri;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.ItemOperationsStatus;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.FilterClause;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.FilterClauseList;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.IntRange;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.MessageFilter;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.TextFilter;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.ValueFilter;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.protocol.http.request.ActiveSyncRequest;
import com.dorrezo.hermes.engine.response.FileDownloadResponse;
import com.dorrezo.hermes.engine.response.HermesResponse;
import com.dorrezo.hermes.engine.provision.SecureStorage;
import java.io.FileInputStream;
import com.dorrezo.hermes.util.UncManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import junit.framework.Assert;

/**
 * Attachment downloader class that fetches an attachment from the server and
 * saves it into the attachment folder.
 */
public final class AttachmentSaver extends RetryingRequestTask {
    private static final String TAG = AttachmentSaver.class.getSimpleName();

    /**
     * Holds the constructor's attachmentId; it is the key under which UncManager records the
     * download result.
     */
    private long messageId;
    private String uri;
    /**
     * Null until createRequest runs; handleResponse, isInsideAttachmentDir and buildUniqueFileName
     * all dereference it.
     */
    private AccountProvider engine;
    private String userName;
    private String password;

    AttachmentSaver(Context context, long attachmentId, String uri, String userName, String password) {
        super(context);

        messageId = attachmentId;
        this.uri = uri;
        engine = null;
        this.userName = userName;
        this.password = password;
    }

    /**
     * Fails before building anything if external storage is not mounted or the URI is missing, so
     * no request is sent that could not be saved.
     */
    @Override
    protected AbstractRequest createRequest(boolean pushHold) throws Exception {
        if (!HermesUtils.isExternalStorageMounted()) {
            throw new ExternalStorageNotReadyException();
        }
        if (uri == null) {
            throw new IllegalArgumentException("Value should not be NULL.");
        }
        engine = AccountProvider.getInstance(context);

        MessageFilter filter = null;
        // フィルターキーが指定されている場合にはフィルター処理を実施
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            // Options go in only when user name and password are non-empty. The range 0 to 99 is passed
            // as is.
            filter = new MessageFilter(null, new IntRange(0, 99), TextFilter.of(userName), ValueFilter.of(password),
                    null, null, null, null);
        }
        // One clause targets the folder URI; its filter stays null unless both user name and
        // password are non-empty.
        FilterClauseList clauses = new FilterClauseList(
                new FilterClause[] { new FilterClause(new FolderUri(uri), filter) });
        String attachmentDir = engine.getAttachmentDir();
        // The attachment directory is passed to the command with the clauses, and the properties
        // are built with the caller's pushHold flag.
        return new ItemOperationsCommand(context, AccountProvider.getInstance(context).buildProperties(pushHold),
                clauses, attachmentDir, null);
    }

    @Override
    protected int handleResponse(ActiveSyncRequest request, HermesResponse response) throws Exception {
        // Stays 1 on every path that returns normally; failures leave through the SyncException
        // thrown from the catch block.
        int result = 1;
        String localPath = null;
        String displayName = null;

        long size = -1;

        Assert.assertNotNull(response);
        // prepare displayName to save

        /**
         * take the file name from the URL. if displayName is empty, download is failed.
         */
        displayName = Uri.parse(uri).getLastPathSegment();
        // Declared outside the try so the catch can delete a partly written temp file and the
        // finally can close the input stream.
        FileDownloadResponse temp = null;
        InputStream in = null;
        FileOutputStream fos = null;
        File outputFile = null;
        try {
            // Any other response type fails this cast, and the outer catch wraps the
            // ClassCastException in SyncException.
            temp = (FileDownloadResponse) response;

            final int status = temp.getStatus();

            // The file name is used as a local path, and the file must already exist there or the
            // download counts as failed.
            final String contentUri = temp.getFileName();

            String fileType = temp.getFileType();
            if (fileType == null) {
                fileType = "application/octet-stream";
            }

            // A non-success status or a missing path both fail before any file is opened.
            if (status != ItemOperationsStatus.SUCCESS.getCode() || contentUri == null) {
                throw new AttachmentException("Failed to get attachement file.");
            }

            File file = new File(contentUri);
            if (!file.exists()) {
                throw new AttachmentException("Failed to get attachement file.");
            }
            in = new FileInputStream(file);

            // The input stream is already open at this point; the outer finally closes it when
            // this or a later check throws.
            if (TextUtils.isEmpty(displayName)) {
                // Error of file save
                throw new IOException("Failed a build display name.");
            }

            // A name such as "../x" or "a/b" resolves to a parent other than the attachment
            // directory and is rejected.
            if (!isInsideAttachmentDir(displayName)) {
                // Error of file save
                throw new IOException("Invalid display name.");
            }

            // prepare mimeType to save file
            final String mimeType = MimeTypes.getMimeType(fileType, displayName);

            // determine file path to save
            localPath = engine.getAttachmentDir() + "/" + displayName;

            if (TextUtils.isEmpty(localPath)) {
                // Error of file save
                throw new IOException("Failed a build localPath.");
            }

            // The result of mkdirs is not checked; if the directory still cannot be used,
            // createTempFile throws and this becomes SyncException.
            final File dir = new File(engine.getAttachmentDir());
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // save into a temp file inside the attachment folder
            try {
                // Writing to a temp file first means a failed copy never leaves a half-written
                // file under the display name, and the catch block deletes the temp file.
                outputFile = File.createTempFile("att", null, dir);
            } catch (IOException ioe) {
                throw new SyncException(ioe);
            }

            fos = new FileOutputStream(outputFile);
            if (null != fos) {
                try {
                    if (MimeTypes.needsEncryption(mimeType)) {
                        SecureStorage.encryptStream(in, fos);
                    } else {
                        MimeTypes.copy(in, fos);
                    }

                } catch (final IOException e) {
                    // Every IOException raised while copying or encrypting is reported as
                    // StorageFullException, whatever its cause.
                    throw new StorageFullException();
                } finally {
                    // Both streams are closed here and in is cleared so the outer finally skips
                    // it; a failing flush or close goes on to the outer catch.
                    fos.flush();
                    fos.close();

                    in.close();
                    in = null;
                }
                /**
                 * convert temp file to proper file with a new filename inside the attachment folder.
                 */
                file = new File(localPath);
                // For example, if report.pdf and report(1).pdf already exist, the attachment is
                // stored as report(2).pdf.
                if (file.exists()) {
                    // give attachment a new file name
                    localPath = buildUniqueFileName(displayName);
                    file = new File(localPath);
                }

                // move attachment from temp file to new location
                if (!outputFile.renameTo(file)) {
                    // File rename failed
                    throw new IOException("Renaming failed.");
                }

                // This is the length of the stored file after rename, so an empty result takes the
                // failure branch below.
                size = file.length();
            }

            // Only a non-empty file records its path, name and size; otherwise path and name are
            // cleared and size is -1.
            if (size > 0) {
                // file is downloaded successfully
                UncManager.updateDownloadStatus(context, messageId, localPath, displayName, size, 2, 0);
            } else {
                // failed to download file
                UncManager.updateDownloadStatus(context, messageId, null, null, -1, 0, 0);
            }
        } catch (Exception e2) {
            // After a successful rename the temp file no longer exists, so a failure after that
            // point leaves the renamed file in place.
            if (outputFile != null && outputFile.exists()) {
                outputFile.delete();
            }
            throw new SyncException(e2);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Compares canonical forms, so the check returns true only when the name resolves to a direct
     * child of the attachment directory.
     */
    private boolean isInsideAttachmentDir(String name) throws IOException {
        final File base = new File(engine.getAttachmentDir()).getCanonicalFile();
        final File target = new File(base, name).getCanonicalFile();
        return base.equals(target.getParentFile());
    }

    /**
     * Inserts "(n)" before the last dot, counting up from 1 until the path is unused, and returns
     * the full path; a name whose only dot is at position 0, such as ".cfg", becomes ".cfg(1)".
     */
    private String buildUniqueFileName(String displayName) {
        String fileName;
        int count = 1;
        while (true) {
            int position = displayName.lastIndexOf('.');

            if (position > 0) {
                fileName = displayName.substring(0, position) + "(" + count + ")" + displayName.substring(position);
            } else {
                fileName = displayName + "(" + count + ")";
            }

            fileName = engine.getAttachmentDir() + "/" + fileName;
            File file = new File(fileName);
            // The increment comes after the name is built, so the returned path uses the count
            // from before the increment.
            ++count;
            if (!file.exists()) {
                break;
            }
        }

        return fileName;
    }

}
