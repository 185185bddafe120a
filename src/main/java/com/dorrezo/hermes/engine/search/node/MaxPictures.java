/*
 * Integer MaxPictures limit for the search picture options, written only for protocol versions
 * that support pictures.
 */
package com.dorrezo.hermes.engine.search.node;

import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.protocol.element.FormatContext;
import com.dorrezo.hermes.engine.protocol.element.IntElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

public final class MaxPictures extends IntElement implements SearchNode {
    public MaxPictures(int value) {
        super(value);
    }

    @Override
    public StringBuffer write(StringBuffer stringBuffer,
            Namespace parentNs, Namespace[] currentNs,
            ProtocolVersion protocolVersion, FormatContext formatContext) {
        // Below WITH_PICTURES the buffer comes back unchanged, so the limit is omitted. Picture
        // checks the same version, so for older versions neither this limit nor its parent is
        // sent.
        if (protocolVersion.compareTo(ProtocolVersion.WITH_PICTURES) >= 0) {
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
        return "MaxPictures";
    }
}
