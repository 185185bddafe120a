package com.dorrezo.hermes.start;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Android's part of running the app under Robolectric (which itself serves the manifest's providers):
 * the account authenticators of the manifest, activities started through intents (a back stack with results), services started through intents (created
 * once, then given each start command), and the main looper with its clock. It can print what the
 * screen shows.
 */
public final class AndroidHost {

    public final Application app;
    private final PrintStream out;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    /** For an activity started for a result: its starter and the request code. */
    private final Map<Activity, Object[]> starters = new HashMap<Activity, Object[]>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
    private final Map<String, Integer> lastStartIds = new HashMap<String, Integer>();
    private final List<Intent> serviceStarts = new ArrayList<Intent>();
    private static final int CREATED = 1, RESUMED = 2, STOPPED = 3;
    private final Map<Activity, Integer> states = new HashMap<Activity, Integer>();
    private int startId;
    private int toastsShown;

    /** @param out where show() and notes go; null for none */
    public AndroidHost(PrintStream out) {
        this.app = RuntimeEnvironment.getApplication();
        this.out = out;
        installAuthenticators();
    }

    /** The account types of the authenticators the manifest declares, for the AccountManager. */
    private void installAuthenticators() {
        try {
            ServiceInfo[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_SERVICES | PackageManager.GET_META_DATA).services;
            for (ServiceInfo s : declared == null ? new ServiceInfo[0] : declared) {
                if (s.metaData == null || s.metaData.getInt("android.accounts.AccountAuthenticator") == 0) {
                    continue;
                }
                XmlResourceParser xml = app.getResources().getXml(s.metaData.getInt("android.accounts.AccountAuthenticator"));
                while (xml.next() != XmlResourceParser.END_DOCUMENT) {
                    if (xml.getEventType() == XmlResourceParser.START_TAG
                            && "account-authenticator".equals(xml.getName())) {
                        shadowOf(AccountManager.get(app)).addAuthenticator(
                                xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the MAIN/LAUNCHER activity of the manifest, as the home screen does. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo ri = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app.getPackageName(), ri.activityInfo.name);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        create(main, null, -1);
        settle();
        return top();
    }

    /** Starts an activity from outside the app (a notification, another app). */
    public Activity start(Intent intent) {
        create(intent, null, -1);
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> c = services.get(cls.getName());
        return c == null ? null : (T) c.get();
    }

    /** Every service start the app made, in order. */
    public List<Intent> serviceStarts() {
        return serviceStarts;
    }

    /** Runs the main looper and delivers what the app started until nothing more happens. */
    public void settle() {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!deliver()) {
                return;
            }
        }
    }

    /** Lets the app work (its threads, the main looper and clock) until the condition holds. */
    public boolean waitUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            settle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Clicks a view of the top screen (or its dialog) found by its id name. */
    public void click(String idName) {
        View v = find(idName);
        if (v == null) {
            throw new IllegalStateException("no visible view " + idName + " on " + describe(top()));
        }
        v.performClick();
        settle();
    }

    /** Types into a field of the top screen, as a user replacing its text. */
    public void type(String idName, String text) {
        View v = find(idName);
        v.requestFocus();
        ((TextView) v).setText(text);
        settle();
    }

    /** Presses one of the buttons (DialogInterface.BUTTON_*) of the dialog on top. */
    public void dialogButton(int which) {
        Dialog d = shownDialog();
        ((android.app.AlertDialog) d).getButton(which).performClick();
        settle();
    }

    /** The back key, pressed and released on the top screen. */
    public void back() {
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** The dialog on top, if one is showing. */
    public Dialog shownDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    public View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        Dialog d = shownDialog();
        if (d != null && d.findViewById(id) != null) {
            return d.findViewById(id);
        }
        return top().findViewById(id);
    }

    // ---- starts ----

    private boolean deliver() {
        boolean worked = false;
        ShadowApplication shadowApp = shadowOf(app);
        ShadowActivity.IntentForResult started;
        while ((started = shadowApp.getNextStartedActivityForResult()) != null) {
            shadowApp.getNextStartedActivity();
            create(started.intent, started.requestCode >= 0 ? top() : null, started.requestCode);
            worked = true;
        }
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            startService(intent);
            worked = true;
        }
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            ServiceController<? extends Service> c = services.remove(serviceClass(intent));
            if (c != null) {
                c.destroy();
            }
            worked = true;
        }
        for (String name : new ArrayList<String>(services.keySet())) {
            ServiceController<? extends Service> c = services.get(name);
            // as Android, a stop with a start id other than the service's latest start is ignored
            int stopId = Math.max(shadowOf(c.get()).getStopSelfId(), shadowOf(c.get()).getStopSelfResultId());
            if (shadowOf(c.get()).isStoppedBySelf() && (stopId == 0 || stopId == lastStartIds.get(name))) {
                services.remove(name).destroy();
                worked = true;
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                finish(c);
                worked = true;
            }
        }
        return worked;
    }

    private void finish(ActivityController<? extends Activity> c) {
        boolean wasTop = c == stack.get(stack.size() - 1);
        Activity a = c.get();
        stack.remove(c);
        Integer state = states.remove(a);
        if (state != null && state == RESUMED) {
            c.pause().stop();
        }
        c.destroy();
        Object[] starter = starters.remove(a);
        if (starter != null && controllerOf((Activity) starter[0]) != null) {
            ShadowActivity sa = shadowOf(a);
            shadowOf((Activity) starter[0]).receiveResult(a.getIntent(), sa.getResultCode(), sa.getResultIntent());
        }
        if (wasTop && !stack.isEmpty()) {
            ActivityController<? extends Activity> next = stack.get(stack.size() - 1);
            if (!next.get().isFinishing() && Integer.valueOf(STOPPED).equals(states.get(next.get()))) {
                next.restart().resume();
                states.put(next.get(), RESUMED);
            }
        }
    }

