package com.dorrezo.hermes.engine;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.dorrezo.hermes.engine.command.AbstractRequest;
import com.dorrezo.hermes.engine.command.ItemOperationsCommand;
import com.dorrezo.hermes.engine.protocol.AttachmentException;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.FilterClause;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.FilterClauseList;
import com.dorrezo.hermes.engine.protocol.http.request.ActiveSyncRequest;
import com.dorrezo.hermes.engine.provision.SecureStorage;
import com.dorrezo.hermes.engine.response.FileDownloadResponse;
import com.dorrezo.hermes.engine.response.HermesResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads one attachment (by its row id) with ItemOperations Fetch of its file reference into
 * the account's attachment directory, encrypted when storage encryption applies to its type.
 * Also the MIME type helpers used wherever attachments are stored or opened.
 */
public final class MimeTypes extends RetryingRequestTask {

    private final long attachmentRowId;

    private FolderSyncStore store;

    private AccountProvider account;

    public MimeTypes(Context context, long attachmentRowId) {
        super(context);
        this.attachmentRowId = attachmentRowId;
    }

    @Override
    protected AbstractRequest createRequest(boolean isFull) throws Exception {
        if (!HermesUtils.isExternalStorageMounted()) {
            throw new ExternalStorageNotReadyException();
        }
        String serverPath = AttachmentContract.getServerPath(context.getContentResolver(),
                attachmentRowId);
        if (serverPath == null) {
            throw new IllegalArgumentException("No file reference for attachment " + attachmentRowId);
        }
        account = AccountProvider.getInstance(context);
        store = account.getDatabase().getSyncHelper();
        store.startDownload(attachmentRowId);
        File dir = new File(account.getAttachmentDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FilterClauseList clauses = new FilterClauseList(
                new FilterClause[] { FilterClause.ofFileReference(serverPath, null) });
        return new ItemOperationsCommand(context, account.buildProperties(isFull), clauses,
                account.getAttachmentDir(), null);
    }

    @Override
    protected int handleResponse(ActiveSyncRequest request, HermesResponse response)
            throws Exception {
        FileDownloadResponse download = (FileDownloadResponse) response;
        if (download.getStatus() != 1 || download.getFileName() == null) {
            throw new AttachmentException("Failed to get attachment " + attachmentRowId
                    + " status " + download.getStatus());
        }
        File fetched = new File(download.getFileName());
        if (!fetched.exists()) {
            throw new AttachmentException("Attachment file missing: " + fetched);
        }
        ContentResolver resolver = context.getContentResolver();
        String name = AttachmentContract.getDisplayName(resolver, attachmentRowId);
        if (TextUtils.isEmpty(name) || name.indexOf('/') >= 0) {
            name = fetched.getName();
        }
        String mimeType = getMimeType(download.getFileType() != null
                ? download.getFileType() : "application/octet-stream", name);

        File dir = new File(account.getAttachmentDir());
        File target = new File(dir, attachmentRowId + "_" + name);
        InputStream in = new FileInputStream(fetched);
        OutputStream out;
        try {
            out = new FileOutputStream(target);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            if (needsEncryption(mimeType)) {
                SecureStorage.encryptStream(in, out);
            } else {
                copy(in, out);
            }
        } catch (IOException e) {
            target.delete();
            throw new StorageFullException();
        } finally {
            in.close();
            out.close();
        }
        if (!fetched.equals(target)) {
            fetched.delete();
        }
        store.finishDownload(attachmentRowId, target.getAbsolutePath(), mimeType, target.length());
        return 1;
    }

    /**
     * @return 1 when the attachment is stored, otherwise the error code (-100 no SD card, -101
     *         storage full, ...).
     */
    @Override
    public int execute() {
        int status = super.execute();
        if (status != 1) {
            ContentValues values = new ContentValues();
            values.put("download_ongoing", 0);
            context.getContentResolver().update(
                    ContentUris.withAppendedId(AttachmentContract.CONTENT_URI, attachmentRowId),
                    values, null, null);
        }
        return status;
    }

    /**
     * The MIME type for a file name's extension, or fallback when the extension is unknown.
     */
    public static String getMimeType(String fallback, String fileName) {
        if (fileName != null) {
            int dot = fileName.lastIndexOf('.');
            if (dot >= 0 && dot < fileName.length() - 1) {
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        fileName.substring(dot + 1).toLowerCase());
                if (type != null) {
                    return type;
                }
            }
        }
        return fallback;
    }

    /**
     * Stored files of this type are encrypted: storage encryption is on and it is not media.
     */
    public static boolean needsEncryption(String mimeType) {
        if (!SecureStorage.isStorageEncrypted()) {
            return false;
        }
        return mimeType == null || !(mimeType.startsWith("image/") || mimeType.startsWith("audio/")
                || mimeType.startsWith("video/"));
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }
}
