/*
 * Holds one calendar item's protocol elements as public fields and builds them in two ways. create
 * turns string values into element objects through each type's of factory and requires six of them
 * to be present. parse walks the children of an XML element and fills the field whose tag name
 * matches. Both paths go through private constructors, so instances come only from these static
 * methods. Fields not supplied stay null, and callers read the public fields directly.
 */
package com.dorrezo.hermes.engine.sync.command;

import org.kxml2.kdom.Element;

import com.dorrezo.hermes.engine.protocol.element.base.CalendarOptions;
import com.dorrezo.hermes.engine.protocol.element.base.NativeBodyType;
import com.dorrezo.hermes.engine.protocol.element.base.Properties2;
import com.dorrezo.hermes.engine.protocol.sync.calendar.AllDayEvent;
import com.dorrezo.hermes.engine.protocol.sync.calendar.AppointmentReplyTime;
import com.dorrezo.hermes.engine.protocol.sync.calendar.AttachmentFiles;
import com.dorrezo.hermes.engine.protocol.sync.calendar.Attendees;
import com.dorrezo.hermes.engine.protocol.sync.calendar.BodyTruncated;
import com.dorrezo.hermes.engine.protocol.sync.calendar.BusyStatus;
import com.dorrezo.hermes.engine.protocol.sync.calendar.Categories;
import com.dorrezo.hermes.engine.protocol.sync.calendar.DtStamp;
import com.dorrezo.hermes.engine.protocol.sync.calendar.EndTime;
import com.dorrezo.hermes.engine.protocol.sync.calendar.Exceptions;
import com.dorrezo.hermes.engine.protocol.sync.calendar.Location;
import com.dorrezo.hermes.engine.protocol.sync.calendar.MeetingStatus;
import com.dorrezo.hermes.engine.protocol.sync.calendar.OnlineMeetingConfLink;
import com.dorrezo.hermes.engine.protocol.sync.calendar.OnlineMeetingExternalLink;
import com.dorrezo.hermes.engine.protocol.sync.calendar.OrganizerEmail;
import com.dorrezo.hermes.engine.protocol.sync.calendar.OrganizerName;
import com.dorrezo.hermes.engine.protocol.sync.calendar.Recurrence;
import com.dorrezo.hermes.engine.protocol.sync.calendar.ReminderMinsBefore;
import com.dorrezo.hermes.engine.protocol.sync.calendar.ResponseRequested;
import com.dorrezo.hermes.engine.protocol.sync.calendar.ResponseType;
import com.dorrezo.hermes.engine.protocol.sync.calendar.Sensitivity;
import com.dorrezo.hermes.engine.protocol.sync.calendar.StartTime;
import com.dorrezo.hermes.engine.protocol.sync.calendar.Subject;
import com.dorrezo.hermes.engine.protocol.sync.calendar.Title;
import com.dorrezo.hermes.engine.protocol.sync.calendar.TimeZone2;
import com.dorrezo.hermes.engine.protocol.sync.calendar.Uid;

public class CalendarItemData {

	/**
	 * Set only by parse, when CalendarOptions.matches accepts a child; neither constructor with
	 * arguments nor create assigns this field or the next two.
	 */
	public CalendarOptions airSyncBase;
	public Properties2 airSyncBaseNamespace;
	public NativeBodyType nativeBodyType;

	public AllDayEvent allDayEvent;
	public Attendees attendees;
	/**
	 * Body content is held as a Title element: parse fills it from the Body tag, and create fills
	 * it from the body string through Title.of.
	 */
	public Title body;
	/**
	 * create always passes null here, so only parse can set this from a BodyTruncated tag.
	 */
	public BodyTruncated bodyTruncated;
	public BusyStatus busyStatus;
	public Categories categories;

	public DtStamp dtStamp;
	public EndTime endTime;
	public Exceptions exceptions;
	public Location location;
	public MeetingStatus meetingStatus;
	public OrganizerEmail organizerEmail;
	public OrganizerName organizerName;
	public Recurrence recurrence;
	public ReminderMinsBefore reminderMinsBefore;
	public Sensitivity sensitivity;
	public StartTime startTime;
	public Subject subject;
	public TimeZone2 timeZone;
	public Uid uid;
	
