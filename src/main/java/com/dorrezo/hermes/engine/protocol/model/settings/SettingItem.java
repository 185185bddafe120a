package com.dorrezo.hermes.engine.protocol.model.settings;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

import java.util.ArrayList;
import java.util.List;

/** One Certificate of a ValidateCert reply with its Status values. */
public final class SettingItem extends CompositeElement {

	public final SettingsStatus[] statuses;

	private SettingItem(SettingsStatus[] statuses) {
		this.statuses = statuses;
	}

	public static SettingItem parse(org.kxml2.kdom.Element node) {
		List<SettingsStatus> statuses = new ArrayList<SettingsStatus>();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (node.getChild(i) instanceof org.kxml2.kdom.Element
					&& "Status".equals(((org.kxml2.kdom.Element) node.getChild(i)).getName())) {
				statuses.add(SettingsStatus.parse((org.kxml2.kdom.Element) node.getChild(i)));
			}
		}
		return new SettingItem(statuses.toArray(new SettingsStatus[statuses.size()]));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.VALIDATE_CERT;
	}

	@Override
	public String getName() {
		return "Certificate";
	}
}
