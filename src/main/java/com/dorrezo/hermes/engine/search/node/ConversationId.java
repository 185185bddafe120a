/*
 * Search ConversationId string element whose output depends on the negotiated protocol version.
 */
package com.dorrezo.hermes.engine.search.node;

import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.protocol.element.StringElement;
import com.dorrezo.hermes.engine.protocol.element.FormatContext;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

public final class ConversationId extends StringElement implements SearchNode {

    @Override
    public StringBuffer write(StringBuffer stringBuffer,
            Namespace parentNs, Namespace[] currentNs,
            ProtocolVersion protocolVersion, FormatContext formatContext) {
        // Below WITH_CONVERSATIONS the buffer is returned untouched, so older protocol versions
        // get no ConversationId element at all. At or above that version, the normal StringElement
        // output is used.
        if (protocolVersion.compareTo(ProtocolVersion.WITH_CONVERSATIONS) >= 0) {
            return super.write(stringBuffer, parentNs, currentNs, protocolVersion, formatContext);
        } else {
            return stringBuffer;
        }
    }

    @Override
    public Namespace getNamespace() {
        return searchType;
    }

    @Override
    public String getName() {
        return "ConversationId";
    }

    /**
     * Starts with a null string value.
     */
    protected ConversationId() {
        super(null);
    }
}
