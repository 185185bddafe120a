/*
 * Search LongId string element, created from a string or parsed from a received element.
 */
package com.dorrezo.hermes.engine.search.node;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;
import org.kxml2.kdom.Element;

public final class LongId extends StringElement implements SearchNode {
    private LongId(String id) {
        super(id);
    }

    public static LongId of(String id) {
        // Returns null for a null id.
        return null != id ? new LongId(id) : null;
    }

    /**
     * The first child is read as the text. An element with no children gives LongId(""), not null.
     */
    public static LongId parse(Element element) {
        return LongId.of(element.getChildCount() > 0 ? (String) element.getChild(0) : "");
    }

    @Override
    public Namespace getNamespace() {
        return searchType;
    }

    @Override
    public String getName() {
        return "LongId";
    }
}
