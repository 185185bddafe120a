package com.dorrezo.hermes.engine;

import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorrezo.hermes.start.AndroidHost;
import com.dorrezo.hermes.stubs.eas.EasServer;
import com.dorrezo.hermes.util.FolderUris;

import java.util.Properties;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * What the engine tests share: an account made as the setup wizard makes it (EngineLauncher:
 * verify, then create) against the server replacement.
 */
public final class EngineSetup {

    static final String ALICE = "alice@example.com";

    private EngineSetup() {
    }

    static EasServer startServer() {
        freshProcess();
        mountStorage();
        EasServer server = EasServer.start();
        server.addUser(ALICE, "secret", "Alice Smith");
        server.addUser("bob@example.com", "pw", "Bob Jones");
        return server;
    }

    /**
     * The device's external storage is mounted and has free space (Robolectric has neither):
     * 1 GiB on data and external storage.
     */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
    }

    /**
     * Stops the server and ends the app's work as the end of its process would, before
     * Robolectric sets up the next test (an app thread still running then could bind the next
     * test's providers to this test's files).
     */
    static void stop(EasServer server) {
        server.stop();
        freshProcess();
    }

    /**
     * What a new process starts with. Robolectric keeps the app's classes loaded from one test to
     * the next, so the process-wide state an earlier test left (the account and password
     * singletons, a running ping, the device policy flags) is dropped here.
     */
    public static void freshProcess() {
        try {
            // the earlier test's work ends as with the process: its pings are aborted, its service
            // threads quit and its other threads interrupted; each is waited for, so none writes
            // into the state below (in rounds, as ending one thread may start another)
            boolean ended = true;
            for (int round = 0; ended && round < 20; round++) {
                ended = false;
                java.util.Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
                for (Thread t : threads.keySet()) {
                    if (t == Thread.currentThread() || !t.isAlive()) {
                        continue;
                    }
                    boolean appWork = false;
                    for (StackTraceElement frame : threads.get(t)) {
                        appWork |= frame.getClassName().startsWith("com.dorrezo.hermes.")
                                && !frame.getClassName().startsWith("com.dorrezo.hermes.stubs.");
                    }
                    if (t.getClass().getName().equals("com.dorrezo.hermes.engine.command.AsyncExecutor")) {
                        java.lang.reflect.Field command = t.getClass().getDeclaredField("command");
                        command.setAccessible(true);
                        ((com.dorrezo.hermes.engine.command.AbstractRequest) command.get(t)).abort();
                    } else if (t instanceof android.os.HandlerThread
                            && (SyncControllerService.LOG_TAG.equals(t.getName())
                                    || SyncEngineService.logTag.equals(t.getName()))) {
                        ((android.os.HandlerThread) t).quit();
                    } else if (appWork) {
                        t.interrupt();
                    } else {
                        continue;
                    }
                    t.join(10000);
                    ended = true;
                }
            }
            PingScheduler.requestStop();
            setStatic(PingScheduler.class, "currentPing", null);
            setStatic(PingScheduler.class, "pingCanceled", false);
            setStatic(PingScheduler.class, "pushEnabled", false);
            setStatic(PingScheduler.class, "failureCount", 0);
            setStatic(PingScheduler.class, "stopRequested", false);
            setStatic(PingScheduler.class, "pingThread", null);
            AccountProvider.clearInstance();
            setStatic(com.dorrezo.hermes.mdm.license.LicenseManager.class, "instance", null);
            setStatic(com.dorrezo.hermes.engine.provision.PasswordPreferences.class, "instance", null);
            setStatic(com.dorrezo.hermes.engine.provision.SecureStorage.class, "secretKey", null);
            setStatic(com.dorrezo.hermes.engine.provision.SecureStorage.class, "pwdPrefs", null);
            setStatic(com.dorrezo.hermes.engine.provision.ProvisionManager.class, "enabled", false);
            setStatic(com.dorrezo.hermes.engine.provision.ProvisionManager.class, "provisionRequired", false);
            setStatic(IntentReceiver.class, "storageLow", false);
            setStatic(SyncEngineService.class, "lastSyncTime", 0L);
            setStatic(com.dorrezo.hermes.engine.protocol.http.ActiveSyncConnection.class, "cachedDeviceId", null);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static java.lang.reflect.Field staticField(Class<?> cls, String name) throws NoSuchFieldException {
        java.lang.reflect.Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws ReflectiveOperationException {
        staticField(cls, name).set(null, value);
    }

    /** The wizard's account properties, the server's address typed as the server. */
    static Properties wizardProperties(EasServer server) {
        Properties p = new Properties();
        p.setProperty("email_address", ALICE);
        p.setProperty("user_id", ALICE);
        p.setProperty("password", "secret");
        p.setProperty("host", server.host());
        p.setProperty("domain", "");
        p.setProperty("user_device_type", "MoxierAndroid");
        return p;
    }

    /** Runs one EngineLauncher step and returns the message it posts (what, arg1). */
    static Message run(AndroidHost host, boolean create, Properties props) {
        final Message[] result = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                result[0] = Message.obtain(msg);
            }
        };
        EngineLauncher launcher = new EngineLauncher(host.app);
        if (create) {
            launcher.startWhenReady(props, handler);
        } else {
            launcher.startInBackground(props, handler);
        }
        if (!host.waitUntil(() -> result[0] != null, 120000)) {
            throw new IllegalStateException("EngineLauncher gave no answer");
        }
        return result[0];
    }

    /** Verifies and creates the account; fails when either step does not succeed. */
    static void createAccount(AndroidHost host, EasServer server) {
        Properties props = wizardProperties(server);
        Message verified = run(host, false, props);
        if (verified.what != 0) {
            throw new IllegalStateException("verify failed: " + verified.arg1);
        }
        Message created = run(host, true, props);
        if (created.what != 2) {
            throw new IllegalStateException("create failed: " + created.arg1);
        }
    }

    /** The folder_id of the folder with this name, or null. */
    static String folderId(AndroidHost host, String name) {
        Cursor c = host.app.getContentResolver().query(FolderUris.folders,
                new String[] { "folder_id" }, "display_name=?", new String[] { name }, null);
        try {
            return (c != null && c.moveToFirst()) ? c.getString(0) : null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
