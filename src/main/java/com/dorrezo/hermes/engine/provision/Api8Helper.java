package com.dorrezo.hermes.engine.provision;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dorrezo.hermes.engine.MimeTypes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;

/**
 * API 8 part of opening a stored attachment: a plain copy of the file (decrypted when it was
 * stored encrypted) in the external cache directory, for the viewer application.
 */
final class Api8Helper {

  private static final String TAG = Api8Helper.class.getSimpleName();

  private Api8Helper() {
  }

  /**
   * @return the path of the plain copy, or null when it cannot be written.
   */
  static String query(final Context context, final int flags, final Uri uri,
      final String mimeType) {
    File dir = context.getExternalCacheDir();
    if (dir == null || uri == null) {
      return null;
    }
    String name = null;
    for (String segment : uri.getPathSegments()) {
      if (segment.indexOf('/') >= 0) {
        name = new File(segment).getName();
      }
    }
    if (name == null) {
      name = uri.getLastPathSegment();
    }
    File target = new File(dir, name);
    InputStream in = null;
    OutputStream out = null;
    try {
      in = context.getContentResolver().openInputStream(uri);
      if (in == null) {
        return null;
      }
      out = new FileOutputStream(target);
      // Files stored encrypted are decrypted as SecureStorage.decryptStream does (a plain copy
      // when no key is available).
      if (!MimeTypes.needsEncryption(mimeType)
          || !SecureStorage.cipherStream(in, out, Cipher.DECRYPT_MODE)) {
        SecureStorage.copyStream(in, out);
      }
      return target.getAbsolutePath();
    } catch (IOException e) {
      Log.w(TAG, e.toString());
      return null;
    } finally {
      try {
        if (in != null) {
          in.close();
        }
        if (out != null) {
          out.close();
        }
      } catch (IOException e) {
        // ignored
      }
    }
  }
}
