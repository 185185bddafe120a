package com.dorrezo.hermes.engine.protocol.element.property;

import com.dorrezo.hermes.engine.protocol.element.EmptyElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/** The empty Email DateReceived element that names the compared property in a search. */
public final class DateOperand extends EmptyElement {

    @Override
    public Namespace getNamespace() {
        return Namespace.EMAIL;
    }

    @Override
    public String getName() {
        return "DateReceived";
    }
}
