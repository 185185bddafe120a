/*
 * Base for commands sent as WBXML. The request element is first rendered as XML text for the
 * connection's protocol version. That text is then parsed into a kxml document and written through
 * the WBXML serializer into an in-memory byte entity. The parsed document is kept so getBodyForLog
 * can write it out again as readable XML. Subclasses call buildUri after this constructor returns.
 */
package com.dorrezo.hermes.engine.protocol.http.request;

import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.protocol.WbxmlFactory;
import com.dorrezo.hermes.engine.protocol.XmlFactory;
import com.dorrezo.hermes.engine.protocol.http.ActiveSyncConnection;
import com.dorrezo.hermes.engine.protocol.element.RequestElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.entity.ByteArrayEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

abstract class WbxmlRequest extends ActiveSyncRequest {

    protected static final org.apache.commons.logging.Log LOG = org.apache.commons.logging.LogFactory.getLog(WbxmlRequest.class);

    private final RequestElement requestData;
    /**
     * Set only when a body was built. It stays null for a null request element, and then
     * getBodyForLog returns null.
     */
    private org.kxml2.kdom.Document wbxmlDocument;

    public WbxmlRequest(ActiveSyncConnection connection, RequestElement requestData) throws ProtocolException {
        super(connection);
        this.requestData = requestData;
        if (requestData != null) {
            // connection is dereferenced only on this branch, so it must not be null when
            // requestData is given.
            this.requestBody = requestData.appendXml(new StringBuffer(), connection.protocolVersion).toString();
            // Parse the XML body and re-serialize it as WBXML for the entity.
            try {
                final ByteArrayInputStream inputStream = new ByteArrayInputStream(this.requestBody.getBytes());
                final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                final XmlPullParser parser =
                    XmlFactory.newPullParser(true);
                parser.setInput(inputStream, null);

                // The parsed tree is kept in the field, so the same structure backs both the sent
                // bytes and the logged XML.
                wbxmlDocument = new org.kxml2.kdom.Document();

                wbxmlDocument.parse(parser);
                final XmlSerializer xmlSerializer = WbxmlFactory.newSerializer();
                xmlSerializer.setOutput(outputStream, null);
                wbxmlDocument.write(xmlSerializer);
                // The whole encoded body is buffered in memory before it becomes the entity.
                setEntity(new ByteArrayEntity(outputStream.toByteArray()));
            } catch (XmlPullParserException e) {
                // Parse or write failures leave the constructor as ProtocolException, so no
                // request object is created.
                throw new ProtocolException(e);
            } catch (IOException e) {
                throw new ProtocolException(e);
            }
        } else {
            // No entity is set, but the WBXML Content-Type header below is still added.
            this.requestBody = null;
        }
        setHeader("Content-Type", "application/vnd.ms-sync.wbxml");
       
    }

    public RequestElement getRequestData() {
        return requestData;
    }

    @Override
    public String getBodyForLog() {
        String result = null;

        // Writes the stored document through the XML serializer instead of returning requestBody.
        // The logged text is therefore the parsed structure that was encoded.
        if (wbxmlDocument != null) {
            try {
                final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                final XmlSerializer xmlSerializer = XmlFactory.newSerializer(true);
                xmlSerializer.setOutput(outputStream, null);
                wbxmlDocument.write(xmlSerializer);
                result = outputStream.toString();
            } catch (IOException e) {

            }

        }
        // Null when no document was built or when serialization failed.
        return result;
    }

}
