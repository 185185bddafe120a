/*
 * Callback that reports a change, identified by a string key and a content Uri, with an extra
 * value of any type.
 */
package com.dorrezo.hermes.engine;

import android.net.Uri;

public interface ChangeListener {
    void onChange(String key, Uri uri, Object extra);
}
