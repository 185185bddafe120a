/*
 * Maps the Status code of a DevicePassword response to shared instances for codes 1, 2, 5 and 7,
 * through the chain parse, fromCodeString and fromCode. It overrides neither tag name nor
 * namespace, so both come from StatusBase or above.
 */
package com.dorrezo.hermes.engine.protocol.elements.settings;

import org.kxml2.kdom.Element;

public final class PasswordRecoveryStatus extends StatusBase {
    public static final PasswordRecoveryStatus SUCCESS = new PasswordRecoveryStatus(1, "Success.");
    public static final PasswordRecoveryStatus PROTOCOL_ERROR = new PasswordRecoveryStatus(2, "Protocol error. The XML code is formatted incorrectly.");
    public static final PasswordRecoveryStatus INVALID_ARGUMENTS = new PasswordRecoveryStatus(5, "Invalid arguments. The specified password is too long.");
    public static final PasswordRecoveryStatus DENIED_BY_POLICY = new PasswordRecoveryStatus(7, "Denied by policy. The administrator has disabled password recovery in this deployment.");

    private PasswordRecoveryStatus(int aCode, String aMsg) {
	super(aCode, aMsg);
    }

    protected static PasswordRecoveryStatus fromCode(int code) {
	PasswordRecoveryStatus res;

	switch (code) {
	case 1: res = SUCCESS; break;
	case 2: res = PROTOCOL_ERROR; break;
	case 5: res = INVALID_ARGUMENTS; break;
	case 7: res = DENIED_BY_POLICY; break;
	// Codes outside those four, including the gaps 3, 4 and 6, are logged and wrapped in a new
	// instance with a generic message.
	default:
	    System.err.println("Unknown Status: " + code);
	    res = new PasswordRecoveryStatus(code, "Global error status.");
	    break;
	}

	return res;
    }

    protected static PasswordRecoveryStatus fromCodeString(String codeString) {
	// An empty node reaches here as an empty string and makes Integer.parseInt throw
	// NumberFormatException.
	int code = Integer.parseInt(codeString);
	return fromCode(code);
    }

    public static PasswordRecoveryStatus parse(Element node) {
	return fromCodeString(node.getChildCount() > 0 ? (String)node.getChild(0) : "");
    }
}
