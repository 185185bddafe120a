/*
 * Holds a content URI made of only the localfile provider authority.
 */
package com.dorrezo.hermes.util;

import android.net.Uri;

public class LocalFiles {
  public static final Uri contentUri;
  static {
    contentUri=Uri.parse("content://com.dorrezo.hermes.providers.localfile");
  }
}
