/*
 * Pairs a row id with a reusable character buffer, initially 64 characters.
 */
package com.dorrezo.hermes.ui.calendar;

import android.database.CharArrayBuffer;

public final class RowBuffer {

   public long rowId;

   public CharArrayBuffer buffer;

   public RowBuffer() {
      buffer = new CharArrayBuffer(64);
   }
}
