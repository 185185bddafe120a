/*
 * Base for requests whose WBXML body is written into a file by a subclass, from an RFC 822 message
 * file plus the request data. The constructor checks that the target file exists, calls the
 * subclass's convertRfc822ToWbxml, and streams the finished file as the entity. requestData is
 * stored before that call because the subclass reads it through getRequestData while this
 * constructor is still running.
 */
package com.dorrezo.hermes.engine.protocol.http.request;

import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.protocol.http.ActiveSyncConnection;
import com.dorrezo.hermes.engine.protocol.element.EmptyElement;
import com.dorrezo.hermes.engine.protocol.element.RequestElement;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

import java.io.File;
import java.io.IOException;

import org.apache.http.entity.FileEntity;

abstract class ConvertedWbxmlRequest extends ActiveSyncRequest {

	protected static final org.apache.commons.logging.Log LOG = org.apache.commons.logging.LogFactory.getLog(ConvertedWbxmlRequest.class);
	
	private final RequestElement requestData;

	/**
	 * Writes the WBXML body into wbxmlFile. Returning false makes the constructor throw
	 * ProtocolException. It runs inside this constructor, so subclass fields are not yet assigned
	 * when it is called.
	 */
	protected abstract boolean convertRfc822ToWbxml(File wbxmlFile, File rfc822File) throws IOException;
	
    /**
     * Gives null for an absent optional element, so callers can pass optional fields without their
     * own null checks.
     */
    protected String stringValue(EmptyElement element) {
        return element != null ? element.getValue() : null;
    }

    protected String stringValue(StringElement element) {
        return element != null ? element.getValue() : null;
    }

    public ConvertedWbxmlRequest(ActiveSyncConnection connection, RequestElement requestData, File rfc822File, File wbxmlFile) throws ProtocolException {
        super(connection);
        // Assigned before conversion, because the subclass override reads it back through
        // getRequestData.
        this.requestData = requestData;
        if (wbxmlFile == null || !wbxmlFile.exists()) {
            throw new ProtocolException(new Exception("occurs exception during converting rfc822 file to wbxml file"));
        }
        try {
            if (!convertRfc822ToWbxml(wbxmlFile, rfc822File)) {
                throw new ProtocolException(new Exception("occurs exception during converting rfc822 file to wbxml file"));
            }
            setEntity(new FileEntity(wbxmlFile, "application/vnd.ms-sync.wbxml"));
        } catch (IOException e) {
            throw new ProtocolException(e);
        }
        // The body exists only in the file, so no string copy is kept in requestBody.
        this.requestBody = null;
        setHeader("Content-Type", "application/vnd.ms-sync.wbxml");
    }

    public RequestElement getRequestData() {
        return requestData;
    }

    @Override
    public String getBodyForLog() {
        return "Do not supported";
    }
}
