/*
 * Maps the generic settings Status code to shared SUCCESS and PROTOCOL_ERROR instances, reading it
 * through parse, then the private fromCodeString, then fromCode.
 */
package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

public final class StatusCode extends CodedStatus implements SettingsElement {
    public static final StatusCode SUCCESS = new StatusCode(1, "Success.");
    public static final StatusCode PROTOCOL_ERROR = new StatusCode(2, "Protocol error. The XML code is formatted incorrectly.");
    
    private StatusCode(int aCode, String aMsg) {
	super(aCode, aMsg);
    }

    public static StatusCode fromCode(int code) {
	StatusCode res;
	
	switch (code) {
	case 1: res = SUCCESS; break;
	case 2: res = PROTOCOL_ERROR; break;
	default:
	    // Any other code is logged and wrapped in a new instance with a generic message, so the
	    // code is kept, but the result is never == a constant.
	    System.err.println("Unknown Status: " + code);
	    res = new StatusCode(code, "Global error status.");
	    break;
	}
	return res;
    }
    
    private static StatusCode fromCodeString(String codeString) {
	// Throws NumberFormatException on the empty string that a childless node produces.
	int code = Integer.parseInt(codeString);
 	return fromCode(code);
    }

    public static StatusCode parse(Element node) {
	return fromCodeString((node.getChildCount() > 0 ? (String)node.getChild(0) : ""));
    }

    @Override
    public Namespace getNamespace() { return namespace; }

    @Override
    public String getName() { return "Status"; }
}
