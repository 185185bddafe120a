/*
 * MeetingResponse command: WbxmlRequest encodes the meeting response body as the WBXML entity, and
 * buildUri composes the command URI once that encoding has finished in the superclass constructor.
 */
package com.dorrezo.hermes.engine.protocol.http.request;

import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.http.ActiveSyncConnection;
import com.dorrezo.hermes.engine.protocol.data.meeting.MeetingResponseBody;

public final class MeetingResponseRequest extends WbxmlRequest {

    public static final CommandType COMMAND_TYPE = CommandType.MEETING_RESPONSE;

    public MeetingResponseRequest(ActiveSyncConnection connection, MeetingResponseBody meetingResponseData) throws ProtocolException {
        super(connection, meetingResponseData);
        buildUri();
    }

    @Override
    public CommandType getCommandType() {
        return COMMAND_TYPE;
    }

}
