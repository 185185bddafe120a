/*
 * Represents the settings DevicePassword element in two shapes. A request is built by the public
 * constructor around a SetRequest, and a response is read by parse and carries only a
 * PasswordRecoveryStatus.
 */
package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

public final class DevicePassword extends CompositeElement implements SettingsElement {
    public final SetRequest set;
    public final PasswordRecoveryStatus status;

    private DevicePassword(SetRequest set, PasswordRecoveryStatus status) {
	this.set = set; addChild(set);
	this.status = status; addChild(status);
    }

    public DevicePassword(SetRequest set) {
	this(set, null);
    }

    private DevicePassword(PasswordRecoveryStatus status) {
	this(null, status);
    }

    public static DevicePassword parse(Element node) {
	// Only the first child is examined, and it must be an Element; any further children are
	// ignored.
	Object item = node.getChild(0);
	Element itemNode = (Element)item;
	String name = itemNode.getName();
	if (name.equals("Status"))
	    return new DevicePassword(PasswordRecoveryStatus.parse(itemNode));
	// A first child not tagged Status makes parse return null rather than an element.
	return null;
    }

    @Override
    public Namespace getNamespace() { return namespace; }

    @Override
    public String getName() { return "DevicePassword"; }
}
