/*
 * The string-valued ReplyMessage element of the settings namespace, built with its constructor or
 * read by parse.
 */
package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;
import org.kxml2.kdom.Element;

public final class ReplyMessage extends StringElement implements SettingsElement {
    public ReplyMessage(String message) {
	super(message);
    }

    public static ReplyMessage parse(Element node) {
	// An empty node gives an empty message rather than null.
	return new ReplyMessage((node.getChildCount() > 0 ? (String)node.getChild(0) : ""));
    }

    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public String getName() {
	return "ReplyMessage";
    }
}
