package com.dorrezo.hermes.providers.helper;

/**
 * Utility class for Base64 encoding and decoding.
 */
public class Base64Codec {

    /**
     * Decodes the Base64 into a byte array containing the decoded data bytes.
     * 
     * @param input The Base64 input data
     * @param flags Flags passed to the decoder.
     * @return a byte array containing the decoded data bytes.
     * @throws IllegalArgumentException if the input is malformed
     */
    public static byte[] decode(String input, int flags) {
        // String.getBytes() uses the platform default charset; Base64 text is ASCII, which the
        // common default charsets map to one byte per character.
        return decode(input.getBytes(), flags);
    }

    /**
     * Decodes the Base64 into a byte array containing the decoded data bytes.
     * 
     * @param input The Base64 input data
     * @param flags Flags passed to the decoder.
     * @return a byte array containing the decoded data bytes.
     * @throws IllegalArgumentException if the input is malformed
     */
    public static byte[] decode(byte[] input, int flags) {
        return decode(input, 0, input.length, flags);
    }

    /**
     * Decodes the Base64 into a byte array containing the decoded data bytes.
     * 
     * @param input The Base64 input data
     * @param offset The offset within the input array to start reading from.
     * @param len The number of bytes to read from the input array.
     * @param flags Flags passed to the decoder.
     * @return a byte array containing the decoded data bytes.
     * @throws IllegalArgumentException if the input is malformed
     */
    public static byte[] decode(byte[] input, int offset, int len, int flags) {
        // Allocate space for the most data the input could represent.
        // (It could contain less if it contains whitespace, etc.)
        Base64Decoder decoder = new Base64Decoder(flags, new byte[len * 3 / 4]);

        // Passing true marks this as the final chunk, so a partial trailing group is checked too;
        // a false result means the input is malformed.
        if (!decoder.process(input, offset, len, true)) {
            throw new IllegalArgumentException("bad base-64");
        }

        // Maybe we got lucky and allocated exactly enough output space.
        if (decoder.outputLength == decoder.output.length) {
            // The decoder's own buffer is returned as it is when the estimate was exact, which
            // avoids a copy.
            return decoder.output;
        }

        // Need to shorten the array, so allocate a new one of the
        // right size and copy.
        byte[] temp = new byte[decoder.outputLength];
        System.arraycopy(decoder.output, 0, temp, 0, decoder.outputLength);
        return temp;

    }

    /**
     * Base64-encode the given data and return a newly allocated byte[] with the
     * result.
     * 
     * @param input The data to encode
     * @param flags Flags passed to the encoder.
     */
    public static byte[] encode(byte[] input, int flags) {
        return encode(input, 0, input.length, flags);
    }

    /**
     * Base64-encode the given data and return a newly allocated byte[] with the
     * result.
     * 
     * @param input The data to encode
     * @param flags Flags passed to the encoder.
     */
    public static byte[] encode(byte[] input, int offset, int len, int flags) {
        Base64Encoder encoder = new Base64Encoder(flags, null);

        // Compute the exact length of the array we will produce.
        int output_len = len / 3 * 4;

        // Account for the tail of the data and the padding bytes, if any.
        if (encoder.usePadding) {
            if (len % 3 > 0) {
                output_len += 4;
            }
        } else {
            switch (len % 3) {
                case 0:
                    break;
                case 1:
                    output_len += 2;
                    break;
                case 2:
                    output_len += 3;
                    break;
            }
        }

        // Account for the newlines, if any.
        if (encoder.wrapLines && len > 0) {
            // One line break per 57 input bytes (76 output chars), the last line included.
            // Example: len 100 adds 2 breaks, which is 4 bytes with CRLF.
            output_len += (((len - 1) / 57) + 1) * (encoder.useCrlf ? 2 : 1);
        }

        encoder.output = new byte[output_len];
        encoder.process(input, offset, len, true);

        // This is checked only when assertions are enabled. The size computed above must match
        // what the encoder wrote, because the buffer is returned untrimmed.
        assert encoder.outputLength == output_len;

        return encoder.output;
    }

    /**
     * This utility class cannot be instantiated.
     */
    private Base64Codec() {
    }
}
