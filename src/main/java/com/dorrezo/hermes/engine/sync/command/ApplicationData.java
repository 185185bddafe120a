/*
 * Wraps the data of one synchronized item as a composite element. It holds one of five item kinds
 * (calendar, contact, email, task or note), plus calendar options, a Properties2 value and a
 * native body type. The five of overloads build outgoing data for a single kind and return null
 * when that item is missing. parse picks the kind from the static clazzType, which must be set
 * before Add, Fetch or any other caller parses an ApplicationData child; parseEmail ignores that
 * setting. The constructor flattens the chosen item's own fields into this element's children
 * instead of adding the item as one child.
 */
package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.DataElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.base.CalendarOptions;
import com.dorrezo.hermes.engine.protocol.element.base.NativeBodyType;
import com.dorrezo.hermes.engine.protocol.element.base.Properties2;

public final class ApplicationData extends CompositeElement implements SyncConstants {
	
	/**
	 * Each shown factory and parse method sets exactly one of the five item fields and leaves the
	 * other four null.
	 */
	public final CalendarItemData calendarProperties;
	public final ContactRecord contactsProperties;
	public final EmailItemData emailProperties;
	public final SyncItemData tasksProperties;
	public final NotesItemData notesProperties;
	public final CalendarOptions calendarOptions;
	public final Properties2 properties;
	public final NativeBodyType nativeBodyType;