	public ResponseRequested  responseRequested;
	public AppointmentReplyTime appointmentReplyTime;
	public ResponseType responseType;
	/**
	 * Holds the DisallowNewTimeProposal value using the AttachmentFiles type; create and parse
	 * both go through that type's of and parse methods.
	 */
	public AttachmentFiles disallowNewTimeProposal;
	public OnlineMeetingConfLink onlineMeetingConfLink;
	public OnlineMeetingExternalLink onlineMeetingExternalLink;
	
	/**
	 * Leaves every field null so that parse can fill them one tag at a time.
	 */
	private CalendarItemData() {}
	
	/**
	 * Copies each argument to its field without checks; the first three fields stay null because
	 * this constructor takes no value for them.
	 */
	private CalendarItemData(
			AllDayEvent allDayEvent,
			Attendees attendees,
			Title body,
			BodyTruncated bodyTruncated,
			BusyStatus busyStatus,
			Categories categories,
			DtStamp dtStamp,
			EndTime endTime,
			Exceptions exceptions,
			Location location,
			MeetingStatus meetingStatus,
			OrganizerEmail organizerEmail,
			OrganizerName organizerName,
			Recurrence recurrence,
			ReminderMinsBefore reminderMinsBefore,
			Sensitivity sensitivity,
			StartTime startTime,
			Subject subject,
			TimeZone2 timeZone,
			Uid uid,
			   ResponseRequested  responseRequested,
			   AppointmentReplyTime appointmentReplyTime,
			   ResponseType responseType,
			   AttachmentFiles disallowNewTimeProposal,
			   OnlineMeetingConfLink onlineMeetingConfLink,
			   OnlineMeetingExternalLink onlineMeetingExternalLink
		){
		
		this.allDayEvent = allDayEvent;
		this.attendees = attendees;
		this.body = body;
		this.bodyTruncated = bodyTruncated;
		this.busyStatus = busyStatus;
		this.categories = categories;
		this.dtStamp = dtStamp;
		this.endTime = endTime;
		this.exceptions = exceptions;
		this.location = location;
		this.meetingStatus = meetingStatus;
		this.organizerEmail = organizerEmail;
		this.organizerName = organizerName;
		this.recurrence = recurrence;
		this.reminderMinsBefore = reminderMinsBefore;
		this.sensitivity = sensitivity;
		this.startTime = startTime;
		this.subject = subject;
		this.timeZone = timeZone;
		this.uid = uid;
		this.responseRequested = responseRequested;
		this.appointmentReplyTime = appointmentReplyTime;
		this.responseType = responseType;
		this.disallowNewTimeProposal = disallowNewTimeProposal;
		this.onlineMeetingConfLink = onlineMeetingConfLink;
		this.onlineMeetingExternalLink = onlineMeetingExternalLink;
		
	}
	
