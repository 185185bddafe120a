package com.dorrezo.hermes.engine.protocol.eas.email;

import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/** The Email Read element: 1 read, 0 unread. */
public final class ReadState extends CodedStatus {

	public static final ReadState UNREAD = new ReadState(0, "Unread");
	public static final ReadState READ = new ReadState(1, "Read");

	private ReadState(int code, String description) {
		super(code, description);
	}

	/** Any value other than 0 counts as read; non-numeric text gives null. */
	public static ReadState parse(org.kxml2.kdom.Element node) {
		String text = textOf(node).trim();
		try {
			return Integer.parseInt(text) == 0 ? UNREAD : READ;
		} catch (NumberFormatException e) {
			System.err.println("Invalid Read: " + text);
			return null;
		}
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.EMAIL;
	}

	@Override
	public String getName() {
		return "Read";
	}
}
