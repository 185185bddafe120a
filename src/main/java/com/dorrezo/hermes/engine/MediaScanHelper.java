/*
 * Asks the Android media scanner to index one file and reports the result through a
 * ChangeListener. The constructor starts the work at once. connect() is asynchronous, so the scan
 * is requested in onMediaScannerConnected. onScanCompleted releases the connection before calling
 * the listener with the path, the content URI and the caller's token.
 */
package com.dorrezo.hermes.engine;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {
    
    private Context context;
    
    private File file;
    
    private MediaScannerConnection scanner;
    
    private ChangeListener listener = null;
    
    /**
     * Opaque value handed back unchanged in onChange, so callers can tell scans apart.
     */
    private Object token;
    
    private boolean released = false;
    
    public MediaScanHelper(Context context, String path, ChangeListener l, Object token) {
        super();
        this.context = context;
        this.listener = l;
        this.token = token;
        start(path);
    }
    
    public void start(File file) {
        this.file = file;
        scanner = new MediaScannerConnection(context, this);
        scanner.connect();
    }

    
    public void start(String path) {
        start(new File(path));
    }

    @Override
    public void onMediaScannerConnected() {
        scanner.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        this.release();
        if (listener != null) {
            listener.onChange(path, uri, token);
        }
    }

    /**
     * Disconnects only while still connected, then clears the context that start needs, so the
     * helper cannot be restarted after release.
     */
    public void release() {
        if (scanner!=null && scanner.isConnected()) {
            scanner.disconnect();
        }
        scanner = null;
        file = null;
        context = null;
        released = true;
    }
    
}