	/**
	 * Shorter form for callers without the six newer values. It forwards to the full create with
	 * null for responseRequested, appointmentReplyTime, responseType, disallowNewTimeProposal and
	 * both online meeting links, so its result and its null return follow the same rules.
	 */
	public static CalendarItemData create(
			String allDayEvent,
			Attendees attendees,
			String body,
			String busyStatus,
			Categories categories,
			String dtStamp,
			String endTime,
			Exceptions exceptions,
			String location,
			String meetingStatus,
			String organizerEmail,
			String organizerName,
			Recurrence recurrence,
			String reminderMinsBefore,
			String sensitivity,
			String startTime,
			String subject,
			String timeZone,
			String uid
			)
	{
		return create(
				allDayEvent,
				attendees,
				body,
				busyStatus,
				categories,
				dtStamp,
				endTime,
				exceptions,
				location,
				meetingStatus,
				organizerEmail,
				organizerName,
				recurrence,
				reminderMinsBefore,
				sensitivity,
				startTime,
				subject,
				timeZone,
				uid,
				null,
				null,
				null,
				null,
				null,
				null
				);
	}

	
	/**
	 * Converts each string through the matching element type's of factory and takes attendees,
	 * categories, exceptions and recurrence as ready-made objects. It returns null instead of an
	 * item when a required element is missing.
	 */
	public static CalendarItemData create(
			String allDayEvent,
			Attendees attendees,
			String body,
			String busyStatus,
			Categories categories,
			String dtStamp,
			String endTime,
			Exceptions exceptions,
			String location,
			String meetingStatus,
			String organizerEmail,
			String organizerName,
			Recurrence recurrence,
			String reminderMinsBefore,
			String sensitivity,
			String startTime,
			String subject,
			String timeZone,
			String uid ,
			String responseRequested,
			String appointmentReplyTime,
			String responseType,
			String disallowNewTimeProposal,
			String onlineMeetingConfLink,
			String onlineMeetingExternalLink
			) {
		// Each type decides what its of call returns for a null or badly formed string; only the
		// six results checked below decide whether an item is built.
		AllDayEvent adEvent = AllDayEvent.of(allDayEvent);
		Title b = Title.of(body);
		BusyStatus bs = BusyStatus.of(busyStatus);
		DtStamp ds = DtStamp.of(dtStamp);
		EndTime et = EndTime.of(endTime);
		Location loc = Location.of(location);
		MeetingStatus ms = MeetingStatus.of(meetingStatus);
		OrganizerEmail oe = OrganizerEmail.of(organizerEmail);
		OrganizerName on = OrganizerName.of(organizerName);
		ReminderMinsBefore rmb = ReminderMinsBefore.of(reminderMinsBefore);
		Sensitivity ss = Sensitivity.of(sensitivity);
		StartTime st = StartTime.of(startTime);
		Subject s = Subject.of(subject);
		TimeZone2 tz = TimeZone2.of(timeZone);
		Uid u = Uid.of(uid);
		ResponseRequested rrq = ResponseRequested.of(responseRequested);
		AppointmentReplyTime art = AppointmentReplyTime.of(appointmentReplyTime);
		ResponseType rt = ResponseType.of(responseType);
		AttachmentFiles dnp = AttachmentFiles.of(disallowNewTimeProposal);
		OnlineMeetingConfLink omcl = OnlineMeetingConfLink.of(onlineMeetingConfLink);
		OnlineMeetingExternalLink oel = OnlineMeetingExternalLink.of(onlineMeetingExternalLink);
		
		
		// BusyStatus, DtStamp, EndTime, Sensitivity, StartTime and TimeZone must all be non-null,
		// while subject, location, uid and the rest may be null. For example, a null result for
		// dtStamp alone sends control to the else branch and no item is built.
		if (bs != null && ds != null && et != null && ss != null && st != null && tz != null)
		{
			// Argument order must match the private constructor; the fourth slot is bodyTruncated,
			// passed as null because this factory takes no such value.
			CalendarItemData cid = new CalendarItemData(
					adEvent, attendees, b, null, bs, categories, ds, et,
					exceptions, loc, ms, oe, on, recurrence, rmb, ss,
					st, s, tz, u,rrq,art,rt,dnp,omcl,oel);
			
			return cid;
		} else {
			// Prints the raw input strings of the six required values to standard error so the
			// failing one can be seen; the caller then gets null and must check for it.
			System.err.println(String.format("Required: BusyStatus[%s], DtStamp[%s], " +
					"EndTime[%s], Sensitivity[%s], StartTime[%s], Timezone[%s]",
					busyStatus, dtStamp, endTime, sensitivity, startTime, timeZone));
			return null;
		}
	}
	