	/**
	 * Children are registered in two passes. The first pass adds a group for email, contact,
	 * calendar and task. Next come calendarOptions and properties. The second pass adds a group
	 * for email, contact, calendar, task and note, and nativeBodyType goes last. Moving a line
	 * moves that field within the child list. A note item contributes only to the second pass.
	 */
	private ApplicationData(CalendarItemData theCalendarProperties,
			ContactRecord theContactsProperties, EmailItemData theEmailProperties,
			SyncItemData theTasksProperties, NotesItemData theNotesProperties,
			CalendarOptions theCalendarOptions, Properties2 theProperties,
			NativeBodyType theNativeBodyType) {
		calendarProperties = theCalendarProperties;
		contactsProperties = theContactsProperties;
		emailProperties = theEmailProperties;
		tasksProperties = theTasksProperties;
		notesProperties = theNotesProperties;
		if (theEmailProperties != null) {
			addChild(theEmailProperties.from);
			addChild(theEmailProperties.to);
			addChild(theEmailProperties.cc);
			addChild(theEmailProperties.bcc);
			addChild(theEmailProperties.replyTo);
			addChild(theEmailProperties.subject);
			addChild(theEmailProperties.dateReceived);
			addChild(theEmailProperties.read);
			addChild(theEmailProperties.importance);
			addChild(theEmailProperties.messageClass);
			addChild(theEmailProperties.flag);
			addChild(theEmailProperties.categories);
			addChild(theEmailProperties.attachments);
			addChild(theEmailProperties.conversationId);
			addChild(theEmailProperties.conversationIndex);
		}
		if (theContactsProperties != null) {
			addChild(theContactsProperties.bodyTruncated);
			addChild(theContactsProperties.body);
			addChild(theContactsProperties.bodySize);
		}
		if (theCalendarProperties != null) {
			addChild(theCalendarProperties.timeZone);
			addChild(theCalendarProperties.dtStamp);
			addChild(theCalendarProperties.startTime);
			addChild(theCalendarProperties.subject);
			addChild(theCalendarProperties.uid);
			addChild(theCalendarProperties.organizerName);
			addChild(theCalendarProperties.organizerEmail);
			addChild(theCalendarProperties.attendees);
			addChild(theCalendarProperties.location);
			addChild(theCalendarProperties.endTime);
			addChild(theCalendarProperties.recurrence);
			addChild(theCalendarProperties.bodyTruncated);
			addChild(theCalendarProperties.body);
		}
		if (theTasksProperties != null) {
			addChild(theTasksProperties.complete);
			addChild(theTasksProperties.dateCompleted);
			addChild(theTasksProperties.dueDate);
		}
		// calendarOptions and properties sit between the two passes. For an email item, for
		// example, they follow conversationIndex and come before displayTo.
		calendarOptions = theCalendarOptions;
		addChild(calendarOptions);
		properties = theProperties;
		addChild(properties);
		if (theEmailProperties != null) {
			addChild(theEmailProperties.displayTo);
			addChild(theEmailProperties.threadTopic);
			addChild(theEmailProperties.inReplyTo);
			addChild(theEmailProperties.meetingRequest);
			addChild(theEmailProperties.sourceMessage);
			addChild(theEmailProperties.lastVerbExecuted);
			addChild(theEmailProperties.lastVerbExecutionTime);
			addChild(theEmailProperties.inetMessageId);
			addChild(theEmailProperties.emailHeaders);
			addChild(theEmailProperties.toRecipients);
			addChild(theEmailProperties.ccRecipients);
			addChild(theEmailProperties.bccRecipients);
			addChild(theEmailProperties.replyToRecipients);
			addChild(theEmailProperties.sender);
			addChild(theEmailProperties.recipientCount);
			addChild(theEmailProperties.importanceLevel);
			addChild(theEmailProperties.flagStatus);
		}
		if (theContactsProperties != null) {
			addChild(theContactsProperties.accountName);
			addChild(theContactsProperties.anniversary);
			addChild(theContactsProperties.assistantName);
			addChild(theContactsProperties.assistantPhone);
			addChild(theContactsProperties.birthday);
			addChild(theContactsProperties.businessCity);
			addChild(theContactsProperties.businessCountry);
			addChild(theContactsProperties.businessPostalCode);
			addChild(theContactsProperties.businessState);
			addChild(theContactsProperties.businessStreet);
			addChild(theContactsProperties.businessFax);
			addChild(theContactsProperties.businessPhone);
			addChild(theContactsProperties.business2Phone);
			addChild(theContactsProperties.carPhone);
			addChild(theContactsProperties.categories);
			addChild(theContactsProperties.children);
			addChild(theContactsProperties.companyMainPhone);
			addChild(theContactsProperties.companyName);
			addChild(theContactsProperties.customerId);
			addChild(theContactsProperties.department);
			addChild(theContactsProperties.email1Address);
			addChild(theContactsProperties.email2Address);
			addChild(theContactsProperties.email3Address);
			addChild(theContactsProperties.fileAs);
			addChild(theContactsProperties.alias);
			addChild(theContactsProperties.weightedRank);
			addChild(theContactsProperties.firstName);
			addChild(theContactsProperties.governmentId);
			addChild(theContactsProperties.homeCity);
			addChild(theContactsProperties.homeCountry);
			addChild(theContactsProperties.homePostalCode);
			addChild(theContactsProperties.homeState);
			addChild(theContactsProperties.homeStreet);
			addChild(theContactsProperties.homeFax);
			addChild(theContactsProperties.homePhone);
			addChild(theContactsProperties.home2Phone);
			addChild(theContactsProperties.imAddress);
			addChild(theContactsProperties.imAddress2);
			addChild(theContactsProperties.imAddress3);
			addChild(theContactsProperties.jobTitle);
			addChild(theContactsProperties.lastName);
			addChild(theContactsProperties.managerName);
			addChild(theContactsProperties.middleName);
			addChild(theContactsProperties.mobilePhone);
			addChild(theContactsProperties.mms);
			addChild(theContactsProperties.nickName);
			addChild(theContactsProperties.officeLocation);
			addChild(theContactsProperties.otherCity);
			addChild(theContactsProperties.otherCountry);
			addChild(theContactsProperties.otherPostalCode);
			addChild(theContactsProperties.otherState);
			addChild(theContactsProperties.otherStreet);
			addChild(theContactsProperties.pager);
			addChild(theContactsProperties.picture);
			addChild(theContactsProperties.radioPhone);
			addChild(theContactsProperties.spouse);
			addChild(theContactsProperties.suffix);
			addChild(theContactsProperties.title);
			addChild(theContactsProperties.webpage);
			addChild(theContactsProperties.yomiCompany);
			addChild(theContactsProperties.yomiFirst);
			addChild(theContactsProperties.yomiLast);
		}
		if (theCalendarProperties != null) {
			addChild(theCalendarProperties.categories);
			addChild(theCalendarProperties.sensitivity);
			addChild(theCalendarProperties.busyStatus);
			addChild(theCalendarProperties.allDayEvent);
			addChild(theCalendarProperties.reminderMinsBefore);
			addChild(theCalendarProperties.exceptions);
			addChild(theCalendarProperties.meetingStatus);
			addChild(theCalendarProperties.disallowNewTimeProposal);
			addChild(theCalendarProperties.responseRequested);
			addChild(theCalendarProperties.appointmentReplyTime);
			addChild(theCalendarProperties.responseType);
			addChild(theCalendarProperties.onlineMeetingConfLink);
			addChild(theCalendarProperties.onlineMeetingExternalLink);
		}
		if (theTasksProperties != null) {
			addChild(theTasksProperties.importance);
			addChild(theTasksProperties.recurrence);
			addChild(theTasksProperties.sensitivity);
			addChild(theTasksProperties.startDate);
			addChild(theTasksProperties.utcDueDate);
			addChild(theTasksProperties.utcStartDate);
			addChild(theTasksProperties.reminderSet);
			addChild(theTasksProperties.reminderTime);
			addChild(theTasksProperties.subject);
			addChild(theTasksProperties.categories);
			addChild(theTasksProperties.body);
			addChild(theTasksProperties.bodySize);
			addChild(theTasksProperties.bodyTruncated);
		}
		if (theNotesProperties != null) {
			addChild(theNotesProperties.subject);
			addChild(theNotesProperties.lastModifiedDate);
			addChild(theNotesProperties.categories);
			addChild(theNotesProperties.body);
		}
		// nativeBodyType is registered after every item field, so it is always the last child.
		nativeBodyType = theNativeBodyType;
		addChild(nativeBodyType);
	}

