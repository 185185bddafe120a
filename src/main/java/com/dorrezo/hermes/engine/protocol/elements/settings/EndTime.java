/*
 * The settings EndTime element, a TimeElement built from the time string exactly as read from the
 * XML.
 */
package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.TimeElement;
import org.kxml2.kdom.Element;

public final class EndTime extends TimeElement implements SettingsElement {
    public EndTime(String time) {
	super(time);
    }

    public static EndTime parse(Element node) {
	// A node with no children gives an empty time string rather than null.
	return new EndTime(node.getChildCount() > 0 ? (String)node.getChild(0) : "");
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
