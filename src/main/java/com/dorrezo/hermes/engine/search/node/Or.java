/*
 * Empty search Or composite. Its constructor adds no children, and it only supplies the Or name
 * and the search namespace.
 */
package com.dorrezo.hermes.engine.search.node;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

public final class Or extends CompositeElement implements SearchNode {
    public Or() {
    }

    @Override
    public Namespace getNamespace() {
        return searchType;
    }

    @Override
    public String getName() {
        return "Or";
    }
}