	public static ApplicationData of(CalendarItemData theCalendarProperties,
			String theCalendarOptions, String theProperties2) {
		// The two strings are merged into one Properties2 through Properties2.of, with the
		// properties string first and the calendar options string second. The calendarOptions and
		// nativeBodyType fields are left null.
		if (theCalendarProperties != null) {
			return new ApplicationData(theCalendarProperties, null, null, null, null, null,
					Properties2.of(theProperties2, theCalendarOptions), null);
		}
		System.err.println(String.format("Required: CalendarProperties[%s]",
				theCalendarProperties));
		return null;
	}

	public static ApplicationData of(ContactRecord theContactsProperties,
			String theCalendarOptions, String theProperties2) {
		// Same shape as the calendar overload, with only the contact item set.
		if (theContactsProperties != null) {
			return new ApplicationData(null, theContactsProperties, null, null, null, null,
					Properties2.of(theProperties2, theCalendarOptions), null);
		}
		System.err.println(String.format("Required: ContactsProperties[%s]",
				theContactsProperties));
		return null;
	}

	public static ApplicationData of(EmailItemData theEmailProperties,
			String theCalendarOptions, String theProperties2, CalendarOptions theCalendarOptions2) {
		// Only this overload fills the calendarOptions field, taking it from theCalendarOptions2.
		// The String theCalendarOptions still goes into Properties2, as in the other overloads.
		if (theEmailProperties != null) {
			return new ApplicationData(null, null, theEmailProperties, null, null,
					theCalendarOptions2, Properties2.of(theProperties2, theCalendarOptions), null);
		}
		System.err.println(String.format("Required: EmailProperties[%s]",
				theEmailProperties));
		return null;
	}

