package com.dorrezo.hermes.engine.protocol.model.itemoperations;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.ProtocolElement;
import com.dorrezo.hermes.engine.protocol.element.base.SortOrder;
import com.dorrezo.hermes.engine.sync.command.MimeSupportOption;

/**
 * The Options of an ItemOperations Fetch (Schema, Range, UserName, Password, MIMESupport,
 * BodyPreference) or Move (MoveAlways). The callers pass null for the parts they do not use.
 */
public final class MessageFilter extends CompositeElement {

	public final ProtocolElement schema;
	public final IntRange range;
	public final TextFilter userName;
	public final ValueFilter password;
	public final MimeSupportOption mimeSupport;
	public final SortOrder[] bodyPreferences;
	public final FilterType moveAlways;

	private MessageFilter(ProtocolElement schema, IntRange range, TextFilter userName, ValueFilter password,
			MimeSupportOption mimeSupport, SortOrder[] bodyPreferences, FilterType moveAlways) {
		this.schema = schema;
		addChild(schema);
		this.range = range;
		addChild(range);
		this.userName = userName;
		addChild(userName);
		this.password = password;
		addChild(password);
		this.mimeSupport = mimeSupport;
		addChild(mimeSupport);
		this.bodyPreferences = bodyPreferences;
		addChild(bodyPreferences);
		this.moveAlways = moveAlways;
		addChild(moveAlways);
	}

	public MessageFilter(ProtocolElement schema, IntRange range, MimeSupportOption mimeSupport,
			SortOrder[] bodyPreferences) {
		this(schema, range, null, null, mimeSupport, bodyPreferences, null);
	}

	/** Options with credentials for a document library fetch; the last four parts are unused. */
	public MessageFilter(ProtocolElement schema, IntRange range, TextFilter userName, ValueFilter password,
			MimeSupportOption mimeSupport, SortOrder[] bodyPreferences, ProtocolElement unused1,
			ProtocolElement unused2) {
		this(schema, range, userName, password, mimeSupport, bodyPreferences, null);
	}

	public MessageFilter(FilterType moveAlways) {
		this(null, null, null, null, null, null, moveAlways);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.ITEM_OPERATIONS;
	}

	@Override
	public String getName() {
		return "Options";
	}
}