	/**
	 * Reads each direct child of content once, in document order, and sets at most one field per
	 * child. Unknown tags are skipped, and a tag that appears twice leaves the later value in
	 * place. Required fields are not checked here, so unlike create the result may have a null
	 * start time or time zone.
	 */
	public static CalendarItemData parse(Element content)
	{
		CalendarItemData cid = new CalendarItemData();
		
		int len = content.getChildCount();

		for (int i = 0; i < len; i++) {
			Element child = (Element) content.getChild(i);
			String childName = child.getName();
			
			// The two matches tests run before any name check, so a child they accept is never
			// compared against the tag names below.
			if (CalendarOptions.matches(child)) {
				cid.airSyncBase = CalendarOptions.parse(child);
			}
			else if (Properties2.matches(child)) {
				cid.airSyncBaseNamespace = Properties2.parse(child);
			}
			else if (childName.equals("NativeBodyType")){
				cid.nativeBodyType = NativeBodyType.parse(child);
			}
			else if (childName.equals("AllDayEvent")){
				cid.allDayEvent = AllDayEvent.parse(child);
			}
			else if (childName.equals("Attendees")){
				cid.attendees = Attendees.parse(child);
			}
			else if (childName.equals("Body")){
				// The Body tag is parsed with Title.parse into the body field.
				cid.body = Title.parse(child);
			}
			else if (childName.equals("BodyTruncated")){
				cid.bodyTruncated = BodyTruncated.parse(child);
			}
			else if (childName.equals("BusyStatus")){
				cid.busyStatus = BusyStatus.parse(child);
			}
			else if (childName.equals("Categories")){
				cid.categories = Categories.parse(child);
			}
			else if (childName.equals("DTStamp")){
				cid.dtStamp = DtStamp.parse(child);
			}
			else if (childName.equals("EndTime")){
				cid.endTime = EndTime.parse(child);
			}
			else if (childName.equals("Exceptions")){
				cid.exceptions = Exceptions.parse(child);
			}
			else if (childName.equals("Location")){
				cid.location = Location.parse(child);
			}
			else if (childName.equals("MeetingStatus")){
				cid.meetingStatus = MeetingStatus.parse(child);
			}
			else if (childName.equals("Organizer_Email")){
				// Tag names here use underscores, such as Organizer_Email, while the field names
				// do not.
				cid.organizerEmail = OrganizerEmail.parse(child);
			}
			else if (childName.equals("Organizer_Name")){
				cid.organizerName = OrganizerName.parse(child);
			}
			else if (childName.equals("Recurrence")){
				cid.recurrence = Recurrence.parse(child);
			}
			else if (childName.equals("Reminder_MinsBefore")){
				cid.reminderMinsBefore = ReminderMinsBefore.parse(child);
			}
			else if (childName.equals("Sensitivity")){
				cid.sensitivity = Sensitivity.parse(child);
			}
			else if (childName.equals("StartTime")){
				cid.startTime = StartTime.parse(child);
			}
			else if (childName.equals("Subject")){
				cid.subject = Subject.parse(child);
			}
			else if (childName.equals("TimeZone")){
				cid.timeZone = TimeZone2.parse(child);
			}
			else if (childName.equals("UID")){
				cid.uid = Uid.parse(child);
			}
			else if (childName.equals("ResponseRequested")){
				cid.responseRequested = ResponseRequested.parse(child);
			}
			else if (childName.equals("AppointmentReplyTime")){
				cid.appointmentReplyTime = AppointmentReplyTime.parse(child);
			}
			else if (childName.equals("ResponseType")){
				cid.responseType = ResponseType.parse(child);
			}
			
			else if (childName.equals("DisallowNewTimeProposal")){
				// DisallowNewTimeProposal is parsed with AttachmentFiles.parse, the same type
				// create uses for this field.
				cid.disallowNewTimeProposal = AttachmentFiles.parse(child);
			}
			else if (childName.equals("OnlineMeetingConfLink")){
				cid.onlineMeetingConfLink = OnlineMeetingConfLink.parse(child);
			}
			else if (childName.equals("OnlineMeetingExternalLink")){
				cid.onlineMeetingExternalLink = OnlineMeetingExternalLink.parse(child);
			}

		}
		
		// Always returns a non-null object; when content has no children, every field is null.
		return cid;
		
	}

}
