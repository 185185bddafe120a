/*
 * An integer element for a maximum item count, written only for protocol versions at or above
 * ProtocolVersion.MAX_ITEMS_SUPPORTED.
 */
package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.element.FormatContext;
import com.dorrezo.hermes.engine.protocol.element.IntElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;

public final class MaxItems extends IntElement implements SyncConstants {

	public MaxItems(int theV) {
		super(theV);
	}

	@Override
	public StringBuffer appendTo(StringBuffer buf, Namespace tns, Namespace[] tnsList,
			ProtocolVersion version, FormatContext ctx) {
		// For an older version the buffer is returned unchanged, so the element is left out of the
		// output instead of being written.
		return (version.compareTo(ProtocolVersion.MAX_ITEMS_SUPPORTED) >= 0)
				? super.appendTo(buf, tns, tnsList, version, ctx) : buf;
	}

	@Override
	public Namespace getType() {
		return NAMESPACE;
	}

	@Override
	public String getName() {
		return "MaxItems";
	}

}
