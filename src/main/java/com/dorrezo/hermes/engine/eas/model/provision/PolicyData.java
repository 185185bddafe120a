package com.dorrezo.hermes.engine.eas.model.provision;

import com.dorrezo.hermes.engine.eas.policy.EASProvisionDoc;
import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/**
 * The Data of a Provision Policy: an EASProvisionDoc for the MS-EAS-Provisioning-WBXML type, or
 * the text of a MS-WAP-Provisioning-XML document. The document is reachable as both
 * {@link #provisionDoc} and {@link #policy}.
 */
public final class PolicyData extends CompositeElement {

	public final EASProvisionDoc provisionDoc;
	public final EASProvisionDoc policy;
	public final String rawXml;

	private PolicyData(EASProvisionDoc provisionDoc, String rawXml) {
		this.provisionDoc = provisionDoc;
		this.policy = provisionDoc;
		this.rawXml = rawXml;
		addChild(provisionDoc);
	}

	public static PolicyData parse(org.kxml2.kdom.Element node) {
		EASProvisionDoc doc = null;
		StringBuilder text = null;
		for (int i = 0; i < node.getChildCount(); i++) {
			Object child = node.getChild(i);
			if (child instanceof org.kxml2.kdom.Element) {
				if ("EASProvisionDoc".equals(((org.kxml2.kdom.Element) child).getName())) {
					doc = EASProvisionDoc.read((org.kxml2.kdom.Element) child);
				}
			} else if (child instanceof String) {
				text = (text == null ? new StringBuilder() : text).append((String) child);
			}
		}
		return new PolicyData(doc, text != null ? text.toString() : null);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.PROVISION;
	}

	@Override
	public String getName() {
		return "Data";
	}
}
