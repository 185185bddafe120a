/*
 * Holds one unbounded queue that event jobs and busy-bit jobs both go into. A LoaderThread started
 * by startLoader takes jobs from it, and jobs reach the resolver and handler through this object's
 * fields. startLoader must run before setStartTime, and stopLoader asks the current thread to
 * quit.
 */
package com.dorrezo.hermes.ui.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.dorrezo.hermes.providers.helper.FolderColorCache;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

// Queues event and busy-bit load requests for a background loader thread.
public class EventLoader {
    /**
     * The Handler binds to the looper of the thread that builds this loader; BusyBitsLoadTask
     * posts its callbacks through it.
     */
    Handler handler = new Handler();
    /**
     * Only event jobs draw a number from this counter; the first one gets 1.
     */
    AtomicInteger sequence = new AtomicInteger();
    private LinkedBlockingQueue queue;
    Context context;
    ContentResolver resolver;

    private long startTime;
    private LoaderThread loader;

    public EventLoader(Context context, long startTime) {
        this.context = context;
        queue = new LinkedBlockingQueue();
        resolver = context.getContentResolver();
        this.startTime = startTime;
    }

    /**
     * The loader thread must already exist, so startLoader has to be called first.
     */
    public void setStartTime(long start) {
        startTime = start;
        loader.setStartTime(start);
    }

    void enqueueEvents(int startDay,
                       ArrayList days,
                       long requestId,
                       FolderColorCache colorChecker,
                       Runnable onSuccess,
                       Runnable onFailure) {
        int request = sequence.incrementAndGet();
        LoadJob job = new LoadJob(request, requestId, startDay, days, colorChecker, onSuccess, onFailure);
        try {
            // The queue has no capacity limit, so put does not wait for space; the catch only logs
            // an interrupt and the job is dropped.
            queue.put(job);
        } catch (InterruptedException e) {
            Log.e("Cal", "loadEventsInBackground() interrupted!");
        }
    }

    void enqueueBusyBits(int startDay, int numDays, int busyBits[], int allDayCounts[],
                         Runnable onSuccess){
        BusyBitsLoadTask job = new BusyBitsLoadTask(startDay, numDays, busyBits, allDayCounts, onSuccess);

        try {
            queue.put(job);
        } catch (InterruptedException e) {
            Log.e("Cal", "loadBusyBitsInBackground() interrupted!");
        }
    }

    public void startLoader(){
        // Each call builds a new thread over the same queue, with the current start time.
        loader = new LoaderThread(queue, this, startTime);
        loader.start();
    }

    public void stopLoader(){
        // Calling stop before any start does nothing.
        if (loader != null){
            loader.quit();
        }
    }

}
