package com.dorrezo.hermes.start;

import android.content.AsyncQueryHandler;

import org.robolectric.annotation.Implements;

/**
 * Host stand-in: Android's own AsyncQueryHandler (worker thread, answer on the handler's looper)
 * instead of Robolectric's, which answers on the calling thread. The mail list starts its
 * queries from a background thread.
 */
@Implements(AsyncQueryHandler.class)
public class RealAsyncQueryHandler {
}
