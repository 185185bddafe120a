/*
 * Search UserName string element whose output is gated on the protocol version, built through a
 * null-tolerant factory.
 */
package com.dorrezo.hermes.engine.search.node;

import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.protocol.element.FormatContext;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

public final class UserName extends StringElement implements SearchNode {
    private UserName(String name) {
        super(name);
    }

    public static UserName of(String name) {
        // A null name returns null instead of an element, so an absent user name can be handed
        // straight to Options.
        return null != name ? new UserName(name) : null;
    }

    @Override
    public StringBuffer write(
            StringBuffer stringBuffer,
            Namespace parentNs,
            Namespace[] currentNs,
            ProtocolVersion protocolVersion,
            FormatContext formatContext) {
        // This shares the WITH_CONVERSATIONS gate with ConversationId. Older versions get the
        // buffer back unchanged, so the user name is not sent at all; newer ones use the normal
        // StringElement output.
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
        return "UserName";
    }
}
