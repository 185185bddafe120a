/*
 * Reusable holder for a row's id and its name as a character buffer with an initial capacity of
 * 64.
 */
package com.dorrezo.hermes.ui.common;

import android.database.CharArrayBuffer;

public final class RowBuffer {

    public long id;
    public CharArrayBuffer nameBuffer = new CharArrayBuffer(64);
}
