package com.dorrezo.hermes;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free space on the external storage (attachments) and on the data partition (databases).
 */
public class StorageInfo {

    /** Bytes an app may still write to the external storage. */
    public static long getAvailableBytes() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }

    /** Free bytes of the external storage, reserved blocks included. */
    public static long getFreeSpace() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getFreeBytes();
    }

    /** Bytes an app may still write to the data partition. */
    public static long getAvailableSpace() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }
}
