package com.dorrezo.hermes.engine.command;

/**
 * The commands the client sends. {@link #getName()} is the value of the request's Cmd= parameter
 * (and the name listed in the MS-ASProtocolCommands header).
 */
public enum CommandType {
	ACTIVATE("Activate"),
	AUTODISCOVER("Autodiscover"),
	FOLDER_SYNC("FolderSync"),
	GET_ATTACHMENT("GetAttachment"),
	ITEM_OPERATIONS("ItemOperations"),
	MEETING_RESPONSE("MeetingResponse"),
	MOVE_ITEMS("MoveItems"),
	OPTIONS("Options"),
	PING("Ping"),
	PROVISION("Provision"),
	RESOLVE_RECIPIENTS("ResolveRecipients"),
	SEARCH("Search"),
	SEND_MAIL("SendMail"),
	SETTINGS("Settings"),
	SMART_FORWARD("SmartForward"),
	SMART_REPLY("SmartReply"),
	SYNC("Sync"),
	VALIDATE_CERT("ValidateCert");

	private final String name;

	private CommandType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
