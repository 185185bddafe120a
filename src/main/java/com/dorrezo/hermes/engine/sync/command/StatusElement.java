package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/**
 * The AirSync Status of a Sync, a collection or a single change. Known codes map to shared
 * instances (SUCCESS, OK, UPDATED and DEFAULT are one instance, code 1), so callers compare with
 * ==; an unknown code is logged and kept in a new instance.
 */
public final class StatusElement extends CodedStatus implements SyncConstants {

	public static final StatusElement SUCCESS = new StatusElement(1, "Success.");
	public static final StatusElement OK = SUCCESS;
	public static final StatusElement UPDATED = SUCCESS;
	public static final StatusElement DEFAULT = SUCCESS;
	public static final StatusElement INVALID_SYNC_KEY = new StatusElement(3, "Invalid synchronization key.");
	public static final StatusElement PROTOCOL_ERROR = new StatusElement(4, "Protocol error.");
	public static final StatusElement SERVER_ERROR = new StatusElement(5, "Server error.");
	public static final StatusElement CONVERSION_ERROR = new StatusElement(6, "Error in client/server conversion.");
	public static final StatusElement CONFLICT = new StatusElement(7, "Conflict matching the client and server object.");
	public static final StatusElement OBJECT_NOT_FOUND = new StatusElement(8, "Object not found.");
	public static final StatusElement CANNOT_COMPLETE = new StatusElement(9, "The Sync command cannot be completed.");
	public static final StatusElement HIERARCHY_CHANGED = new StatusElement(12, "The folder hierarchy has changed.");
	public static final StatusElement INCOMPLETE_REQUEST = new StatusElement(13, "The Sync command request is not complete.");
	public static final StatusElement INVALID_INTERVAL = new StatusElement(14, "Invalid Wait or HeartbeatInterval value.");
	public static final StatusElement TOO_MANY_COLLECTIONS = new StatusElement(15, "Invalid Sync command request.");
	public static final StatusElement RETRY = new StatusElement(16, "Retry.");

	private static final StatusElement[] KNOWN = { SUCCESS, INVALID_SYNC_KEY, PROTOCOL_ERROR, SERVER_ERROR,
			CONVERSION_ERROR, CONFLICT, OBJECT_NOT_FOUND, CANNOT_COMPLETE, HIERARCHY_CHANGED,
			INCOMPLETE_REQUEST, INVALID_INTERVAL, TOO_MANY_COLLECTIONS, RETRY };

	private StatusElement(int code, String description) {
		super(code, description);
	}

	public static StatusElement fromCode(int code) {
		for (StatusElement known : KNOWN) {
			if (known.getCode() == code) {
				return known;
			}
		}
		System.err.println("Unknown Status: " + code);
		return new StatusElement(code, "Unknown status.");
	}

	/** Non-numeric text throws NumberFormatException. */
	public static StatusElement parse(org.kxml2.kdom.Element node) {
		return fromCode(Integer.parseInt(textOf(node).trim()));
	}

	/** Reports a status other than success (the change it belongs to was not applied). */
	public void verify() {
		if (this != SUCCESS) {
			System.err.println("Sync change failed, Status " + getCode() + ": " + getDescription());
		}
	}

	@Override
	public Namespace getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String getName() {
		return "Status";
	}
}
