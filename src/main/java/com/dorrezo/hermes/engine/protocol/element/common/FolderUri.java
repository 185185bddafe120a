package com.dorrezo.hermes.engine.protocol.element.common;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** A DocumentLibrary LinkId: the UNC path of a shared document or folder. */
public final class FolderUri extends StringElement {

    public FolderUri(String uri) {
        super(uri);
    }

    @Override
    public Namespace getNamespace() {
        return Namespace.DOCUMENT_LIBRARY;
    }

    @Override
    public String getName() {
        return "LinkId";
    }
}
