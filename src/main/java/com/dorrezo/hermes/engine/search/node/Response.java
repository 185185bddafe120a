/*
 * Parsed search Response wrapping the single Store read from a received element.
 */
package com.dorrezo.hermes.engine.search.node;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

public final class Response extends CompositeElement implements SearchNode {
    public final Store store;

    private Response(Store store) {
        this.store = store;
        addChild(store);
    }

    public static Response parse(Element element) {
        Store store = null;
        int count = element.getChildCount();
        // Non-element children are skipped, and only those named Store are parsed. With several
        // Store children the last one wins; with none, the Response holds a null store.
        for (int i = 0; i < count; i++) {
            if (!(element.getChild(i) instanceof Element)) {
                continue;
            }
            Element item = (Element) element.getChild(i);
            String name = item.getName();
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
