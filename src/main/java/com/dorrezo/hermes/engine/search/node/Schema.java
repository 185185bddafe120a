/*
 * Empty search Schema composite. The constructor adds no children, so it carries only its name and
 * the search namespace.
 */
package com.dorrezo.hermes.engine.search.node;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

public final class Schema extends CompositeElement implements SearchNode {
    public Schema() {
    }

    @Override
    public Namespace getNamespace() {
        return searchType;
    }

    @Override
    public String getName() {
        return "Schema";
    }
}
