package com.dorrezo.hermes.engine.protocol.http.request;

import android.text.TextUtils;

import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.protocol.data.sendmail.SendMailParams;
import com.dorrezo.hermes.engine.protocol.http.ActiveSyncConnection;
import com.dorrezo.hermes.engine.protocol.wbxml.WbxmlBuilder;

import java.io.File;
import java.io.IOException;

/**
 * SendMail from protocol 14.0 on: a ComposeMail WBXML body that carries the RFC 822 message.
 */
public class SendMailWbxmlRequest extends ConvertedWbxmlRequest {

    public static final CommandType COMMAND_TYPE = CommandType.SEND_MAIL;

    public SendMailWbxmlRequest(ActiveSyncConnection connection, SendMailParams requestData, File rfc822File, File wbxmlFile) throws ProtocolException {
        super(connection, requestData, rfc822File, wbxmlFile);
        buildUri();
    }

    @Override
    public CommandType getCommandType() {
        return COMMAND_TYPE;
    }

    /**
     * Called from the ConvertedWbxmlRequest constructor. Returning false makes that constructor
     * throw ProtocolException.
     */
    @Override
    protected boolean convertRfc822ToWbxml(File wbxmlFile, File rfc822File) throws IOException {
        if (wbxmlFile == null || !wbxmlFile.exists()) {
            return false;
        }
        if (rfc822File == null || !rfc822File.exists()) {
            return false;
        }
        final SendMailParams requestData = (SendMailParams) this.getRequestData();
        if (requestData.clientId == null) {
            return false;
        }

        // ComposeMail code page tokens: 1349 SendMail, 1361 ClientId, 1352 SaveInSentItems, 1360 Mime
        final WbxmlBuilder wbxmlBuilder = new WbxmlBuilder(wbxmlFile);
        wbxmlBuilder.startTag(1349).textTag(1361, requestData.clientId.getValue());
        if (TextUtils.equals(stringValue(requestData.saveInSentItems), "true")) {
            wbxmlBuilder.emptyTag(1352);
        }
        wbxmlBuilder.fileTag(1360, rfc822File);
        wbxmlBuilder.endTag().finish();
        return true;
    }
}
