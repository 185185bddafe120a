package com.dorrezo.hermes.engine.eas.model.compose;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The InstanceId of the source occurrence of a recurring meeting. */
public final class ReplyId extends StringElement {

	private ReplyId(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static ReplyId of(String value) {
		return value != null ? new ReplyId(value) : null;
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.COMPOSE_MAIL;
	}

	@Override
	public String getName() {
		return "InstanceId";
	}
}
