/*
 * Maps the settings OofState code to three shared instances: 0 disabled, 1 global and 2
 * time-based. parse reads the node text, fromString converts it with Integer.parseInt, and
 * fromCode picks the instance.
 */
package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

public final class OofState extends CodedStatus implements SettingsElement {
    public static final OofState DISABLED = new OofState(0, "The OOF property is disabled.");
    public static final OofState GLOBAL = new OofState(1, "The OOF property is global.");
    public static final OofState TIME_BASED = new OofState(2, "The OOF property is time-based.");
    
    private OofState(int aCode, String aMsg) {
	super(aCode, aMsg);
    }

    static OofState fromString(String codeString) {
 	// Throws NumberFormatException for an empty or non-numeric string, which is what an empty
 	// OofState node produces through parse.
 	return fromCode(Integer.parseInt(codeString));
     }
    
    public static OofState fromCode(int code) {
	OofState res = null;

	switch (code) {
	case 0: res = DISABLED; break;
	case 1: res = GLOBAL; break;
	case 2: res = TIME_BASED; break;
	// Unlike the status classes in this package, an unknown code is only logged and the result
	// stays null, so callers must expect null.
	default: System.err.println("Unknown OofState: " + code);
	}

	return res;
    }
    
    public static OofState parse(Element node) {
	return fromString((node.getChildCount() > 0 ? (String)node.getChild(0) : ""));
    }

    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public String getName() {
        return "OofState";
    }
}
