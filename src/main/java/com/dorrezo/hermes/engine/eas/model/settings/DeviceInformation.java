package com.dorrezo.hermes.engine.eas.model.settings;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.elements.settings.DeviceInformationStatus;
import com.dorrezo.hermes.engine.protocol.elements.settings.SetRequest;

/** The DeviceInformation part of a Settings command: a Set in a request, a Status in a response. */
public final class DeviceInformation extends CompositeElement {

	public final SetRequest set;
	public final DeviceInformationStatus status;

	private DeviceInformation(SetRequest set, DeviceInformationStatus status) {
		this.set = set;
		addChild(set);
		this.status = status;
		addChild(status);
	}

	public DeviceInformation(SetRequest set) {
		this(set, null);
	}

	public static DeviceInformation parse(org.kxml2.kdom.Element node) {
		DeviceInformationStatus status = null;
		for (int i = 0; i < node.getChildCount(); i++) {
			if (node.getChild(i) instanceof org.kxml2.kdom.Element
					&& "Status".equals(((org.kxml2.kdom.Element) node.getChild(i)).getName())) {
				status = DeviceInformationStatus.parse((org.kxml2.kdom.Element) node.getChild(i));
			}
		}
		return new DeviceInformation(null, status);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.SETTINGS;
	}

	@Override
	public String getName() {
		return "DeviceInformation";
	}
}
