/*
 * Checks the parsing helpers without a server. CoordinateParser turns ddmm.mmm values with a
 * hemisphere letter into signed degrees, and LineFilter.decrypt turns a Base64 line of IV plus
 * AES-CBC ciphertext back into text.
 */
package app.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class ParsingTest {
    @Test
    public void coordinatesHaveDecimalMinutesAndASign() {
        // Degrees come first, then decimal minutes: 4807.038 gives 48 + 7.038 / 60 = 48.1173, and
        // S or W makes the result negative.
        assertEquals(48.1173, CoordinateParser.parseCoordinate("4807.038", "N"), 1e-9);
        assertEquals(-37.8608333, CoordinateParser.parseCoordinate("3751.650", "S"), 1e-7);
        assertEquals(145.1226667, CoordinateParser.parseCoordinate("14507.360", "E"), 1e-7);
        assertEquals(-123.1853333, CoordinateParser.parseCoordinate("12311.12", "W"), 1e-7);
        // A value with no decimal point, or with two, is rejected as null.
        assertNull(CoordinateParser.parseCoordinate("4807", "N"));
        assertNull(CoordinateParser.parseCoordinate("4807.03.8", "N"));
    }

    @Test
    public void decryptGivesBackThePlainLineAndRejectsANonBase64Line() throws Exception {
        String key = "0123456789abcdef";
        byte[] iv = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv));
        for (String plain : new String[] {"{\"latitude\":\"48.1173\"}", "$GPGLL,3751.650,S"}) {
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // The line is the 16-byte IV followed by the ciphertext, then Base64-encoded.
            byte[] line = new byte[16 + encrypted.length];
            System.arraycopy(iv, 0, line, 0, 16);
            System.arraycopy(encrypted, 0, line, 16, encrypted.length);
            assertEquals(plain, new LineFilter().decrypt(key, Base64.getEncoder().encodeToString(line)));
        }
        // '*' is outside the Base64 alphabet, so decrypt throws instead of returning text.
        assertThrows(IllegalArgumentException.class, () -> new LineFilter().decrypt(key, "AAAA*AAA"));
    }
}
