/*
 * Models an Add item as a composite of server id, class, client id, application data and status,
 * each kept in a public final field and registered as a child. Outgoing Adds come from of, which
 * requires a client id and data. parse rebuilds an Add from a received element using whichever
 * children are present. getStatus substitutes StatusElement.DEFAULT when no status was present.
 */
package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

public final class Add extends CompositeElement implements SyncConstants {
	
	public final ServerIdElement serverId;
	public final SyncClass clazz;
	public final ClientIdElement clientId;
	public final ApplicationData applicationData;
	public final StatusElement status;

	/**
	 * Children are registered in a fixed order: server id, class, client id, application data,
	 * status. This differs from the order of the parameters.
	 */
	private Add(ServerIdElement theServerId, ClientIdElement theClientId,
			ApplicationData theApplicationData, StatusElement theStatus, SyncClass theClass) {
		serverId = theServerId;
		addChild(serverId);
		clazz = theClass;
		addChild(clazz);
		clientId = theClientId;
		addChild(clientId);
		applicationData = theApplicationData;
		addChild(applicationData);
		status = theStatus;
		addChild(status);
	}
	
	public static Add of(String theClientId, ApplicationData theData) {
		// A null class name is passed on to SyncClass.fromName.
		return of(null, theClientId, theData);
	}

	public static Add of(String theClass, String theClientId, ApplicationData theData) {
		SyncClass clazz = SyncClass.fromName(theClass);
		ClientIdElement clientId = ClientIdElement.create(theClientId);
		// Both a client id element and data are needed; otherwise the inputs are printed to
		// standard error and null is returned.
		if ((clientId != null) && (theData != null)) {
			return new Add(null, clientId, theData, null, clazz);
		}
		System.err.println(
				String.format("Required: ClientId[%s], ApplicationData[%s]",
						theClientId, theData));
		return null;
	}
	
	public static Add parse(org.kxml2.kdom.Element e) {
		SyncClass clazz = null;
		ServerIdElement serverId = null;
		ClientIdElement clientId = null;
		ApplicationData applicationData = null;
		StatusElement status = null;
		int cnt = e.getChildCount();
		// A repeated tag keeps its last value, and unknown tags are skipped. ApplicationData is
		// read according to ApplicationData.clazzType, which the Class child read here does not
		// set.
		for (int i = 0; i < cnt; i++) {
			org.kxml2.kdom.Element ee = (org.kxml2.kdom.Element) e.getChild(i);
			String tag = ee.getName();
			if (tag.equals("ServerId")) {
				serverId = ServerIdElement.parse(ee);
			} else if (tag.equals("ClientId")) {
				clientId = ClientIdElement.parse(ee);
			} else if (tag.equals("ApplicationData")) {
				applicationData = ApplicationData.parse(ee);
			} else if (tag.equals("Status")) {
				status = StatusElement.parse(ee);
			} else if (tag.equals("Class")) {
				clazz = SyncClass.parse(ee);
			}
		}
		return new Add(serverId, clientId, applicationData, status, clazz);
	}
	
	public StatusElement getStatus() {
		return status != null ? status : StatusElement.DEFAULT;
	}

	@Override
	public Namespace getType() {
		return NAMESPACE;
	}

	@Override
	public String getName() {
		return "Add";
	}

}
