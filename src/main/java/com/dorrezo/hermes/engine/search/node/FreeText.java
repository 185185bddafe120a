/*
 * Search FreeText element carrying the text passed to its constructor as its string value, in the
 * search namespace.
 */
package com.dorrezo.hermes.engine.search.node;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

public final class FreeText extends StringElement implements SearchNode {
    public FreeText(String txt) {
        super(txt);
    }

    @Override
    public Namespace getNamespace() {
        return searchType;
    }

    @Override
    public String getName() {
        return "FreeText";
    }
}
