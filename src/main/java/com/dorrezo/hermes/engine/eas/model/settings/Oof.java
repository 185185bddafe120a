package com.dorrezo.hermes.engine.eas.model.settings;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.elements.settings.OofGet;
import com.dorrezo.hermes.engine.protocol.elements.settings.SetRequest;

/** The Oof part of a Settings command: a Get or a Set in a request, Status and Get in a response. */
public final class Oof extends CompositeElement {

	public final SettingsStatus status;
	public final OofGet get;
	public final SetRequest set;

	private Oof(SettingsStatus status, OofGet get, SetRequest set) {
		this.status = status;
		addChild(status);
		this.get = get;
		addChild(get);
		this.set = set;
		addChild(set);
	}

	public Oof(SetRequest set) {
		this(null, null, set);
	}

	public Oof(OofGet get) {
		this(null, get, null);
	}

	public static Oof parse(org.kxml2.kdom.Element node) {
		SettingsStatus status = null;
		OofGet get = null;
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			if (child.getName().equals("Status")) {
				status = SettingsStatus.parse(child);
			} else if (child.getName().equals("Get")) {
				get = OofGet.parse(child);
			}
		}
		return new Oof(status, get, null);
	}

	public SettingsStatus getStatus() {
		return status;
	}

	public SettingsStatus getOofStatus() {
		return status;
	}

	public OofGet getOofGet() {
		return get;
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.SETTINGS;
	}

	@Override
	public String getName() {
		return "Oof";
	}
}
