package com.dorrezo.hermes.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.stubs.eas.EasServer;
import com.dorrezo.hermes.ui.common.UiFixture;
import com.dorrezo.hermes.util.EasCalendarCommands;
import com.dorrezo.hermes.util.EasCalendars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Meetings: accept and decline an invitation; a new meeting invites its attendees. */
@RunWith(RobolectricTestRunner.class)
public class MeetingTest extends AbstractCalendarTest {

    @Test
    public void invitationIsAcceptedOrDeclinedAndANewMeetingSendsInvitations() {
        long start = CalendarFixture.at(2, 11);
        invitation("Budget", start);
        invitation("Offsite", start + CalendarFixture.DAY);
        f.setUp();
        long budget = f.await("Budget");
        long offsite = f.await("Offsite");

        // accept, sending the response now: the reply goes to Bob and the event stays
        EventInfoActivity info = open(f, budget, start);
        assertEquals(View.VISIBLE, info.findViewById(R.id.meeting_button_group_layout).getVisibility());
        info.findViewById(R.id.accpet).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        f.host.settle();
        Intent reply = lastStart(f, "com.dorrezo.hermes.intent.action.SEND_REQUEST_MEETING_MAIL");
        assertEquals(CalendarFixture.BOB, reply.getStringExtra(Intent.EXTRA_EMAIL));
        assertTrue(reply.getBooleanExtra("MeetingResponseAccept", false));
        assertTrue(reply.getStringExtra("InlineMetaData").contains("PARTSTAT=ACCEPTED"));
        assertTrue(info.isFinishing());
        assertFalse(deleteQueued(f, budget));
        inBobsInbox("Accepted:Budget");
        assertTrue(f.serverItem("Budget") != null);

        // decline: the reply goes and the event is deleted, on the server too
        info = open(f, offsite, start + CalendarFixture.DAY);
        info.findViewById(R.id.cancel).performClick();
        f.host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        f.host.settle();
        reply = lastStart(f, "com.dorrezo.hermes.intent.action.SEND_REQUEST_MEETING_MAIL");
        assertFalse(reply.getBooleanExtra("MeetingResponseAccept", true));
        assertTrue(reply.getStringExtra("InlineMetaData").contains("PARTSTAT=DECLINED"));
        inBobsInbox("Decline:Offsite");
        f.sync();
        UiFixture.await(f.host, "Offsite removed on the server", () -> f.serverItem("Offsite") == null);

        // a new meeting with an attendee: the invitation goes to the attendee
        final EditEvent edit = (EditEvent) f.host.start(new Intent(Intent.ACTION_EDIT).setClass(f.host.app, EditEvent.class)
                .putExtra("beginTime", CalendarFixture.at(3, 15)).putExtra("FolderRowId", f.calendar));
        UiFixture.await(f.host, "calendars", () -> edit.calendarsLoaded);
        f.host.type("title", "Kick-off");
        f.host.type("composer_to", "Bob Jones <" + CalendarFixture.BOB + ">");
        f.host.click("save");
        Intent invite = lastStart(f, "com.dorrezo.hermes.intent.action.SEND_REQUEST_MEETING_MAIL");
        assertTrue(invite.getStringExtra(Intent.EXTRA_EMAIL).contains(CalendarFixture.BOB));
        assertTrue(invite.getStringExtra("MimeType").endsWith("METHOD=REQUEST"));
        inBobsInbox("Kick-off");
    }

    @Test
    public void anAttendeePickedWithoutANameIsAdded() {
        f.setUp();
        final EditEvent edit = (EditEvent) f.host.start(new Intent(Intent.ACTION_EDIT).setClass(f.host.app, EditEvent.class)
                .putExtra("beginTime", CalendarFixture.at(3, 15)).putExtra("FolderRowId", f.calendar));
        UiFixture.await(f.host, "calendars", () -> edit.calendarsLoaded);
        // the directory (request 5) returns the bare address of an entry without a display name
        edit.onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra("keySelectItem", CalendarFixture.BOB));
        assertEquals(CalendarFixture.BOB + ", ", ((TextView) edit.findViewById(R.id.composer_to)).getText().toString());
    }

    /** Bob's meeting in Alice's calendar, as the server puts an invitation there. */
    private void invitation(String title, long start) {
        f.server.addItem(CalendarFixture.ALICE, "Calendar", null, "Calendar:Subject", title,
                "Calendar:StartTime", CalendarFixture.utc(start), "Calendar:EndTime", CalendarFixture.utc(start + CalendarFixture.HOUR),
                "Calendar:DTStamp", CalendarFixture.utc(start), "Calendar:UID", title + "-uid",
                "Calendar:TimeZone", java.util.Base64.getEncoder().encodeToString(new byte[172]),
                "Calendar:Organizer_Name", "Bob Jones", "Calendar:Organizer_Email", CalendarFixture.BOB,
                "Calendar:MeetingStatus", "3", "Calendar:AllDayEvent", "0", "Calendar:BusyStatus", "1");
    }

    private void inBobsInbox(final String subject) {
        UiFixture.await(f.host, subject + " in Bob's inbox", () -> {
            for (EasServer.Item i : f.server.items(CalendarFixture.BOB, "Inbox")) {
                if (subject.equals(i.get("Subject"))) {
                    return true;
                }
            }
            return false;
        });
    }

    static EventInfoActivity open(CalendarFixture f, long id, long begin) {
        return (EventInfoActivity) f.host.start(new Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(EasCalendars.calendarsUri, id)).setClass(f.host.app, EventInfoActivity.class)
                .putExtra("beginTime", begin).putExtra("endTime", begin + CalendarFixture.HOUR)
                .putExtra("FolderRowId", f.calendar));
    }

    static Intent lastStart(CalendarFixture f, String action) {
        for (int i = f.host.serviceStarts().size() - 1; i >= 0; i--) {
            if (action.equals(f.host.serviceStarts().get(i).getAction())) {
                return f.host.serviceStarts().get(i);
            }
        }
        throw new AssertionError("no service start " + action);
    }

    /** A local delete is queued for the sync as command 401. */
    static boolean deleteQueued(CalendarFixture f, long id) {
        Cursor c = f.cr.query(EasCalendarCommands.commandsUri, new String[] { "command" }, "item_rowid=? AND command=401",
                new String[] { String.valueOf(id) }, null);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }
}
