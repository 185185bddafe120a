package com.dorrezo.hermes.engine.protocol.wbxml;

import com.dorrezo.hermes.engine.protocol.element.Namespace;

import java.util.HashMap;
import java.util.Map;

/**
 * The ActiveSync WBXML tag tables (MS-ASWBXML), one per code page, with the tag names the element
 * classes use. A tag id is {@code codePage * 64 + token}; tokens start at 0x05.
 */
public final class CodePages {

	private static final int FIRST_TOKEN = 0x05;

	private static final String[][] PAGES = {
		// 0 AirSync
		{ "Sync", "Responses", "Add", "Change", "Delete", "Fetch", "SyncKey", "ClientId", "ServerId",
			"Status", "Collection", "Class", "Version", "CollectionId", "GetChanges", "MoreAvailable",
			"WindowSize", "Commands", "Options", "FilterType", "Truncation", "RTFTruncation", "Conflict",
			"Collections", "ApplicationData", "DeletesAsMoves", "NotifyGUID", "Supported", "SoftDelete",
			"MIMESupport", "MIMETruncation", "Wait", "Limit", "Partial", "ConversationMode", "MaxItems",
			"HeartbeatInterval" },
		// 1 Contacts
		{ "Anniversary", "AssistantName", "AssistantTelephoneNumber", "Birthday", "Body", "BodySize",
			"BodyTruncated", "Business2TelephoneNumber", "BusinessAddressCity", "BusinessAddressCountry",
			"BusinessAddressPostalCode", "BusinessAddressState", "BusinessAddressStreet",
			"BusinessFaxNumber", "BusinessTelephoneNumber", "CarTelephoneNumber", "Categories", "Category",
			"Children", "Child", "CompanyName", "Department", "Email1Address", "Email2Address",
			"Email3Address", "FileAs", "FirstName", "Home2TelephoneNumber", "HomeAddressCity",
			"HomeAddressCountry", "HomeAddressPostalCode", "HomeAddressState", "HomeAddressStreet",
			"HomeFaxNumber", "HomeTelephoneNumber", "JobTitle", "LastName", "MiddleName",
			"MobileTelephoneNumber", "OfficeLocation", "OtherAddressCity", "OtherAddressCountry",
			"OtherAddressPostalCode", "OtherAddressState", "OtherAddressStreet", "PagerNumber",
			"RadioTelephoneNumber", "Spouse", "Suffix", "Title", "Webpage", "YomiCompanyName",
			"YomiFirstName", "YomiLastName", "CompressedRTF", "Picture", "Alias", "WeightedRank" },
		// 2 Email
		{ "Attachment", "Attachments", "AttName", "AttSize", "Att0Id", "AttMethod", "AttRemoved", "Body",
			"BodySize", "BodyTruncated", "DateReceived", "DisplayName", "DisplayTo", "Importance",
			"MessageClass", "Subject", "Read", "To", "Cc", "From", "ReplyTo", "AllDayEvent", "Categories",
			"Category", "DTStamp", "EndTime", "InstanceType", "BusyStatus", "Location", "MeetingRequest",
			"Organizer", "RecurrenceId", "Reminder", "ResponseRequested", "Recurrences", "Recurrence",
			"Recurrence_Type", "Recurrence_Until", "Recurrence_Occurrences", "Recurrence_Interval",
			"Recurrence_DayOfWeek", "Recurrence_DayOfMonth", "Recurrence_WeekOfMonth",
			"Recurrence_MonthOfYear", "StartTime", "Sensitivity", "TimeZone", "GlobalObjId", "ThreadTopic",
			"MIMEData", "MIMETruncated", "MIMESize", "InternetCPID", "Flag", "FlagStatus", "ContentClass",
			"FlagType", "CompleteTime", "DisallowNewTimeProposal" },
		// 3 AirNotify
		{ "Notify", "Notification", "Version", "Lifetime", "DeviceInfo", "Enable", "Folder", "ServerId",
			"DeviceAddress", "ValidCarrierProfiles", "CarrierProfile", "Status", "Responses", "Devices",
			"Device", "Id", "Expiry", "NotifyGUID", "DeviceFriendlyName" },
		// 4 Calendar
		{ "TimeZone", "AllDayEvent", "Attendees", "Attendee", "Attendee_Email", "Attendee_Name", "Body",
			"BodyTruncated", "BusyStatus", "Categories", "Category", "Compressed_RTF", "DTStamp", "EndTime",
			"Exception", "Exceptions", "Exception_IsDeleted", "Exception_StartTime", "Location",
			"MeetingStatus", "Organizer_Email", "Organizer_Name", "Recurrence", "Recurrence_Type",
			"Recurrence_Until", "Recurrence_Occurrences", "Recurrence_Interval", "Recurrence_DayOfWeek",
			"Recurrence_DayOfMonth", "Recurrence_WeekOfMonth", "Recurrence_MonthOfYear",
			"Reminder_MinsBefore", "Sensitivity", "Subject", "StartTime", "UID", "Attendee_Status",
			"Attendee_Type", "Attachment", "Attachments", "AttName", "AttSize", "AttOid", "AttMethod",
			"AttRemoved", "DisplayName", "DisallowNewTimeProposal", "ResponseRequested",
			"AppointmentReplyTime", "ResponseType", "CalendarType", "IsLeapMonth", "FirstDayOfWeek",
			"OnlineMeetingConfLink", "OnlineMeetingExternalLink" },
		// 5 Move
		{ "MoveItems", "Move", "SrcMsgId", "SrcFldId", "DstFldId", "Response", "Status", "DstMsgId" },
		// 6 GetItemEstimate
		{ "GetItemEstimate", "Version", "Collections", "Collection", "Class", "CollectionId", "DateTime",
			"Estimate", "Response", "Status" },
		// 7 FolderHierarchy
		{ "Folders", "Folder", "DisplayName", "ServerId", "ParentId", "Type", "Response", "Status",
			"ContentClass", "Changes", "Add", "Delete", "Update", "SyncKey", "FolderCreate",
			"FolderDelete", "FolderUpdate", "FolderSync", "Count", "Version" },
		// 8 MeetingResponse
		{ "CalendarId", "CollectionId", "MeetingResponse", "RequestId", "Request", "Result", "Status",
			"UserResponse", "Version", "InstanceId" },
		// 9 Tasks
		{ "Body", "BodySize", "BodyTruncated", "Categories", "Category", "Complete", "DateCompleted",
			"DueDate", "UTCDueDate", "Importance", "Recurrence", "Recurrence_Type", "Recurrence_Start",
			"Recurrence_Until", "Recurrence_Occurrences", "Recurrence_Interval", "Recurrence_DayOfMonth",
			"Recurrence_DayOfWeek", "Recurrence_WeekOfMonth", "Recurrence_MonthOfYear",
			"Recurrence_Regenerate", "Recurrence_DeadOccur", "ReminderSet", "ReminderTime", "Sensitivity",
			"StartDate", "UTCStartDate", "Subject", "CompressedRTF", "OrdinalDate", "SubOrdinalDate",
			"CalendarType", "IsLeapMonth", "FirstDayOfWeek" },
		// 10 ResolveRecipients
		{ "ResolveRecipients", "Response", "Status", "Type", "Recipient", "DisplayName", "EmailAddress",
			"Certificates", "Certificate", "MiniCertificate", "Options", "To", "CertificateRetrieval",
			"RecipientCount", "MaxCertificates", "MaxAmbiguousRecipients", "CertificateCount",
			"Availability", "StartTime", "EndTime", "MergedFreeBusy", "Picture", "MaxSize", "Data",
			"MaxPictures" },
		// 11 ValidateCert
		{ "ValidateCert", "Certificates", "Certificate", "CertificateChain", "CheckCRL", "Status" },
		// 12 Contacts2
		{ "CustomerId", "GovernmentId", "IMAddress", "IMAddress2", "IMAddress3", "ManagerName",
			"CompanyMainPhone", "AccountName", "NickName", "MMS" },
		// 13 Ping
		{ "Ping", "AutdState", "Status", "HeartbeatInterval", "Folders", "Folder", "Id", "Class",
			"MaxFolders" },
		// 14 Provision
		{ "Provision", "Policies", "Policy", "PolicyType", "PolicyKey", "Data", "Status", "RemoteWipe",
			"EASProvisionDoc", "DevicePasswordEnabled", "AlphanumericDevicePasswordRequired",
			"RequireStorageCardEncryption", "PasswordRecoveryEnabled", "DocumentBrowseEnabled",
			"AttachmentsEnabled", "MinDevicePasswordLength", "MaxInactivityTimeDeviceLock",
			"MaxDevicePasswordFailedAttempts", "MaxAttachmentSize", "AllowSimpleDevicePassword",
			"DevicePasswordExpiration", "DevicePasswordHistory", "AllowStorageCard", "AllowCamera",
			"RequireDeviceEncryption", "AllowUnsignedApplications", "AllowUnsignedInstallationPackages",
			"MinDevicePasswordComplexCharacters", "AllowWiFi", "AllowTextMessaging", "AllowPOPIMAPEmail",
			"AllowBluetooth", "AllowIrDA", "RequireManualSyncWhenRoaming", "AllowDesktopSync",
			"MaxCalendarAgeFilter", "AllowHTMLEmail", "MaxEmailAgeFilter", "MaxEmailBodyTruncationSize",
			"MaxEmailHTMLBodyTruncationSize", "RequireSignedSMIMEMessages", "RequireEncryptedSMIMEMessages",
			"RequireSignedSMIMEAlgorithm", "RequireEncryptionSMIMEAlgorithm",
			"AllowSMIMEEncryptionAlgorithmNegotiation", "AllowSMIMESoftCerts", "AllowBrowser",
			"AllowConsumerEmail", "AllowRemoteDesktop", "AllowInternetSharing",
			"UnapprovedInROMApplicationList", "ApplicationName", "ApprovedApplicationList", "Hash" },
		// 15 Search
		{ "Search", null, "Store", "Name", "Query", "Options", "Range", "Status", "Response", "Result",
			"Properties", "Total", "EqualTo", "Value", "And", "Or", "FreeText", null, "DeepTraversal",
			"LongId", "RebuildResults", "LessThan", "GreaterThan", "Schema", "Supported", "UserName",
			"Password", "ConversationId", "Picture", "MaxSize", "MaxPictures" },
		// 16 GAL
		{ "DisplayName", "Phone", "Office", "Title", "Company", "Alias", "FirstName", "LastName",
			"HomePhone", "MobilePhone", "EmailAddress", "Picture", "Status", "Data" },
		// 17 AirSyncBase
		{ "BodyPreference", "Type", "TruncationSize", "AllOrNone", null, "Body", "Data",
			"EstimatedDataSize", "Truncated", "Attachments", "Attachment", "DisplayName", "FileReference",
			"Method", "ContentId", "ContentLocation", "IsInline", "NativeBodyType", "ContentType",
			"Preview", "BodyPartPreference", "BodyPart", "Status" },
		// 18 Settings
		{ "Settings", "Status", "Get", "Set", "Oof", "OofState", "StartTime", "EndTime", "OofMessage",
			"AppliesToInternal", "AppliesToExternalKnown", "AppliesToExternalUnknown", "Enabled",
			"ReplyMessage", "BodyType", "DevicePassword", "Password", "DeviceInformation", "Model", "IMEI",
			"FriendlyName", "OS", "OSLanguage", "PhoneNumber", "UserInformation", "EmailAddresses",
			"SmtpAddress", "UserAgent", "EnableOutboundSMS", "MobileOperator", "PrimarySmtpAddress",
			"Accounts", "Account", "AccountId", "AccountName", "UserDisplayName", "SendDisabled", null,
			"RightsManagementInformation" },
		// 19 DocumentLibrary
		{ "LinkId", "DisplayName", "IsFolder", "CreationDate", "LastModifiedDate", "IsHidden",
			"ContentLength", "ContentType" },
		// 20 ItemOperations
		{ "ItemOperations", "Fetch", "Store", "Options", "Range", "Total", "Properties", "Data", "Status",
			"Response", "Version", "Schema", "Part", "EmptyFolderContents", "DeleteSubFolders", "UserName",
			"Password", "Move", "DstFldId", "ConversationId", "MoveAlways" },
		// 21 ComposeMail
		{ "SendMail", "SmartForward", "SmartReply", "SaveInSentItems", "ReplaceMime", null, "Source",
			"FolderId", "ItemId", "LongId", "InstanceId", "Mime", "ClientId", "Status", "AccountId" },
		// 22 Email2
		{ "UmCallerID", "UmUserNotes", "UmAttDuration", "UmAttOrder", "ConversationId",
			"ConversationIndex", "LastVerbExecuted", "LastVerbExecutionTime", "ReceivedAsBcc", "Sender",
			"CalendarType", "IsLeapMonth", "AccountId", "FirstDayOfWeek", "MeetingMessageType" },
		// 23 Notes
		{ "Subject", "MessageClass", "LastModifiedDate", "Categories", "Category" },
		// 24 RightsManagement
		{ "RightsManagementSupport", "RightsManagementTemplates", "RightsManagementTemplate",
			"RightsManagementLicense", "EditAllowed", "ReplyAllowed", "ReplyAllAllowed", "ForwardAllowed",
			"ModifyRecipientsAllowed", "ExtractAllowed", "PrintAllowed", "ExportAllowed",
			"ProgrammaticAccessAllowed", "Owner", "ContentExpiryDate", "TemplateID", "TemplateName",
			"TemplateDescription", "ContentOwner", "RemoveRightsManagementDistribution" },
	};

