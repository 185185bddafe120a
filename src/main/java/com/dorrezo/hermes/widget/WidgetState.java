/*
 * Holds the static state shared by the provider, the change receiver and the service thread;
 * callers read and write it inside synchronized(lock), and the methods here take no lock of their
 * own.
 */
package com.dorrezo.hermes.widget;

import android.os.PowerManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class WidgetState {
    static Object lock = new Object();

    static boolean updateRequested = false;
    static boolean processing = false;
    static int currentType = MoxierAppWidgetService.defaultType;
    
    /**
     * Set by performUpdate and released only in reset.
     */
    static PowerManager.WakeLock wakeLock;
    static long lastUpdateMillis = -1;

    private static HashSet<Integer> pendingWidgetIds = new HashSet<Integer>();
    private static HashSet<Long> pendingFolderIds = new HashSet<Long>();

    /**
     * A null array clears the set instead of adding to it, and the service reads an empty set as
     * "update all widgets".
     */
    static void addWidgetIds(int[] ids) {
        if (ids != null) {
            for (int id : ids) {
                pendingWidgetIds.add(id);
            }
        } else {
            pendingWidgetIds.clear();
        }
    }

    static void setCurrentType(int mode)
    {
    	currentType = mode;
    }
    
    static int getCurrentType()
    {
    	return currentType;
    }
    static void addFolderIds(long[] ids) {
        if (ids != null) {
            for (long id : ids) {
                pendingFolderIds.add(id);
            }
        } else {
            pendingFolderIds.clear();
        }
    }

    /**
     * Copies and then clears, so each request's ids are consumed once.
     */
    static int[] takeWidgetIds() {
        int[] ids = new int[pendingWidgetIds.size()];
        Iterator<Integer> iter = pendingWidgetIds.iterator();
        for (int i = 0; i < ids.length; i++) {
            ids[i] = iter.next();
        }
        pendingWidgetIds.clear();
        return ids;
    }

    static Set<?> takeFolderIds() {
        Set<Long> ids = new HashSet<Long>();

        for (long id : pendingFolderIds) {
            ids.add(id);
        }

        pendingFolderIds.clear();
        return ids;
    }

    /**
     * Clearing processing lets the next onStart spawn a worker; currentType and lastUpdateMillis
     * keep their values.
     */
    static void reset() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        wakeLock = null;

        updateRequested = false;
        processing = false;
        pendingWidgetIds.clear();
        pendingFolderIds.clear();
    }
}