    private ActivityController<? extends Activity> controllerOf(Activity a) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() == a) {
                return c;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private void create(Intent intent, Activity starter, int requestCode) {
        ActivityInfo info = resolveActivity(intent);
        if (info == null) {
            say("(no activity for " + intent + ")");
            return;
        }
        intent.setClassName(app.getPackageName(), info.name);
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass().getName().equals(info.name)) {
                    for (int j = stack.size() - 1; j > i; j--) {
                        stack.get(j).get().finish();
                        finish(stack.get(j));
                    }
                    break;
                }
            }
        }
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        Activity current = top();
        if (singleTop && current != null && current.getClass().getName().equals(info.name)
                && !current.isFinishing()) {
            ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
            if (Integer.valueOf(RESUMED).equals(states.get(current))) {
                c.pause();
            }
            c.newIntent(intent);
            c.resume();
            states.put(current, RESUMED);
            return;
        }
        if (current != null && Integer.valueOf(RESUMED).equals(states.get(current))) {
            stack.get(stack.size() - 1).pause().stop();
            states.put(current, STOPPED);
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            stack.add(c);
            if (starter != null) {
                starters.put(c.get(), new Object[] { starter, requestCode });
            }
            // as Android: an activity that finishes in onCreate is not started or resumed
            c.create();
            states.put(c.get(), CREATED);
            if (!c.get().isFinishing()) {
                c.start().postCreate(null).resume().visible();
                states.put(c.get(), RESUMED);
            }
        } catch (ClassNotFoundException e) {
            say("(activity " + info.name + " is not in the build)");
        }
    }

    private ActivityInfo resolveActivity(Intent intent) {
        if (intent.getComponent() != null) {
            try {
                return app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        ResolveInfo ri = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return ri == null || !app.getPackageName().equals(ri.activityInfo.packageName) ? null : ri.activityInfo;
    }

    private String serviceClass(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
        return ri == null ? null : ri.serviceInfo.name;
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        serviceStarts.add(intent);
        String name = serviceClass(intent);
        if (name == null) {
            say("(no service for " + intent + ")");
            return;
        }
        try {
            ServiceController<? extends Service> c = services.get(name);
            if (c == null) {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, c);
            }
            lastStartIds.put(name, ++startId);
            c.withIntent(intent).startCommand(0, startId);
        } catch (ClassNotFoundException e) {
            say("(service " + name + " is not in the build)");
        }
    }

    // ---- what the screen shows ----

    /** Prints the top screen: its title, visible texts and controls, a dialog on it and new toasts. */
    public void show() {
        say(describe(top()));
    }

    public String describe(Activity a) {
        StringBuilder sb = new StringBuilder();
        if (a == null) {
            return "(no screen)";
        }
        sb.append("== ").append(a.getTitle()).append("  [").append(a.getClass().getSimpleName()).append("]\n");
        dump(a.getWindow().getDecorView(), sb, "  ");
        Dialog d = shownDialog();
        if (d != null) {
            sb.append("  -- dialog --\n");
            dump(d.getWindow().getDecorView(), sb, "    ");
        }
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            sb.append("  (toast) ").append(ShadowToast.getTextOfLatestToast()).append("\n");
        }
        return sb.toString();
    }

    private void dump(View v, StringBuilder sb, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? "#" + app.getResources().getResourceEntryName(v.getId()) + " " : "";
        if (v instanceof CompoundButton) {
            CompoundButton b = (CompoundButton) v;
            sb.append(indent).append(b.isChecked() ? "[x] " : "[ ] ").append(b.getText())
                    .append(b.isEnabled() ? "" : " (locked)").append("  ").append(id).append("\n");
        } else if (v instanceof EditText) {
            EditText e = (EditText) v;
            boolean secret = (e.getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD;
            String text = e.getText().toString();
            sb.append(indent).append("[").append(secret && text.length() > 0 ? "******" : text).append("]")
                    .append(e.getHint() != null && text.length() == 0 ? " (" + e.getHint() + ")" : "")
                    .append(e.isEnabled() ? "" : " (locked)").append("  ").append(id).append("\n");
        } else if (v instanceof Button) {
            sb.append(indent).append("<").append(((Button) v).getText()).append(">  ").append(id).append("\n");
        } else if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                sb.append(indent).append(t.toString().trim().replace("\n", "\n" + indent)).append("\n");
            }
        } else if (v instanceof ImageView && v.isClickable()) {
            sb.append(indent).append("<image> ").append(id).append("\n");
        } else if (v instanceof Spinner) {
            Object item = ((Spinner) v).getSelectedItem();
            sb.append(indent).append("{").append(item).append(" v}  ").append(id).append("\n");
            return;
        }
        if (v instanceof AdapterView && ((AdapterView<?>) v).getChildCount() == 0 && ((AdapterView<?>) v).getAdapter() != null) {
            sb.append(indent).append("(list of ").append(((AdapterView<?>) v).getAdapter().getCount()).append(")\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), sb, indent);
            }
        }
    }

    public void say(String line) {
        if (out != null) {
            out.println(line);
        }
    }
}
