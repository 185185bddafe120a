package com.dorrezo.hermes.engine.protocol.element.NotesProperties;

import com.dorrezo.hermes.engine.eas.model.compose.MessageId;
import com.dorrezo.hermes.engine.eas.model.compose.SaveInSent;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.RequestElement;
import com.dorrezo.hermes.engine.protocol.element.action.ActionType;

/**
 * A SmartReply (ComposeMail) request: ClientId, Source and SaveInSentItems, which the request
 * writes to WBXML around the Mime file; the other parts are kept for the request.
 */
public final class CertificateConfig extends RequestElement {

	public final MessageId clientId;
	public final ItemSource source;
	public final SaveInSent saveInSentItems;
	public final EmailModeFlag emailMode;
	public final Rfc822Path mime;
	public final AssignUserId assignUserId;
	public final ActionType actionType;

	public CertificateConfig(MessageId clientId, ItemSource source, SaveInSent saveInSentItems,
			EmailModeFlag emailMode, Rfc822Path mime, AssignUserId assignUserId, ActionType actionType) {
		this.clientId = clientId;
		addChild(clientId);
		this.source = source;
		addChild(source);
		this.saveInSentItems = saveInSentItems;
		addChild(saveInSentItems);
		this.emailMode = emailMode;
		this.mime = mime;
		this.assignUserId = assignUserId;
		this.actionType = actionType;
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.COMPOSE_MAIL;
	}

	@Override
	public String getName() {
		return "SmartReply";
	}
}
