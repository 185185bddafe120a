/*
 * Search EqualTo test pairing a FolderUri field with a Value. Both are kept in public fields and
 * added as children, field first and then value, in the search namespace.
 */
package com.dorrezo.hermes.engine.search.node;

import com.dorrezo.hermes.engine.protocol.element.common.FolderUri;
import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

public final class EqualTo extends CompositeElement implements SearchNode {
    public final FolderUri field;
    public final Value value;

    public EqualTo(FolderUri field, Value value) {
        this.field = field;
        addChild(field);
        this.value = value;
        addChild(value);
    }

    @Override
    public Namespace getNamespace() {
        return searchType;
    }

    @Override
    public String getName() {
        return "EqualTo";
    }
}
