package com.dorrezo.hermes.engine.search.node;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.b.b.b;

/**
 * Wraps the single Store of a search response. The store stays null when no child is named
 * "Store".
 */
public final class Response extends CompositeElement implements SearchNode {
    public final Store store;

    private Response(Store store) {
        this.store = store;
        addChild(store);
    }

    public static Response parse(b element) {
        Store store = null;
        int count = element.e();
        for (int i = 0; i < count; i++) {
            b item = (b) element.f(i);
            String name = item.c();
            // A later Store child replaces an earlier one. Children with other names leave the
            // current value unchanged.
            store = name.equals("Store") ? Store.parse(item) : store;
        }

        return new Response(store);
    }

    @Override
    public Namespace getNamespace() {
        return searchType;
    }

    @Override
    public String getName() {
        return "Response";
    }
}
