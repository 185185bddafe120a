package com.dorrezo.hermes.engine.protocol.data.sendmail;

import com.dorrezo.hermes.engine.eas.model.compose.MessageId;
import com.dorrezo.hermes.engine.eas.model.compose.SaveInSent;
import com.dorrezo.hermes.engine.protocol.data.common.SourceIdentifier;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.RequestElement;

/**
 * A SendMail (ComposeMail) request: ClientId and SaveInSentItems, which the request writes to
 * WBXML around the Mime file; the other parts are kept for the request.
 */
public final class SendMailParams extends RequestElement {

	public final MessageId clientId;
	public final SaveInSent saveInSentItems;
	public final FilePath mime;
	public final SourceName sourceName;
	public final SourceIdentifier sourceId;

	public SendMailParams(MessageId clientId, SaveInSent saveInSentItems, FilePath mime, SourceName sourceName,
			SourceIdentifier sourceId) {
		this.clientId = clientId;
		addChild(clientId);
		this.saveInSentItems = saveInSentItems;
		addChild(saveInSentItems);
		this.mime = mime;
		this.sourceName = sourceName;
		this.sourceId = sourceId;
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.COMPOSE_MAIL;
	}

	@Override
	public String getName() {
		return "SendMail";
	}
}
