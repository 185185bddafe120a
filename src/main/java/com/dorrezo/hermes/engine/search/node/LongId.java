package com.dorrezo.hermes.engine.search.node;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;
import org.b.b.b;

public final class LongId extends StringElement implements SearchNode {
    private LongId(String id) {
        super(id);
    }

    /**
     * Null in, null out, so an absent id can be passed without a check.
     */
    public static LongId of(String id) {
        return null != id ? new LongId(id) : null;
    }

    public static LongId parse(b element) {
        // An empty string is passed when e() is not positive, so this step itself never hands null
        // to of.
        return LongId.of(element.e() > 0 ? (String) element.f(0) : "");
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
