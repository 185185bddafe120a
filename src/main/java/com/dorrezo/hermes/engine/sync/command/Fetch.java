/*
 * Represents a Fetch item: a server id, a status and the fetched application data. of builds an
 * outgoing request from a server id alone, and parse rebuilds a received one. getStatus and
 * getPolicy return defaults when the status, or the source of the policy, is absent.
 */
package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.base.Policy;

public final class Fetch extends CompositeElement implements SyncConstants {
	
	public final ServerIdElement serverId;
	public final StatusElement status;
	public final ApplicationData applicationData;

	private Fetch(ServerIdElement theServerId, StatusElement theStatus,
			ApplicationData theApplicationData) {
		serverId = theServerId;
		addChild(serverId);
		status = theStatus;
		addChild(status);
		applicationData = theApplicationData;
		addChild(applicationData);
	}
	
	public static Fetch of(String theServerId) {
		ServerIdElement serverId = ServerIdElement.create(theServerId);
		// When ServerIdElement.create yields null, the input is printed to standard error and null
		// is returned.
		if (serverId != null) {
			return new Fetch(serverId, null, null);
		}
		System.err.println(String.format("Required: ServerId[%s]", theServerId));
		return null;
	}

	public static Fetch parse(org.kxml2.kdom.Element e) {
		ServerIdElement serverId = null;
		ApplicationData applicationData = null;
		StatusElement status = null;
		int cnt = e.getChildCount();
		for (int i = 0; i < cnt; i++) {
			org.kxml2.kdom.Element ee = (org.kxml2.kdom.Element) e.getChild(i);
			String tag = ee.getName();
			if (tag.equals("ServerId")) {
				serverId = ServerIdElement.parse(ee);
			} else if (tag.equals("ApplicationData")) {
				// Read according to ApplicationData.clazzType; an unhandled value leaves
				// applicationData null.
				applicationData = ApplicationData.parse(ee);
			} else if (tag.equals("Status")) {
				status = StatusElement.parse(ee);
			}
		}
		return new Fetch(serverId, status, applicationData);
	}
	
	public StatusElement getStatus() {
		return status != null ? status : StatusElement.DEFAULT;
	}

	public Policy getPolicy() {
		// Falls back to Policy.DEFAULT when there is no application data or it carries no
		// Properties2, for example after ApplicationData.parse returned null.
		return applicationData != null && applicationData.properties != null ?
				applicationData.properties.policy : Policy.DEFAULT;
	}

	@Override
	public Namespace getType() {
		return NAMESPACE;
	}

	@Override
	public String getName() {
		return "Fetch";
	}

}
