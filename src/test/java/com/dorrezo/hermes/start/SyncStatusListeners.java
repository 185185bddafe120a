package com.dorrezo.hermes.start;

import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Host stand-in: Robolectric has no system sync-status service, so ContentResolver's
 * addStatusChangeListener fails there. This keeps the listeners, as the platform does, and
 * leaves everything else to Robolectric's own ContentResolver shadow.
 */
@Implements(ContentResolver.class)
public class SyncStatusListeners extends ShadowContentResolver {

    static final List<SyncStatusObserver> listeners = new ArrayList<SyncStatusObserver>();

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        listeners.add(callback);
        return callback;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
        listeners.remove(handle);
    }
}