	public static ApplicationData of(SyncItemData theTasksProperties, String theCalendarOptions,
			String theProperties2) {
		// Same shape as the calendar overload, with only the task item set.
		if (theTasksProperties != null) {
			return new ApplicationData(null, null, null, theTasksProperties, null, null,
					Properties2.of(theProperties2, theCalendarOptions), null);
		}
		System.err.println(String.format("Required: TasksProperties[%s]", theTasksProperties));
		return null;
	}

	public static ApplicationData of(NotesItemData theNotesProperties,
			String theCalendarOptions, String theProperties2) {
		// Same shape as the calendar overload, with only the note item set.
		if (theNotesProperties != null) {
			return new ApplicationData(null, null, null, null, theNotesProperties, null,
					Properties2.of(theProperties2, theCalendarOptions), null);
		}
		System.err.println(String.format("Required: NotesProperties[%s]",
				theNotesProperties));
		return null;
	}

	// Selects which item type parse() reads the data as.
	static SyncClass clazzType;

	/**
	 * Hands the whole element to the parser for the current clazzType, then lifts that item's
	 * Properties2 and native body type up into this element. For example, with clazzType CALENDAR
	 * the element goes to CalendarItemData.parse, and its airSyncBaseNamespace becomes properties.
	 */
	public static ApplicationData parse(org.kxml2.kdom.Element e) {
		if (clazzType == SyncClass.CALENDAR) {
			CalendarItemData calendarProperties = CalendarItemData.parse(e);
			// calendarOptions stays null here; email is the only kind whose calendarOptions come
			// from the parsed item.
			return new ApplicationData(calendarProperties, null, null, null, null, null,
					calendarProperties.airSyncBaseNamespace, calendarProperties.nativeBodyType);
		} else if (clazzType == SyncClass.CONTACTS) {
			ContactRecord contactsProperties = ContactRecord.fromRecord(e);
			return new ApplicationData(null, contactsProperties, null, null, null, null,
					contactsProperties.taggedFlag, contactsProperties.nativeBodyType);
		} else if (clazzType == SyncClass.EMAIL) {
			EmailItemData emailProperties = EmailItemData.parse(e);
			// The parsed email item supplies all three: calendarOptions, properties and
			// nativeBodyType.
			return new ApplicationData(null, null, emailProperties, null, null,
					emailProperties.calendarOptions, emailProperties.properties,
					emailProperties.nativeBodyType);
		} else if (clazzType == SyncClass.TASKS) {
			SyncItemData tasksProperties = SyncItemData.parse(e);
			return new ApplicationData(null, null, null, tasksProperties, null, null,
					tasksProperties.properties, tasksProperties.nativeBodyType);
		} else if (clazzType == SyncClass.NOTES) {
			NotesItemData notesProperties = NotesItemData.parse(e);
			return new ApplicationData(null, null, null, null, notesProperties, null,
					notesProperties.properties, notesProperties.nativeBodyType);
		}
		// Reached when clazzType is null or names none of the five handled classes. Add.parse and
		// Fetch.parse then store a null applicationData.
		return null;
	}

	/**
	 * Reads email item data whatever clazzType says: the Properties of an ItemOperations fetch
	 * belong to no synchronized collection.
	 */
	public static ApplicationData parseEmail(org.kxml2.kdom.Element e) {
		// Builds the same shape as the EMAIL branch of parse. It never reads clazzType, so it has
		// no null path for an unhandled class.
		EmailItemData emailProperties = EmailItemData.parse(e);
		return new ApplicationData(null, null, emailProperties, null, null,
				emailProperties.calendarOptions, emailProperties.properties,
				emailProperties.nativeBodyType);
	}

	/**
	 * Returns only the email item, which is null for calendar, contact, task or note data; the
	 * properties field is not what this returns.
	 */
	public DataElement getProperties() {
		return emailProperties;
	}

	@Override
	public Namespace getType() {
		return NAMESPACE;
	}

	@Override
	public String getName() {
		return "ApplicationData";
	}

}
