package com.dorrezo.hermes.engine.protocol.elements.rightsmanagement;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/**
 * The RightsManagementTemplates of a Settings Get response. The client reads nothing from the
 * templates; the element only records that the server sent them.
 */
public final class RightsManagementTemplates extends CompositeElement {

	private RightsManagementTemplates() {
	}

	public static RightsManagementTemplates parse(org.kxml2.kdom.Element node) {
		return new RightsManagementTemplates();
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.RIGHTS_MANAGEMENT;
	}

	@Override
	public String getName() {
		return "RightsManagementTemplates";
	}
}
