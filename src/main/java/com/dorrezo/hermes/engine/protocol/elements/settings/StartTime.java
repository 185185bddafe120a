package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.TimeElement;
import org.kxml2.kdom.Element;

public final class StartTime extends TimeElement implements SettingsElement {
    public StartTime(String time) {
	super(time);
    }

    /**
     * A childless element passes an empty string to TimeElement. parse never returns null.
     */
    public static StartTime parse(Element node) {
	return new StartTime(node.getChildCount() > 0 ? (String)node.getChild(0) : "");
    }

    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public String getName() {
        return "StartTime";
    }
}
