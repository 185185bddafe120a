package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.elements.Namespace;
import com.dorrezo.hermes.engine.protocol.elements.TimeElement;
import org.b.b.b;

public final class EndTime extends TimeElement implements SettingsElement {
    public EndTime(String time) {
	super(time);
    }

    /**
     * A childless element passes an empty string to TimeElement. parse never returns null.
     */
    public static EndTime parse(b node) {
	return new EndTime(node.e() > 0 ? (String)node.f(0) : "");
    }

    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public String getName() {
        return "EndTime";
    }
}
