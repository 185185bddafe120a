/*
 * The int-valued Status element of the settings namespace. Unlike the coded status classes, it
 * keeps any integer and turns unparsable text into null instead of an exception.
 */
package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.element.IntElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

public final class StatusValue extends IntElement implements SettingsElement {
    public StatusValue(int status) {
	super(status);
    }

    private static StatusValue fromString(String statusVal) {
	if (statusVal != null) {
	    try {
		int status = Integer.parseInt(statusVal);
		return new StatusValue(status);
	    } catch (NumberFormatException nfe) {
		System.err.println("Invalid value: " + statusVal);
	    }
	}
	
	return null;
    }

    public static StatusValue parse(Element node) {
	return fromString((node.getChildCount() > 0 ? (String)node.getChild(0) : ""));
    }
    
    @Override
    public Namespace getNamespace() {
	return namespace;
    }
    
    @Override
    public String getName() {
	return "Status";
    }
}
