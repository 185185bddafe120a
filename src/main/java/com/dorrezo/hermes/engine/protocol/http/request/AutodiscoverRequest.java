/*
 * Sends autodiscover as plain XML: XmlRequest renders the request element as a UTF-8 text/xml
 * body, and the constructor then sets a fixed autodiscover path rather than building a command
 * URI.
 */
package com.dorrezo.hermes.engine.protocol.http.request;

import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.http.ActiveSyncConnection;
import com.dorrezo.hermes.engine.protocol.element.RequestElement;

import java.io.UnsupportedEncodingException;
import java.net.URI;

public class AutodiscoverRequest extends XmlRequest {

    public static final CommandType COMMAND_TYPE = CommandType.AUTODISCOVER;

    public AutodiscoverRequest(ActiveSyncConnection connection, RequestElement requestData) throws UnsupportedEncodingException {
        super(connection, requestData);
        // Set after the superclass constructor, so this path overrides whatever URI the base set.
        setURI(URI.create("/autodiscover/autodiscover.xml"));
    }

    @Override
    public CommandType getCommandType() {
        return COMMAND_TYPE;
    }

}
