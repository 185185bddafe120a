/*
 * An integer element for a limit value, created from text by of and parse.
 */
package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.element.IntElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

public final class Limit extends IntElement implements SyncConstants {
	
	private Limit(int theNumber) {
		super(theNumber);
	}
	
	public static Limit of(String theNumber) {
		if (theNumber != null) {
			// parseInt accepts an optional sign, so "25" gives 25 and "-5" gives -5. Text such as
			// "abc", an empty string, or a number beyond Integer.MAX_VALUE throws; the text is
			// then printed and null returned.
			try {
				return new Limit(Integer.parseInt(theNumber));
			} catch (NumberFormatException e) {
				System.err.println("Invalid Limit: " + theNumber);
			}
		}
		return null;
	}

	public static Limit parse(org.kxml2.kdom.Element e) {
		// An element with no children passes an empty string to of and so yields null.
		return of(e.getChildCount() > 0 ? (String) e.getChild(0) : "");
	}

	@Override
	public Namespace getType() {
		return NAMESPACE;
	}

	@Override
	public String getName() {
		return "Limit";
	}

}
