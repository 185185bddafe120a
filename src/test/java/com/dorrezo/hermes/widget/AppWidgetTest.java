package com.dorrezo.hermes.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.start.AndroidHost;
import com.dorrezo.hermes.stubs.eas.EasServer;
import com.dorrezo.hermes.ui.common.UiFixture;
import com.dorrezo.hermes.util.EasCalendars;
import com.dorrezo.hermes.util.Messages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Date;

/**
 * The home-screen widget as the launcher drives it: placed (APPWIDGET_UPDATE through the provider,
 * which starts the service that renders), then its switch buttons tapped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppWidgetTest.WidgetHost.class)
public class AppWidgetTest {

    /** Host stand-in: Android updates every widget of a provider; Robolectric's manager drops it. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private AndroidHost host;
    private EasServer server;

    /** Ends the app's work as the end of its process would. */
    @After
    public void tearDown() throws Exception {
        UiFixture.stop(server);
        synchronized (WidgetState.lock) {
            WidgetState.reset();
            WidgetState.setCurrentType(MoxierAppWidgetService.defaultType);
        }
    }

    private String text(View widget, String id) {
        return ((TextView) widget.findViewById(host.app.getResources().getIdentifier(id, "id", host.app.getPackageName())))
                .getText().toString();
    }

    /** The rows the widget shows (unread ones starred) and its count, once the service rendered them. */
    private String shown(View widget, String expected) {
        host.waitUntil(() -> expected.equals(shown(widget)), 60000);
        return shown(widget);
    }

    private String shown(View widget) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 3; i++) {
            sb.append(text(widget, "sender" + i)).append(": ").append(text(widget, "subject" + i)).append(widget.findViewById(
                    host.app.getResources().getIdentifier("unread" + i, "id", host.app.getPackageName())).getVisibility()
                    == View.VISIBLE ? " *" : "").append('\n');
        }
        return sb.append(widget.findViewById(R.id.unread_container).getVisibility() == View.VISIBLE
                ? text(widget, "unread_count") : "-").toString();
    }

    /** Taps a view of the widget as the launcher passes the tap on. */
    private void tap(View widget, int id) {
        widget.findViewById(id).performClick();
        host.settle();
    }

    @Test
    public void rendersTheMailListSwitchesToTheCalendarAndBack() {
        host = new AndroidHost(null);
        server = UiFixture.startServer();
        String[] from = { "Ann", "Bob", "Carl", "Dora" };
        for (int i = 0; i < from.length; i++) {
            String id = server.addMessage(UiFixture.ALICE, "Inbox", "From: " + from[i] + " <" + from[i] + "@example.com>\r\nTo: "
                    + UiFixture.ALICE + "\r\nSubject: Note " + i + "\r\nDate: Mon, 13 Nov 2023 10:0" + i + ":00 +0000\r\n\r\nText\r\n");
            if (i == 2) {
                server.changeItem(UiFixture.ALICE, id, "Email:Read", "1");
            }
        }
        long start = (System.currentTimeMillis() / 60000 + 120) * 60000;
        server.addEvent(UiFixture.ALICE, "Review", new Date(start), new Date(start + 3600000L), "Room 1");
        UiFixture.setUpAccount(host, server);
        UiFixture.await(host, "the mail and the event synced", () -> UiFixture.rowId(host, Messages.messagesUri, "subject='Note 0'") != -1
                && UiFixture.rowId(host, Messages.messagesUri, "subject='Note 3'") != -1
                && UiFixture.rowId(host, EasCalendars.calendarsUri, "title='Review'") != -1);

        // placed on the home screen: the three newest messages and the unread count
        int id = shadowOf(AppWidgetManager.getInstance(host.app)).createWidget(MoxierAppWidgetProvider.class,
                R.layout.app_widget);
        host.settle();
        View widget = shadowOf(AppWidgetManager.getInstance(host.app)).getViewFor(id);
        String mail = "Dora: Note 3 *\nCarl: Note 2\nBob: Note 1 *\n3";
        assertEquals(mail, shown(widget, mail));

        // the left button shows the calendar's coming events
        tap(widget, R.id.btn_left);
        host.waitUntil(() -> text(widget, "sender1").equals("Review"), 60000);
        assertEquals("Review", text(widget, "sender1"));
        assertTrue(text(widget, "subject1"), text(widget, "subject1").endsWith(" / Room 1"));
        assertEquals("", text(widget, "sender2"));

        // and its right button the mail again
        tap(widget, R.id.btn_right);
        assertEquals(mail, shown(widget, mail));
    }
}
