/*
 * SmartForward command whose WBXML body is written to a file by streaming tokens, with the raw RFC
 * 822 message embedded. convertRfc822ToWbxml runs inside the superclass constructor, so it reads
 * the request data through getRequestData. Each false it returns becomes a ProtocolException
 * there, and no request object is created.
 */
package com.dorrezo.hermes.engine.protocol.http.request;

import android.text.TextUtils;

import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.http.ActiveSyncConnection;
import com.dorrezo.hermes.engine.eas.model.compose.SmartForward;
import com.dorrezo.hermes.engine.protocol.wbxml.WbxmlBuilder;

import java.io.File;
import java.io.IOException;

public class SmartForwardWbxmlRequest extends ConvertedWbxmlRequest {

    public static final CommandType COMMAND_TYPE = CommandType.SMART_FORWARD;

    public SmartForwardWbxmlRequest(ActiveSyncConnection connection, SmartForward requestData, File rfc822File, File wbxmlFile) throws ProtocolException {
        super(connection, requestData, rfc822File, wbxmlFile);
        buildUri();
    }

    @Override
    public CommandType getCommandType() {
        return COMMAND_TYPE;
    }

    @Override
    protected boolean convertRfc822ToWbxml(File wbxmlFile, File rfc822File) throws IOException {
        if (wbxmlFile == null || !wbxmlFile.exists()) {
            return false;
        }

        // The message file must exist because it is copied into the body below.
        if (rfc822File == null || !rfc822File.exists()) {
            return false;
        }
        final SmartForward requestData = (SmartForward) this.getRequestData();
        // A client id is required. The source needs either a long id, or both a folder id and an
        // item id. For example, a null long id with a folder id but no item id returns false at
        // the second source check.
        if (requestData.clientId == null) {
            return false;
        }
        if (requestData.source.longId == null && requestData.source.folderId == null) {
            return false;
        }
        if (requestData.source.longId == null && requestData.source.itemId == null) {
            return false;
        }

        // ComposeMail code page tokens: 1350 SmartForward, 1361 ClientId, 1355 Source,
        // 1356 FolderId, 1357 ItemId, 1358 LongId, 1359 InstanceId, 1352 SaveInSentItems, 1360 Mime
        final WbxmlBuilder wbxmlBuilder = new WbxmlBuilder(wbxmlFile);
        wbxmlBuilder.startTag(1350).textTag(1361, requestData.clientId.getValue());

        // Source fields that are absent reach the builder as null through stringValue. endTag
        // closes Source before the flag and Mime are added.
        wbxmlBuilder.startTag(1355).textTag(1356, stringValue(requestData.source.folderId))
                .textTag(1357, stringValue(requestData.source.itemId))
                .textTag(1358, stringValue(requestData.source.longId))
                .textTag(1359, stringValue(requestData.source.instanceId)).endTag();

        // Only the exact string "true" adds the empty flag element. "TRUE" or a missing element
        // adds nothing; TextUtils.equals is null-safe.
        if (TextUtils.equals(stringValue(requestData.saveInSentItems), "true")) {
            wbxmlBuilder.emptyTag(1352);
        }

        // The message file becomes the content of the Mime element.
        wbxmlBuilder.fileTag(1360, rfc822File);

        // endTag closes the outer SmartForward element, and finish then completes the file.
        wbxmlBuilder.endTag().finish();
        return true;
    }
}
