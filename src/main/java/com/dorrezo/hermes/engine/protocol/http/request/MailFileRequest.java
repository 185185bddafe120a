/*
 * Base for requests that upload a raw RFC 822 message file unchanged as the body, with
 * message/rfc822 content type and no-cache and Close headers. The file is streamed from disk when
 * the request is sent. It is read into memory only when getBodyForLog is first called, which
 * caches the text in requestBody.
 */
package com.dorrezo.hermes.engine.protocol.http.request;

import com.dorrezo.hermes.engine.protocol.http.ActiveSyncConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.entity.FileEntity;

abstract class MailFileRequest extends ActiveSyncRequest {

    private final File file;

    protected static final org.apache.commons.logging.Log LOG = org.apache.commons.logging.LogFactory.getLog(MailFileRequest.class);

    public MailFileRequest(ActiveSyncConnection connection, File file) {
        super(connection);
        this.file = file;
        if (file != null) {
            // A null file gives no entity, but the headers below are still set.
            setEntity(new FileEntity(file, "message/rfc822"));
        }
        setHeader("Content-Type", "message/rfc822");
        setHeader("Cache-Control", "no-cache");
        setHeader("Connection", "Close");
    }

    @Override
    public String getBodyForLog() {
        // The file is read once; later calls return the cached text.
        if (requestBody == null && file != null) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                requestBody = org.apache.commons.io.IOUtils.toString(fis);
            } catch (OutOfMemoryError e1) {
                // A message too large for memory is logged as a placeholder instead of failing the
                // call.
                requestBody = "request body is too large...";
            } catch (FileNotFoundException e1) {
            } catch (IOException e2) {
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }

        }
        // Null if the file is null, missing or unreadable, unless requestBody was already set.
        return requestBody;
    }
}
