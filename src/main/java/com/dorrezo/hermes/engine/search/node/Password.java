package com.dorrezo.hermes.engine.search.node;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Password of a document library search's Options (with UserName). */
public final class Password extends StringElement implements SearchNode {

    private Password(String password) {
        super(password);
    }

    /** Null for a null password. */
    public static Password of(String password) {
        return null != password ? new Password(password) : null;
    }

    @Override
    public Namespace getNamespace() {
        return searchType;
    }

    @Override
    public String getName() {
        return "Password";
    }
}
