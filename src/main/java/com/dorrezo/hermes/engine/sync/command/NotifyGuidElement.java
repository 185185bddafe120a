package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/**
 * NotifyGUID element of a Sync collection.
 * <p/>
 * <p>No validation upon construction.
 */
public final class NotifyGuidElement
    extends StringElement
    implements ProvisionHelper {

    @Override
    public Namespace getType() {
        return NAMESPACE;
    }

    @Override
    public String getName() {
        return "NotifyGUID";
    }

    /**
     * The value is always null; nothing in this class sets another.
     */
    protected NotifyGuidElement() {
        super(null);
    }
}
