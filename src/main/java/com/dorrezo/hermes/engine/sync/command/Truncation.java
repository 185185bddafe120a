package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/**
 * The protocol 2.5 Truncation option: how much of a body the server sends (0 headers only, 1
 * 4 KB, 2 5 KB, 3 7 KB, 4 10 KB, 5 20 KB, 6 50 KB, 7 100 KB, 8 the whole body).
 */
public final class Truncation extends CodedStatus implements ProvisionHelper {

	private static final String[] SIZES = { "headers only", "4 KB", "5 KB", "7 KB", "10 KB", "20 KB",
			"50 KB", "100 KB", "no truncation" };

	private Truncation(int code, String description) {
		super(code, description);
	}

	/** Null gives null; a code outside 0..8 is logged and gives null. */
	public static Truncation fromCode(Integer code) {
		if (code == null) {
			return null;
		}
		int c = code.intValue();
		if (c < 0 || c >= SIZES.length) {
			System.err.println("Invalid Truncation: " + code);
			return null;
		}
		return new Truncation(c, SIZES[c]);
	}

	@Override
	public Namespace getType() {
		return NAMESPACE;
	}

	@Override
	public String getName() {
		return "Truncation";
	}
}
