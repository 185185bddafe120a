/*
 * Search Picture options composite holding a MaxSize child and a MaxPictures child. It is written
 * only when the protocol version reaches WITH_PICTURES.
 */
package com.dorrezo.hermes.engine.search.node;

import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.FormatContext;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

public final class Picture extends CompositeElement implements SearchNode {
    public final MaxSize maxSize;
    public final MaxPictures maxPictures;

    public Picture(MaxSize maxSize, MaxPictures maxPictures) {
        this.maxSize = maxSize;
        addChild(maxSize);
        this.maxPictures = maxPictures;
        addChild(maxPictures);
    }

    /**
     * Wraps the two ints; for example, of(100, 5) gives MaxSize 100 and MaxPictures 5, added in
     * that order.
     */
    public static Picture of(int maxSize, int maxPictures) {
        return new Picture(new MaxSize(maxSize), new MaxPictures(maxPictures));
    }

    @Override
    public StringBuffer write(StringBuffer stringBuffer,
            Namespace parentNs, Namespace[] currentNs,
            ProtocolVersion protocolVersion, FormatContext formatContext) {
        // Older versions get the buffer back unchanged, so the whole Picture element and its
        // children are skipped. The children carry the same check, so they are also skipped if
        // written on their own.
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
        return "Picture";
    }
}
