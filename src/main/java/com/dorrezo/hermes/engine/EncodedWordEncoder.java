/*
 * Turns a header string into MIME encoded words of the form "=?charset?B?...?=" or
 * "=?charset?Q?...?=", and leaves text that needs no encoding unchanged. classify counts
 * characters that need encoding and picks Base64 or quoted-printable when no encoding is given.
 * encodeChunk measures the encoded length and keeps splitting the text in half, without splitting
 * a surrogate pair, until each piece fits one word. It then appends the words in order, separated
 * by a space or a folded line break.
 */
package com.dorrezo.hermes.engine;

import com.dorrezo.hermes.engine.mime.codec.encoder.Base64Encoder;
import com.dorrezo.hermes.engine.mime.codec.encoder.QuotedPrintableEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.james.mime4j.util.CharsetUtil;

public class EncodedWordEncoder {
  /**
   * Result codes of classify: no encoding needed, a minority of characters need encoding, or at
   * least half do.
   */
  public static final int ENCODED_NONE = 1;
  public static final int ENCODED_TOKEN = 2;
  public static final int ENCODED_STRING = 3;

  private static final String BEGIN = "=?";

  private static final String END = "?=";

  private static final String QUESTION = "?";

  private static final String BASE64_ENCODING = "B";

  private static final String Q_ENCODING = "Q";

  private static boolean enabled = false;
  /**
   * When true, each word after the first starts on a continuation line ("\r\n "); when false,
   * words are joined by one space.
   */
  private static boolean folding = false;

  private EncodedWordEncoder() {
    super();
  }

  public static String encode(final String string, final String charset, final String encoding)
      throws UnsupportedEncodingException {
    // Q encoding here never sets replaceAll, which is passed unchanged to the quoted-printable
    // encoder.
    return encodeWord(string, charset, encoding, false);
  }

  private static String encodeWord(
      final String string,
      final String charset,
      final String encoding,
      final boolean replaceAll)
      throws UnsupportedEncodingException {
    String encoded = string;
    int considered = classify(encoded);
    // Text with no character needing encoding is returned as is, before the charset or encoding
    // argument is looked at.
    if (considered == ENCODED_NONE) {
      return encoded;
    }
    String javaCharset = CharsetUtil.toJavaCharset(charset);
    String transferEncoding;
    if (encoding == null) {
      // Worked case: "café" has 3 plain characters and 1 needing encoding, so it classifies as a
      // token and gets Q. A string that is half or more non-ASCII gets B.
      transferEncoding = (considered == ENCODED_STRING) ? BASE64_ENCODING : Q_ENCODING;
    } else {
      transferEncoding = encoding;
    }
    boolean isBase64;
    // Matching ignores case, but the prefix below keeps the letter as passed; any other value
    // throws before anything is encoded.
    if (transferEncoding.equalsIgnoreCase(BASE64_ENCODING)) {
      isBase64 = true;
    } else if (transferEncoding.equalsIgnoreCase(Q_ENCODING)) {
      isBase64 = false;
    } else {
      throw new UnsupportedEncodingException("Unknown transfer encoding: " + transferEncoding);
    }
    StringBuffer sb = new StringBuffer();
    // The delimiters "=?", "?", one encoding letter, "?" and "?=" take 7 characters, so 68 minus
    // the charset length keeps each word at 75 characters at most. With "UTF-8" this leaves 63
    // characters of encoded text.
    int maxEncodedChunkLength = 68 - charset.length();
    // The prefix names the charset as given, while the bytes are produced with its Java name.
    String prefix = BEGIN + charset + QUESTION + transferEncoding + QUESTION;
    // start is true so that the first word gets no leading separator.
    encodeChunk(
      encoded,
      isBase64,
      javaCharset,
      maxEncodedChunkLength,
      prefix,
      true,
      replaceAll,
      sb);
    encoded = sb.toString();

    return encoded;
  }

