/*
 * Search command: WbxmlRequest encodes the search element as the WBXML entity, and buildUri
 * composes the command URI after the superclass constructor has finished.
 */
package com.dorrezo.hermes.engine.protocol.http.request;

import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.http.ActiveSyncConnection;
import com.dorrezo.hermes.engine.protocol.element.search.Search;

public final class SearchRequest extends WbxmlRequest {

    public static final CommandType COMMAND_TYPE = CommandType.SEARCH;

    public SearchRequest(ActiveSyncConnection connection, Search searchData) throws ProtocolException {
        super(connection, searchData);
        buildUri();
    }

    @Override
    public CommandType getCommandType() {
        return COMMAND_TYPE;
    }

}
