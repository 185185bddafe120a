/*
 * Maps the numeric Status code of a DeviceInformation exchange to shared constants, each with a
 * message. parse takes the node's text, fromCodeString turns it into an int, and fromCode picks
 * the constant. Codes 1 through 6 return the matching shared instance. Any other code is logged to
 * standard error and wrapped in a new instance with a generic message.
 */
package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

public final class DeviceInformationStatus extends StatusBase {
    public static final DeviceInformationStatus SUCCESS = new DeviceInformationStatus(1, "Success.");
    public static final DeviceInformationStatus PROTOCOL_ERROR = new DeviceInformationStatus(2, "Protocol error. The XML code is formatted incorrectly.");
    public static final DeviceInformationStatus ACCESS_DENIED = new DeviceInformationStatus(3, "Access denied. An unauthorized write to the user's mailbox was tried.");
    public static final DeviceInformationStatus SERVICE_UNAVAILABLE = new DeviceInformationStatus(4, "Service/storage unavailable. Unable to write settings to the user's mailbox.");
    public static final DeviceInformationStatus INVALID_ARGUMENTS = new DeviceInformationStatus(5, "Invalid arguments. There is an unsupported value within the DeviceInformation node.");
    public static final DeviceInformationStatus CONFLICTING_ARGUMENTS = new DeviceInformationStatus(6, "Conflicting arguments. There are multiple entries with same name in the DeviceInformation node.");

    private DeviceInformationStatus(int aCode, String aMsg) {
	super(aCode, aMsg);
    }

    protected static DeviceInformationStatus fromCode(int code) {
	DeviceInformationStatus res;

	switch (code) {
	case 1: res = SUCCESS; break;
	case 2: res = PROTOCOL_ERROR; break;
	case 3: res = ACCESS_DENIED; break;
	case 4: res = SERVICE_UNAVAILABLE; break;
	case 5: res = INVALID_ARGUMENTS; break;
	case 6: res = CONFLICTING_ARGUMENTS; break;
	default:
	    // Unknown codes are kept rather than rejected: code 9, for example, prints "Unknown
	    // Status: 9" and returns a new instance carrying 9, which is not == any constant.
	    System.err.println("Unknown Status: " + code);
	    res = new DeviceInformationStatus(code, "Global error status.");
	    break;
	}

	return res;
    }

    protected static DeviceInformationStatus fromCodeString(String codeString) {
	// Integer.parseInt throws NumberFormatException for an empty or non-numeric string, so an
	// empty Status node makes parse throw.
	int code = Integer.parseInt(codeString);
	return fromCode(code);
    }

    public static DeviceInformationStatus parse(Element node) {
	return fromCodeString(node.getChildCount() > 0 ? (String)node.getChild(0) : "");
    }

    @Override
    public Namespace getNamespace() { return namespace; }

    @Override
    public String getName() { return "Status"; }
}
