/*
 * ItemOperations command in a final class: WbxmlRequest encodes the filter clause list as the
 * WBXML body, and the target string is exposed as the item id through getItemId.
 */
package com.dorrezo.hermes.engine.protocol.http.request;

import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.http.ActiveSyncConnection;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.FilterClauseList;

public final class ItemOperationsDataRequest extends WbxmlRequest {

    public static final CommandType COMMAND_TYPE = CommandType.ITEM_OPERATIONS;

    private final String target;

    public ItemOperationsDataRequest(ActiveSyncConnection connection, FilterClauseList clause, String target) throws ProtocolException {
        super(connection, clause);
        // Assigned before buildUri, so getItemId already returns the target when buildUri runs.
        this.target = target;
        buildUri();
    }

    @Override
    protected String getItemId() {
        return target;
    }

    @Override
    public CommandType getCommandType() {
        return COMMAND_TYPE;
    }
}
