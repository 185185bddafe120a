/*
 * Empty search RebuildResults flag element that is written only when the protocol version supports
 * it.
 */
package com.dorrezo.hermes.engine.search.node;

import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.protocol.element.EmptyElement;
import com.dorrezo.hermes.engine.protocol.element.FormatContext;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

public final class RebuildResults extends EmptyElement implements SearchNode {
    public RebuildResults() {
    }

    @Override
    public StringBuffer write(StringBuffer stringBuffer,
            Namespace parentNs, Namespace[] currentNs,
            ProtocolVersion protocolVersion, FormatContext formatContext) {
        // This uses the same WITH_DEEP_TRAVERSAL gate as DeepTraversal. Older versions get the
        // buffer back unchanged, so the flag is not sent; newer ones get the EmptyElement output.
        if (protocolVersion.compareTo(ProtocolVersion.WITH_DEEP_TRAVERSAL) >= 0) {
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
        return "RebuildResults";
    }
}
