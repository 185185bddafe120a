package com.dorrezo.hermes.start;

import android.content.DialogInterface;
import android.database.Cursor;

import com.dorrezo.hermes.stubs.eas.EasServer;
import com.dorrezo.hermes.stubs.eas.EasStore;
import com.dorrezo.hermes.util.Messages;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: the app launched as Android launches it (LauncherActivity through the manifest),
 * with the ActiveSync server replacement on 127.0.0.1 holding one user. The walk-through types
 * what a new user types in the setup wizard, the server's address where the user gives it, and
 * prints every screen on the way. Runs only with -Dstart=true:
 *
 *     mvn -B -q test -Dtest=StartApp -Dstart=true
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImplicitServiceIntents.class)
public class StartApp {

    @Test
    public void start() {
        Assume.assumeTrue("the start runs with -Dstart=true", Boolean.getBoolean("start"));
        EasServer server = EasServer.start();
        server.addUser("alice@example.com", "secret", "Alice Smith");
        server.addMessage("alice@example.com", "Inbox", EasStore.rfc822("Bob <bob@example.com>",
                "alice@example.com", "Welcome", "Hello Alice, welcome to Hermes."));
        AndroidHost host = new AndroidHost(System.out);
        try {
            host.say("ActiveSync server on " + server.host() + ", user alice@example.com / secret");
            host.launch();
            host.show();
            if (host.shownDialog() != null) {
                host.say("> accept the licence agreement");
                host.dialogButton(DialogInterface.BUTTON_POSITIVE);
            }
            host.show();
            host.say("> Next");
            host.click("NextButton");
            host.type("address_edittext", "alice@example.com");
            host.type("userID_editview", "alice@example.com");
            host.type("password_edittext", "secret");
            host.show();
            host.say("> Manual setup");
            host.click("manual");
            host.type("detail_server_edittext", server.host());
            if (((android.widget.CheckBox) host.find("use_ssl")).isChecked()) {
                host.click("use_ssl");
            }
            host.show();
            host.say("> Next: verify the account with the server");
            host.click("next");
            final String welcome = "com.dorrezo.hermes.ui.Welcome";
            host.waitUntil(() -> host.top() == null || !host.top().getClass().getName().equals(welcome)
                    || host.shownDialog() != null && !(host.shownDialog() instanceof android.app.ProgressDialog),
                    120000);
            host.show();
            host.say("> (the first sync)");
            host.waitUntil(() -> hasMail(host), 60000);
            host.show();
        } finally {
            server.stop();
        }
    }

    private static boolean hasMail(AndroidHost host) {
        Cursor c = host.app.getContentResolver().query(Messages.messagesUri, new String[] { "_id" }, null, null, null);
        try {
            return c != null && c.moveToFirst();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