  static private void encodeChunk(
      final String string,
      final boolean isBase64,
      final String javaCharset,
      final int maxEncodedChunkLength,
      final String prefix,
      final boolean start,
      final boolean replaceAll,
      final StringBuffer sb) throws UnsupportedEncodingException {
    // The whole piece is encoded up front so its length can be measured before deciding to split.
    byte[] encoded = string.getBytes(javaCharset);
    boolean outOfRoom = false;
    if (isBase64) {
      if (Base64Encoder.encodedLength(encoded) > maxEncodedChunkLength) {
        outOfRoom = true;
      }
    } else {
      if (QuotedPrintableEncoder.encodedLength(encoded, replaceAll) > maxEncodedChunkLength) {
        outOfRoom = true;
      }
    }
    if (outOfRoom) {
      final int length = string.length();
      // A piece holding a single code point is never split, so it is written as one word even if
      // that word is longer than the limit.
      if (string.codePointCount(0, length) > 1) {
        // If the midpoint falls between a high and a low surrogate, it moves one to the right. For
        // example, a pair followed by "a" (length 3) gives half 1, which lands on the low
        // surrogate, so half becomes 2 and the pair stays in the first half.
        int half = length / 2;
        if (Character.isLowSurrogate(string.charAt(half))
            && Character.isHighSurrogate(string.charAt(half - 1))) {
          half++;
        }
        String sub = string.substring(0, half);
        // The left half keeps the caller's start flag, and the right half passes false so it is
        // preceded by a separator; recursing left then right keeps the words in text order.
        encodeChunk(
          sub,
          isBase64,
          javaCharset,
          maxEncodedChunkLength,
          prefix,
          start,
          replaceAll,
          sb);
        sub = string.substring(half, length);
        encodeChunk(
          sub,
          isBase64,
          javaCharset,
          maxEncodedChunkLength,
          prefix,
          false,
          replaceAll,
          sb);
        return;
      }
    }
    ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
    OutputStream os = null;
    if (isBase64) {
      os = new Base64Encoder(baos);
    } else {
      os = new QuotedPrintableEncoder(baos, replaceAll);
    }
    try {
      os.write(encoded);
      os.close();
    } catch (IOException e) {
    }
    byte[] bytes = baos.toByteArray();
    if (!start) {
      if (folding) {
        sb.append("\r\n ");
      } else {
        sb.append(" ");
      }
    }
    sb.append(prefix);
    // Encoder output is copied as one char per byte into the word.
    for (int i = 0; i < bytes.length; i++) {
      char c = (char)bytes[i];
      sb.append(c);
    }
    sb.append(END);
  }

  /**
   * Determine if the string should be encoded and whether B or Q encoding
   * fits it better. Three cases are considered: 1. If no character needs
   * encoding, return {@link #ENCODED_NONE}. 2. If fewer than half of the
   * characters need encoding, return {@link #ENCODED_TOKEN}. 3. Otherwise
   * return {@link #ENCODED_STRING}.
   *
   * @param content String to be examined, may not be NULL.
   * @return one of {@link #ENCODED_NONE}, {@link #ENCODED_TOKEN},
   *         {@link #ENCODED_STRING}
   */
  static int classify(final String content) {
    // Worked case: "ab" followed by two characters that need encoding gives a 2 to 2 tie, which is
    // not more printable than unprintable, so the result is ENCODED_STRING. An empty string has no
    // unprintable characters and gives ENCODED_NONE.
    int unprintable = 0;
    int printable = 0;
    final int len = content.length();
    for (int i = 0; i < len; i++) {
      if (needsEncoding(content.charAt(i))) {
        ++unprintable;
      } else {
        ++printable;
      }
    }
    int type = 0;
    if (unprintable == 0) {
      type = ENCODED_NONE;
    } else if (printable > unprintable) { // unprintable == 0 is handled above.
      type = ENCODED_TOKEN;
    } else {
      type = ENCODED_STRING;
    }
    return type;
  }

  /**
   * Encode if <code>ch</code> is 0x7f or above, or less than 0x20 but is not
   * one of tab, CR or LF.
   *
   * @param ch char to determine
   * @return true if ch needs to be encoded, otherwise false.
   */
  static final boolean needsEncoding(final int ch) {
    return (ch >= 127 || (ch < 32 && ch != 13 && ch != 10 && ch != 9));
  }

}
