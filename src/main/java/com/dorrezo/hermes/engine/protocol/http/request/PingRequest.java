/*
 * Ping command: WbxmlRequest encodes the ping data as WBXML, and the heartbeat interval is parsed
 * out of that data for callers.
 */
package com.dorrezo.hermes.engine.protocol.http.request;

import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.http.ActiveSyncConnection;
import com.dorrezo.hermes.engine.protocol.model.ping.PingData;

public final class PingRequest extends WbxmlRequest {

    public static final CommandType COMMAND_TYPE = CommandType.PING;

    private int heartbeatInterval = -1;

    public PingRequest(ActiveSyncConnection connection, PingData pingData) throws ProtocolException {
        super(connection, pingData);
        buildUri();
        try {
            // Any failure leaves -1, including a null pingData or element. For example, "480"
            // gives 480 and "abc" keeps -1.
            heartbeatInterval = Integer.parseInt(pingData.heartbeatInterval.getValue());
        } catch (Exception e) {
        }
    }

    @Override
    public CommandType getCommandType() {
        return COMMAND_TYPE;
    }

    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }
}
