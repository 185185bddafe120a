package com.dorrezo.hermes.engine.protocol.element;

/**
 * An ActiveSync XML namespace and the WBXML code page that carries it. The URI is the namespace
 * name used in the XML form of a request ("AirSync:"), the prefix its qualified-name prefix.
 */
public final class Namespace {

	public static final Namespace AIR_SYNC = new Namespace(0, "AirSync:", "airsync");
	public static final Namespace CONTACTS = new Namespace(1, "Contacts:", "contacts");
	public static final Namespace EMAIL = new Namespace(2, "Email:", "email");
	public static final Namespace AIR_NOTIFY = new Namespace(3, "AirNotify:", "airnotify");
	public static final Namespace CAL = new Namespace(4, "Calendar:", "calendar");
	public static final Namespace MOVE = new Namespace(5, "Move:", "move");
	public static final Namespace ITEM_ESTIMATE = new Namespace(6, "GetItemEstimate:", "itemestimate");
	public static final Namespace FOLDER_HIERARCHY = new Namespace(7, "FolderHierarchy:", "folderhierarchy");
	public static final Namespace MEETING_RESPONSE = new Namespace(8, "MeetingResponse:", "meetingresponse");
	public static final Namespace TASKS = new Namespace(9, "Tasks:", "tasks");
	public static final Namespace RESOLVE_RECIPIENTS = new Namespace(10, "ResolveRecipients:", "resolverecipients");
	public static final Namespace VALIDATE_CERT = new Namespace(11, "ValidateCert:", "validatecert");
	public static final Namespace CONTACTS2 = new Namespace(12, "Contacts2:", "contacts2");
	public static final Namespace PING = new Namespace(13, "Ping:", "ping");
	public static final Namespace PROVISION = new Namespace(14, "Provision:", "provision");
	public static final Namespace SEARCH = new Namespace(15, "Search:", "search");
	public static final Namespace GAL = new Namespace(16, "Gal:", "gal");
	public static final Namespace AIR_SYNC_BASE = new Namespace(17, "AirSyncBase:", "airsyncbase");
	public static final Namespace SETTINGS = new Namespace(18, "Settings:", "settings");
	public static final Namespace DOCUMENT_LIBRARY = new Namespace(19, "DocumentLibrary:", "documentlibrary");
	public static final Namespace ITEM_OPERATIONS = new Namespace(20, "ItemOperations:", "itemoperations");
	public static final Namespace COMPOSE_MAIL = new Namespace(21, "ComposeMail:", "composemail");
	public static final Namespace EMAIL2 = new Namespace(22, "Email2:", "email2");
	public static final Namespace NOTES = new Namespace(23, "Notes:", "notes");
	public static final Namespace RIGHTS_MANAGEMENT = new Namespace(24, "RightsManagement:", "rm");

	/** The plain-XML Autodiscover schemas (no code page). */
	public static final Namespace AUTODISCOVER_REQUEST = new Namespace(-1,
			"http://schemas.microsoft.com/exchange/autodiscover/mobilesync/requestschema/2006", "ad");
	public static final Namespace AUTODISCOVER_RESPONSE = new Namespace(-1,
			"http://schemas.microsoft.com/exchange/autodiscover/mobilesync/responseschema/2006", "adr");

	/** Indexed by code page. */
	private static final Namespace[] PAGES = { AIR_SYNC, CONTACTS, EMAIL, AIR_NOTIFY, CAL, MOVE,
			ITEM_ESTIMATE, FOLDER_HIERARCHY, MEETING_RESPONSE, TASKS, RESOLVE_RECIPIENTS,
			VALIDATE_CERT, CONTACTS2, PING, PROVISION, SEARCH, GAL, AIR_SYNC_BASE, SETTINGS,
			DOCUMENT_LIBRARY, ITEM_OPERATIONS, COMPOSE_MAIL, EMAIL2, NOTES, RIGHTS_MANAGEMENT };

	public final int codePage;
	public final String uri;
	public final String prefix;

	private Namespace(int codePage, String uri, String prefix) {
		this.codePage = codePage;
		this.uri = uri;
		this.prefix = prefix;
	}

	public int getCodePage() {
		return codePage;
	}

	public String getUri() {
		return uri;
	}

	public String getPrefix() {
		return prefix;
	}

	/** Null for an unknown URI; the comparison ignores case ("GAL:" and "Gal:" are one page). */
	public static Namespace fromUri(String uri) {
		if (uri != null) {
			for (Namespace ns : PAGES) {
				if (ns.uri.equalsIgnoreCase(uri)) {
					return ns;
				}
			}
		}
		return null;
	}

	/** Null for a page outside 0..24. */
	public static Namespace fromCodePage(int codePage) {
		return codePage >= 0 && codePage < PAGES.length ? PAGES[codePage] : null;
	}

	public static Namespace[] all() {
		return PAGES.clone();
	}

	@Override
	public String toString() {
		return uri;
	}
}
