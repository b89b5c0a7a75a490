/*
 * Stand-in for an outside Base64 decoding library that no registry serves under this name: the
 * decode table that LineFilter reads, and the decoding of one group of four characters, which is
 * handed on to java.util.Base64.
 */
package c.c.b.c.a.b;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

public class a_2 {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /** For each 7-bit character: 0 to 63 its value, -1 for '=', -5 white space (skipped), -9 rejected. */
    public static final byte[] b = new byte[128];

    static {
        Arrays.fill(b, (byte) -9);
        for (char c : new char[] {' ', '\t', '\n', '\r'}) b[c] = -5;
        b['='] = -1;
        for (int i = 0; i < ALPHABET.length(); i++) b[ALPHABET.charAt(i)] = (byte) i;
    }

    /**
     * Decodes the four characters at src[srcOffset] into dest at destOffset; a group that ends in
     * '=' gives fewer bytes. Returns the number of bytes written.
     */
    public static int a(byte[] src, int srcOffset, byte[] dest, int destOffset, byte[] table) {
        int chars = src[srcOffset + 2] == '=' ? 2 : src[srcOffset + 3] == '=' ? 3 : 4;
        byte[] decoded = Base64.getDecoder().decode(new String(src, srcOffset, chars, StandardCharsets.US_ASCII));
        System.arraycopy(decoded, 0, dest, destOffset, decoded.length);
        return decoded.length;
    }
}
