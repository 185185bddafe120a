package com.dorrezo.hermes.viewer.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.dorrezo.hermes.Address;
import com.dorrezo.hermes.engine.MimeHeaderDecoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Where message parts are stored, and the text helpers of the message viewer.
 */
public class AttachmentFileLocator {

    /** Parts are saved to files only while the external storage is mounted. */
    public static boolean isCacheEnabled() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The local copy of an S/MIME message, named by its tag, in the app's cache directory. */
    public static File locate(Context context, String tag) {
        return new File(context.getCacheDir(), tag);
    }

    /** The whole stream as text in charset (UTF-8 when missing or unknown); null on a read error. */
    public static String readString(InputStream in, String charset) {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        if (!TextUtils.isEmpty(charset)) {
            try {
                return out.toString(charset);
            } catch (UnsupportedEncodingException e) {
                // fall back to UTF-8
            }
        }
        try {
            return out.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return out.toString();
        }
    }

    /** Plain text as HTML for the body view: markup escaped, line breaks kept. */
    public static String formatText(String text) {
        return TextUtils.htmlEncode(text).replace("\r\n", "\n").replace("\n", "<br>");
    }

    /** The addresses of a header value, with encoded words decoded first. */
    public static Address[] parseAddresses(String header) {
        if (header == null) {
            return new Address[0];
        }
        return Address.parse(MimeHeaderDecoder.decodeHeader(header));
    }
}
