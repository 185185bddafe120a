package com.dorrezo.hermes.engine.sync.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.dorrezo.hermes.engine.protocol.ParserFactory;
import com.dorrezo.hermes.engine.protocol.WbxmlFactory;
import com.dorrezo.hermes.engine.protocol.XmlFactory;
import com.dorrezo.hermes.engine.protocol.eas.email.ReadState;
import com.dorrezo.hermes.engine.protocol.element.base.Policy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.kxml2.kdom.Document;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Sync responses with Add, Change and Delete commands for mail, calendar, contacts and tasks are
 * read into the item data classes. As in the app, the collection requested last decides how
 * ApplicationData is read.
 */
public class SyncResponseItemsTest {

	private static final String HEAD = "<Sync xmlns=\"AirSync:\" xmlns:email=\"Email:\" xmlns:asb=\"AirSyncBase:\""
			+ " xmlns:cal=\"Calendar:\" xmlns:c=\"Contacts:\" xmlns:t=\"Tasks:\"><Collections><Collection>"
			+ "<SyncKey>2</SyncKey><CollectionId>5</CollectionId><Status>1</Status><Commands>";
	private static final String TAIL = "<Delete><ServerId>5:9</ServerId></Delete></Commands></Collection></Collections></Sync>";

	@Test
	public void addChangeDeleteOfEachItemTypeAreRead() throws Exception {
		Commands mail = commands(SyncClass.EMAIL, "<Add><ServerId>5:1</ServerId><ApplicationData>"
				+ "<email:To>bob@example.com</email:To><email:From>amy@example.com</email:From>"
				+ "<email:Subject>Hello</email:Subject><email:Read>0</email:Read>"
				+ "<asb:Body><asb:Type>2</asb:Type><asb:EstimatedDataSize>11</asb:EstimatedDataSize>"
				+ "<asb:Data>&lt;b&gt;Hi&lt;/b&gt;</asb:Data></asb:Body></ApplicationData></Add>"
				+ "<Change><ServerId>5:2</ServerId><ApplicationData><email:Read>1</email:Read></ApplicationData></Change>");
		EmailItemData added = mail.adds[0].applicationData.emailProperties;
		assertEquals("5:1", mail.adds[0].serverId.getValue());
		assertEquals("bob@example.com", added.toMessage.getValue());
		assertEquals("Hello", added.subject.getValue());
		assertSame(ReadState.UNREAD, added.read);
		assertSame(Policy.HTML, added.properties.bodyType);
		assertEquals("<b>Hi</b>", added.properties.body.getValue());
		assertSame(ReadState.READ, mail.changes[0].applicationData.emailProperties.read);
		assertEquals("5:9", mail.deletes[0].serverId.getValue());

		Commands calendar = commands(SyncClass.CALENDAR, "<Add><ServerId>5:3</ServerId><ApplicationData>"
				+ "<cal:TimeZone>AAAA</cal:TimeZone><cal:StartTime>20240501T090000Z</cal:StartTime>"
				+ "<cal:Subject>Review</cal:Subject><cal:Organizer_Email>amy@example.com</cal:Organizer_Email>"
				+ "<cal:Attendees><cal:Attendee><cal:Attendee_Email>bob@example.com</cal:Attendee_Email>"
				+ "<cal:Attendee_Name>Bob</cal:Attendee_Name></cal:Attendee></cal:Attendees>"
				+ "<cal:Recurrence><cal:Recurrence_Type>1</cal:Recurrence_Type><cal:Recurrence_Interval>2</cal:Recurrence_Interval></cal:Recurrence>"
				+ "</ApplicationData></Add>");
		CalendarItemData event = calendar.adds[0].applicationData.calendarProperties;
		assertEquals("Review", event.subject.getValue());
		assertEquals("amy@example.com", event.organizerEmail.getValue());
		assertEquals("Bob", event.attendees.items[0].name.getValue());
		assertEquals("2", event.recurrence.interval.getValue());

		Commands contacts = commands(SyncClass.CONTACTS, "<Change><ServerId>5:4</ServerId><ApplicationData>"
				+ "<c:FirstName>Jo</c:FirstName><c:LastName>Doe</c:LastName><c:Email1Address>jo@example.com</c:Email1Address>"
				+ "<c:Categories><c:Category>Work</c:Category></c:Categories></ApplicationData></Change>");
		ContactRecord contact = contacts.changes[0].applicationData.contactsProperties;
		assertEquals("Jo", contact.firstName.getValue());
		assertEquals("jo@example.com", contact.email1Address.getValue());
		assertEquals("Work", contact.categories.items[0].getValue());

		Commands tasks = commands(SyncClass.TASKS, "<Add><ServerId>5:5</ServerId><ApplicationData>"
				+ "<t:Subject>File taxes</t:Subject><t:Complete>0</t:Complete><t:UTCDueDate>2024-06-01T00:00:00.000Z</t:UTCDueDate>"
				+ "</ApplicationData></Add>");
		SyncItemData task = tasks.adds[0].applicationData.tasksProperties;
		assertEquals("File taxes", task.subject.getValue());
		assertEquals("2024-06-01T00:00:00.000Z", task.utcDueDate.getValue());
		assertEquals("5:9", tasks.deletes[0].serverId.getValue());
	}

	/** Requests a collection of the class (as the app does before reading), then reads the reply. */
	private static Commands commands(SyncClass syncClass, String commands) throws Exception {
		CollectionElement.create(syncClass, FolderId.of("1"), null, CollectionId.of("5"), null, null, null, null, null, null);
		CollectionElement collection = Sync.parse(wbxml(HEAD + commands + TAIL)).collections.collections[0];
		assertSame(StatusElement.SUCCESS, collection.status);
		assertEquals("2", collection.syncKey.getValue());
		return collection.commands;
	}

	private static org.kxml2.kdom.Element wbxml(String xml) throws Exception {
		XmlPullParser xmlParser = XmlFactory.newPullParser(true);
		xmlParser.setInput(new ByteArrayInputStream(xml.getBytes("UTF-8")), null);
		Document document = new Document();
		document.parse(xmlParser);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XmlSerializer serializer = WbxmlFactory.newSerializer();
		serializer.setOutput(out, null);
		document.write(serializer);

		XmlPullParser parser = ParserFactory.newParser(false);
		parser.setInput(new ByteArrayInputStream(out.toByteArray()), null);
		Document parsed = new Document();
		parsed.parse(parser);
		return parsed.getRootElement();
	}
}
