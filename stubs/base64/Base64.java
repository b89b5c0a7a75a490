/*
 * Stand-in for an outside Base64 decoding library that no registry serves in a form that
 * LineFilter can call: the decode table that LineFilter reads, and the decoding of one group of
 * four characters, which is handed on to java.util.Base64.
 */
package base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class Base64 {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /** For each 7-bit character: 0 to 63 its value, -1 for '=', -5 white space (skipped), -9 rejected. */
    public static final byte[] DECODE_TABLE = new byte[128];

    static {
        Arrays.fill(DECODE_TABLE, (byte) -9);
        for (char c : new char[] {' ', '\t', '\n', '\r'}) DECODE_TABLE[c] = -5;
        DECODE_TABLE['='] = -1;
        for (int i = 0; i < ALPHABET.length(); i++) DECODE_TABLE[ALPHABET.charAt(i)] = (byte) i;
    }

    /**
     * Decodes the four characters at src[srcOffset] into dest at destOffset; a group that ends in
     * '=' gives fewer bytes. Returns the number of bytes written.
     */
    public static int decodeQuartet(byte[] src, int srcOffset, byte[] dest, int destOffset, byte[] table) {
        int chars = src[srcOffset + 2] == '=' ? 2 : src[srcOffset + 3] == '=' ? 3 : 4;
        byte[] decoded = java.util.Base64.getDecoder().decode(new String(src, srcOffset, chars, StandardCharsets.US_ASCII));
        System.arraycopy(decoded, 0, dest, destOffset, decoded.length);
        return decoded.length;
    }
}
