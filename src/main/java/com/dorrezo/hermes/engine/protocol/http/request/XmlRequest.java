/*
 * Base for plain XML requests. The request element is rendered as XML text for the connection's
 * protocol version and sent as a UTF-8 string entity with text/xml content type. getBodyForLog
 * parses that stored text again and writes it back out through XmlFactory's serializer for the
 * log.
 */
package com.dorrezo.hermes.engine.protocol.http.request;

import com.dorrezo.hermes.engine.protocol.XmlFactory;
import com.dorrezo.hermes.engine.protocol.http.ActiveSyncConnection;
import com.dorrezo.hermes.engine.protocol.element.RequestElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

abstract class XmlRequest extends ActiveSyncRequest {

    protected static final org.apache.commons.logging.Log LOG = org.apache.commons.logging.LogFactory.getLog(XmlRequest.class);

    public XmlRequest(ActiveSyncConnection connection, RequestElement requestData) throws UnsupportedEncodingException {
        super(connection);
        requestBody = requestData.appendXml(new StringBuffer(), connection.protocolVersion)
                .toString();
        if (requestData != null) {
            // The same text kept in requestBody is the exact entity sent, encoded as UTF-8.
            setEntity(new StringEntity(requestBody, "UTF-8"));
        }
        setHeader("Content-Type", "text/xml");
    }
    
    @Override
    public String getBodyForLog() {

        String result = null;

        // The text is parsed again on each call, with nothing cached. A parse or I/O error returns
        // null instead of throwing, so logging cannot break the request.
        if (this.requestBody != null) {
            final ByteArrayInputStream inputStream = new ByteArrayInputStream(
                    this.requestBody.getBytes());
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            try {
                final XmlPullParser parser = XmlFactory.newPullParser(true);

                parser.setInput(inputStream, null);

                final org.kxml2.kdom.Document document = new org.kxml2.kdom.Document();

                // The tree built here is used only for the logged output and is dropped after the
                // call.
                document.parse(parser);
                final XmlSerializer xmlSerializer = XmlFactory
                        .newSerializer(true);

                xmlSerializer.setOutput(outputStream, null);
                document.write(xmlSerializer);
                result = outputStream.toString();

            } catch (XmlPullParserException e1) {

            } catch (IOException e1) {

            }
        }

        // Null when requestBody is null or the text could not be parsed or written.
        return result;

    }
}
