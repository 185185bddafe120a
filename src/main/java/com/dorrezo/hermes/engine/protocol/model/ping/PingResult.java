package com.dorrezo.hermes.engine.protocol.model.ping;

import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/**
 * The Status of a Ping response: 1 the heartbeat expired without changes, 2 folders changed,
 * 3 a parameter is missing (empty request), 4 syntax error, 5 the heartbeat interval is out of
 * range, 6 too many folders, 7 a FolderSync is needed, 8 server error. An unknown code is logged and
 * kept.
 */
public final class PingResult extends CodedStatus {

	public static final PingResult INTERVAL_EXPIRED = new PingResult(1, "The heartbeat interval expired.");
	public static final PingResult FOLDERS = new PingResult(2, "Changes occurred in the monitored folders.");
	public static final PingResult EMPTY = new PingResult(3, "The Ping request omitted required parameters.");
	public static final PingResult SYNTAX_ERROR = new PingResult(4, "Syntax error in the Ping request.");
	public static final PingResult INTERVAL_CHANGED = new PingResult(5, "The heartbeat interval is outside the allowed range.");
	public static final PingResult TOO_MANY_FOLDERS = new PingResult(6, "Too many folders to monitor.");
	public static final PingResult FOLDER_SYNC = new PingResult(7, "The folder hierarchy is out of date.");
	public static final PingResult ERROR = new PingResult(8, "Server error.");

	private static final PingResult[] KNOWN = { INTERVAL_EXPIRED, FOLDERS, EMPTY, SYNTAX_ERROR,
			INTERVAL_CHANGED, TOO_MANY_FOLDERS, FOLDER_SYNC, ERROR };

	private PingResult(int code, String description) {
		super(code, description);
	}

	public static PingResult fromCode(int code) {
		for (PingResult known : KNOWN) {
			if (known.getCode() == code) {
				return known;
			}
		}
		System.err.println("Unknown Status: " + code);
		return new PingResult(code, "Unknown status.");
	}

	/** Non-numeric text throws NumberFormatException. */
	public static PingResult parse(org.kxml2.kdom.Element node) {
		return fromCode(Integer.parseInt(textOf(node).trim()));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.PING;
	}

	@Override
	public String getName() {
		return "Status";
	}

	@Override
	public String toString() {
		return getCode() + " " + getDescription();
	}
}
