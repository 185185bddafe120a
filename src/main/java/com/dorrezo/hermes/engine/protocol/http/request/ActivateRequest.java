/*
 * Sends the activate command as a form post: FormRequest builds the URL-encoded entity from the
 * name/value pairs, and this constructor then sets a fixed path instead of building a command URI.
 */
package com.dorrezo.hermes.engine.protocol.http.request;

import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.http.ActiveSyncConnection;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.List;

public class ActivateRequest extends FormRequest {

    public static final CommandType COMMAND_TYPE = CommandType.ACTIVATE;

    public ActivateRequest(ActiveSyncConnection connection, List nameValuePairs) throws UnsupportedEncodingException {
        super(connection, nameValuePairs);
        // The fixed path replaces any URI the superclass set, so it has to come after the super
        // call.
        setURI(URI.create("/activate/activesync"));
    }

    @Override
    public CommandType getCommandType() {
        return COMMAND_TYPE;
    }

}
