package com.dorrezo.hermes.engine.eas.model.compose;

import com.dorrezo.hermes.engine.eas.model.body.BodyTruncation;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.RequestElement;

/**
 * A SmartForward (ComposeMail) request: ClientId, Source and SaveInSentItems, which the request
 * writes to WBXML around the Mime file; the other parts are kept for the request.
 */
public final class SmartForward extends RequestElement {

	public final MessageId clientId;
	public final Source source;
	public final SaveInSent saveInSentItems;
	public final AcceptMultipart acceptMultipart;
	public final MimeContent mime;
	public final ReplyId replyId;
	public final BodyTruncation bodyTruncation;

	public SmartForward(MessageId clientId, Source source, SaveInSent saveInSentItems,
			AcceptMultipart acceptMultipart, MimeContent mime, ReplyId replyId, BodyTruncation bodyTruncation) {
		this.clientId = clientId;
		addChild(clientId);
		this.source = source;
		addChild(source);
		this.saveInSentItems = saveInSentItems;
		addChild(saveInSentItems);
		this.acceptMultipart = acceptMultipart;
		this.mime = mime;
		this.replyId = replyId;
		this.bodyTruncation = bodyTruncation;
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.COMPOSE_MAIL;
	}

	@Override
	public String getName() {
		return "SmartForward";
	}
}
