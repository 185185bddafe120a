package com.dorrezo.hermes.engine.protocol.model.settings;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.RequestElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The ValidateCert command document: the Certificates, CertificateChain and CheckCRL of a request;
 * the Status and one Certificate result per certificate of a reply.
 */
public final class SettingsQuery extends RequestElement {

	public final SettingsStatus status;
	public final SettingItem[] certificates;

	public SettingsQuery(IncludedKeys certificates, ExcludedKeys chain, SettingsMode checkCrl) {
		this.status = null;
		this.certificates = null;
		addChild(certificates);
		addChild(chain);
		addChild(checkCrl);
	}

	private SettingsQuery(SettingsStatus status, SettingItem[] certificates) {
		this.status = status;
		this.certificates = certificates;
	}

	public static SettingsQuery parse(org.kxml2.kdom.Element node) {
		SettingsStatus status = null;
		List<SettingItem> certificates = new ArrayList<SettingItem>();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			if (child.getName().equals("Status")) {
				status = SettingsStatus.parse(child);
			} else if (child.getName().equals("Certificate")) {
				certificates.add(SettingItem.parse(child));
			}
		}
		return new SettingsQuery(status, certificates.toArray(new SettingItem[certificates.size()]));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.VALIDATE_CERT;
	}

	@Override
	public String getName() {
		return "ValidateCert";
	}
}