	/** Older names that encode to the same token (the parser reports the name in PAGES). */
	private static final String[][] ALIASES = {
		{ "14", "DeviceEncryptionEnabled", "RequireStorageCardEncryption" },
		{ "18", "DeviceInformaton", "DeviceInformation" },
	};

	private static final Map<String, Integer>[] TOKENS;

	static {
		@SuppressWarnings("unchecked")
		Map<String, Integer>[] tokens = new Map[PAGES.length];
		for (int page = 0; page < PAGES.length; page++) {
			tokens[page] = new HashMap<String, Integer>();
			for (int i = 0; i < PAGES[page].length; i++) {
				if (PAGES[page][i] != null) {
					tokens[page].put(PAGES[page][i], Integer.valueOf(FIRST_TOKEN + i));
				}
			}
		}
		for (String[] alias : ALIASES) {
			int page = Integer.parseInt(alias[0]);
			tokens[page].put(alias[1], tokens[page].get(alias[2]));
		}
		TOKENS = tokens;
	}

	private CodePages() {
	}

	public static int pageCount() {
		return PAGES.length;
	}

	/** The tag name of token on page, or null when the table has none. */
	public static String getName(int page, int token) {
		if (page < 0 || page >= PAGES.length) {
			return null;
		}
		int i = token - FIRST_TOKEN;
		return i >= 0 && i < PAGES[page].length ? PAGES[page][i] : null;
	}

	/** The token of name on page, or -1. */
	public static int getToken(int page, String name) {
		if (page < 0 || page >= PAGES.length || name == null) {
			return -1;
		}
		Integer token = TOKENS[page].get(name);
		return token != null ? token.intValue() : -1;
	}

	/** The tag id (page * 64 + token) of name in ns, or -1. */
	public static int getTagId(Namespace ns, String name) {
		int token = getToken(ns.codePage, name);
		return token < 0 ? -1 : ns.codePage * 64 + token;
	}
}
