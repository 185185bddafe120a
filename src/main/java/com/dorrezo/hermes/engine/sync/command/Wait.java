/*
 * An integer element for a wait value. It is parsed from text the same way as Limit and written
 * only when the protocol version is at least ProtocolVersion.WAIT_SUPPORTED.
 */
package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.element.FormatContext;
import com.dorrezo.hermes.engine.protocol.element.IntElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;

public final class Wait extends IntElement implements SyncConstants {
	
	private Wait(int theNumber) {
		super(theNumber);
	}
	
	public static Wait of(String theNumber) {
		if (theNumber != null) {
			try {
				// A sign is accepted, so "-1" gives -1. Non-numeric, empty or out-of-range text
				// prints a message and yields null.
				return new Wait(Integer.parseInt(theNumber));
			} catch (NumberFormatException e) {
				System.err.println("Invalid Wait: " + theNumber);
			}
		}
		return null;
	}

	public static Wait parse(org.kxml2.kdom.Element e) {
		// An element with no children becomes an empty string here and therefore a null Wait.
		return of(e.getChildCount() > 0 ? (String) e.getChild(0) : "");
	}

	@Override
	public StringBuffer appendTo(StringBuffer buf, Namespace tns, Namespace[] tnsList,
			ProtocolVersion version, FormatContext ctx) {
		// For earlier versions nothing is appended and buf is returned as it was, so a Wait set
		// through Sync.of is absent from the written request.
		return (version.compareTo(ProtocolVersion.WAIT_SUPPORTED) >= 0)
				? super.appendTo(buf, tns, tnsList, version, ctx) : buf;
	}

	@Override
	public Namespace getType() {
		return NAMESPACE;
	}

	@Override
	public String getName() {
		return "Wait";
	}

}
