package com.dorrezo.hermes.engine.protocol.eas.autodiscover;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.RequestElement;
import com.dorrezo.hermes.engine.protocol.element.TextElement;

/** An Autodiscover request (plain XML) for a mail address, asking for the mobilesync schema. */
public final class AutodiscoverData extends RequestElement {

	public AutodiscoverData(String emailAddress) {
		addChild(new Request(emailAddress));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.AUTODISCOVER_REQUEST;
	}

	@Override
	public String getName() {
		return "Autodiscover";
	}

	private static final class Request extends CompositeElement {
		Request(String emailAddress) {
			addChild(TextElement.of(Namespace.AUTODISCOVER_REQUEST, "EMailAddress", emailAddress));
			addChild(new TextElement(Namespace.AUTODISCOVER_REQUEST, "AcceptableResponseSchema",
					Namespace.AUTODISCOVER_RESPONSE.uri));
		}

		@Override
		public Namespace getNamespace() {
			return Namespace.AUTODISCOVER_REQUEST;
		}

		@Override
		public String getName() {
			return "Request";
		}
	}
}
