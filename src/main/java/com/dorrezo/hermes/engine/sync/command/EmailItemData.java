package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.eas.email.Categories;
import com.dorrezo.hermes.engine.protocol.eas.email.ReadState;
import com.dorrezo.hermes.engine.protocol.eas.email.TaskProperties;
import com.dorrezo.hermes.engine.protocol.element.CodeElement;
import com.dorrezo.hermes.engine.protocol.element.DataElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.TextElement;
import com.dorrezo.hermes.engine.protocol.element.base.CalendarOptions;
import com.dorrezo.hermes.engine.protocol.element.base.NativeBodyType;
import com.dorrezo.hermes.engine.protocol.element.base.Properties2;
import com.dorrezo.hermes.engine.protocol.wbxml.calendar.CalendarItem;

/**
 * The data of an email item: parsed from a Sync, ItemOperations or Search response, or built by
 * {@link #of} for a Change (read state, flag, categories). The To part is reachable as
 * {@code to} and {@code toMessage}, the Flag as {@code flag} and {@code task}, the MeetingRequest
 * as {@code meetingRequest} and {@code calendar}. Fields without a parsed tag stay null.
 */
public final class EmailItemData implements DataElement {

	public TextElement from;
	public TextElement to;
	public TextElement toMessage;
	public TextElement cc;
	public TextElement bcc;
	public TextElement replyTo;
	public TextElement subject;
	public TextElement dateReceived;
	public TextElement displayTo;
	public TextElement threadTopic;
	public ReadState read;
	public CodeElement importance;
	public TextElement messageClass;
	public TaskProperties flag;
	public TaskProperties task;
	public Categories categories;
	public CalendarItem meetingRequest;
	public CalendarItem calendar;
	/** Protocol 2.5 body (Email Body, BodySize, BodyTruncated). */
	public TextElement body;
	public TextElement estimatedSize;
	public CodeElement bodyTruncated;
	public TextElement attachments;
	public TextElement conversationId;
	public TextElement conversationIndex;
	public TextElement lastVerbExecuted;
	public TextElement lastVerbExecutionTime;
	public TextElement sender;
	public TextElement inReplyTo;
	public TextElement sourceMessage;
	public TextElement inetMessageId;
	public TextElement emailHeaders;
	public TextElement toRecipients;
	public TextElement ccRecipients;
	public TextElement bccRecipients;
	public TextElement replyToRecipients;
	public TextElement recipientCount;
	public TextElement importanceLevel;
	public TextElement flagStatus;
	/** AirSyncBase Attachments, Body and NativeBodyType. */
	public CalendarOptions calendarOptions;
	public Properties2 properties;
	public NativeBodyType nativeBodyType;

	private EmailItemData() {
	}

	/** The parts of an email Change: read state, flag and (from CATEGORIES_VERSION) categories. */
	public static EmailItemData of(ReadState read, TaskProperties flag, Categories categories) {
		EmailItemData e = new EmailItemData();
		e.read = read;
		e.flag = flag;
		e.task = flag;
		e.categories = categories;
		return e;
	}

	public static EmailItemData parse(org.kxml2.kdom.Element node) {
		EmailItemData e = new EmailItemData();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			String name = child.getName();
			if (CalendarOptions.matches(child)) {
				e.calendarOptions = CalendarOptions.parse(child);
			} else if (Properties2.matches(child)) {
				e.properties = Properties2.parse(child);
			} else if (name.equals("NativeBodyType")) {
				e.nativeBodyType = NativeBodyType.parse(child);
			} else if (name.equals("From")) {
				e.from = TextElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("To")) {
				e.to = TextElement.parse(Namespace.EMAIL, child);
				e.toMessage = e.to;
			} else if (name.equals("Cc")) {
				e.cc = TextElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("ReplyTo")) {
				e.replyTo = TextElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("Subject")) {
				e.subject = TextElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("DateReceived")) {
				e.dateReceived = TextElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("DisplayTo")) {
				e.displayTo = TextElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("ThreadTopic")) {
				e.threadTopic = TextElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("Read")) {
				e.read = ReadState.parse(child);
			} else if (name.equals("Importance")) {
				e.importance = CodeElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("MessageClass")) {
				e.messageClass = TextElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("Flag")) {
				e.flag = TaskProperties.parse(child);
				e.task = e.flag;
			} else if (name.equals("Categories")) {
				e.categories = Categories.parse(child);
			} else if (name.equals("MeetingRequest")) {
				e.meetingRequest = CalendarItem.parse(child);
				e.calendar = e.meetingRequest;
			} else if (name.equals("Body")) {
				e.body = TextElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("BodySize")) {
				e.estimatedSize = TextElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("BodyTruncated")) {
				e.bodyTruncated = CodeElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("ConversationId")) {
				e.conversationId = TextElement.parse(Namespace.EMAIL2, child);
			} else if (name.equals("ConversationIndex")) {
				e.conversationIndex = TextElement.parse(Namespace.EMAIL2, child);
			} else if (name.equals("LastVerbExecuted")) {
				e.lastVerbExecuted = TextElement.parse(Namespace.EMAIL2, child);
			} else if (name.equals("LastVerbExecutionTime")) {
				e.lastVerbExecutionTime = TextElement.parse(Namespace.EMAIL2, child);
			} else if (name.equals("Sender")) {
				e.sender = TextElement.parse(Namespace.EMAIL2, child);
			}
		}
		return e;
	}

	/** LastVerbExecuted (1 reply to sender, 2 reply to all, 3 forward), or -1 when none. */
	public int getReplyAction() {
		if (lastVerbExecuted != null) {
			try {
				return Integer.parseInt(lastVerbExecuted.getValue().trim());
			} catch (NumberFormatException e) {
				System.err.println("Invalid LastVerbExecuted: " + lastVerbExecuted.getValue());
			}
		}
		return -1;
	}

	/** LastVerbExecutionTime as sent, or null. */
	public String getReplyTime() {
		return lastVerbExecutionTime != null ? lastVerbExecutionTime.getValue() : null;
	}
}
