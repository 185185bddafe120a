/*
 * MoveItems command: WbxmlRequest encodes the move item list as the WBXML entity, and buildUri
 * then composes the command URI after the superclass constructor returns.
 */
package com.dorrezo.hermes.engine.protocol.http.request;

import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.http.ActiveSyncConnection;
import com.dorrezo.hermes.engine.protocol.data.move.MoveItemList;

public final class MoveItemsRequest extends WbxmlRequest {

    public static final CommandType COMMAND_TYPE = CommandType.MOVE_ITEMS;

    public MoveItemsRequest(ActiveSyncConnection connection, MoveItemList moveItemsData) throws ProtocolException {
        super(connection, moveItemsData);
        buildUri();
    }

    @Override
    public CommandType getCommandType() {
        return COMMAND_TYPE;
    }

}
