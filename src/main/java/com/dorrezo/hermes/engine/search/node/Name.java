/*
 * Search store Name string element limited to three shared values, GAL, Mailbox and
 * DocumentLibrary. The constructor is private and only these constants call it.
 */
package com.dorrezo.hermes.engine.search.node;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

public final class Name extends StringElement implements SearchNode {
    public static final Name GAL = new Name("GAL");
    public static final Name MAILBOX = new Name("Mailbox");
    public static final Name DOCUMENT_LIBRARY = new Name("DocumentLibrary");

    private Name(String type) {
        super(type);
    }

    @Override
    public Namespace getNamespace() {
        return searchType;
    }

    @Override
    public String getName() {
        return "Name";
    }
}
