/*
 * Turns a Base64 line into plain text. The line is decoded four characters at a time into bytes.
 * The first 16 bytes serve as the IV and the rest are decrypted with AES/CBC/PKCS5Padding, keyed
 * by the bytes of the given string. Any failure on the way, checked or unchecked, reaches the
 * caller unwrapped.
 */
package app.gps;

import android.util.Log;

import app.util.AppHelper;

import base64.Base64;
import base64.Base64DecoderException;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LineFilter {
    public String decrypt(String startString, String line) {
        try {
            byte[] encryptedB64String = line.getBytes("UTF-8");
            int length = encryptedB64String.length;
            byte[] decodabet = Base64.DECODE_TABLE;
            // Each four characters yield at most three bytes, and two bytes are spare, so 24
            // characters get a 20-byte buffer.
            byte[] decodedBuffer = new byte[length * 3 / 4 + 2];
            byte[] quartet = new byte[4];
            int quartetPos = 0;
            int decodedLength = 0;

            // Base64 decoding of the input, four characters at a time
            for (int pos = 0; pos < length; pos++) {
                byte cropped = (byte) (encryptedB64String[pos] & 0x7f);
                byte decodedValue = decodabet[cropped];
                // Table values below -5 reject the character. Values from -5 to -2 are skipped
                // without error, and -1 or higher are kept.
                if (decodedValue < -5) {
                    throw new Base64DecoderException("Bad Base64 input character at " + pos + ": "
                            + (int) encryptedB64String[pos] + "(decimal)");
                }
                if (decodedValue >= -1) {
                    // '=' padding ends the encoded value
                    if (cropped == 61) {
                        int bytesLeft = length - pos;
                        byte lastByte = (byte) (encryptedB64String[length - 1] & 0x7f);
                        // '=' is only valid after at least two data characters of the current
                        // quartet.
                        if (quartetPos == 0 || quartetPos == 1) {
                            throw new Base64DecoderException(
                                    AppHelper.concatStringInt("invalid padding byte '=' at byte offset ", pos));
                        }
                        // With three characters already in the quartet, '=' must be within the
                        // last two input characters.
                        if (quartetPos == 3 && bytesLeft > 2 || quartetPos == 4 && bytesLeft > 1) {
                            throw new Base64DecoderException(AppHelper.concatStringInt(
                                    "padding byte '=' falsely signals end of encoded value at offset ", pos));
                        }
                        // After padding, the input must end in '=' or a newline (10).
                        if (lastByte != 61 && lastByte != 10) {
                            throw new Base64DecoderException("encoded value has invalid trailing byte");
                        }
                        break;
                    }
                    quartet[quartetPos++] = cropped;
                    if (quartetPos == 4) {
                        decodedLength += Base64.decodeQuartet(quartet, 0, decodedBuffer, decodedLength, decodabet);
                        quartetPos = 0;
                    }
                }
            }
            // Two or three characters left without padding are completed with '=' and decoded. A
            // single leftover character is an error.
            if (quartetPos != 0) {
                if (quartetPos == 1) {
                    throw new Base64DecoderException(AppHelper.startBuilder("single trailing character at offset ")
                            .append(length - 1).toString());
                }
                quartet[quartetPos] = 61;
                decodedLength += Base64.decodeQuartet(quartet, 0, decodedBuffer, decodedLength, decodabet);
            }
            byte[] encryptedBytesDecoded = new byte[decodedLength];
            System.arraycopy(decodedBuffer, 0, encryptedBytesDecoded, 0, decodedLength);
            Log.d("Encrypt","b64DecodedEncrypted " + line + decodedLength);

            // Decoded data shorter than 16 bytes makes arraycopy throw, and that exception is
            // rethrown unchanged.
            byte[] ivdecoded = new byte[16];
            System.arraycopy(encryptedBytesDecoded, 0, ivdecoded, 0, 16);
            int encryptedLength = decodedLength - 16;
            byte[] encryptedbytes = new byte[encryptedLength];
            System.arraycopy(encryptedBytesDecoded, 16, encryptedbytes, 0, encryptedLength);

            // AES needs a key of 16, 24 or 32 bytes. The string is converted with the platform
            // default charset, and any other length fails at init.
            SecretKeySpec key = new SecretKeySpec(startString.getBytes(), "AES");
            IvParameterSpec iv = new IvParameterSpec(ivdecoded);

            Cipher cipher = null;
            try {
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            } catch (NoSuchAlgorithmException | NoSuchPaddingException ignored) {
            }
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byte[] decrypted = cipher.doFinal(encryptedbytes);

            return new String(decrypted, "UTF-8");
        } catch (Throwable thrown) {
            // Routes every failure through rethrow, so checked exceptions leave undeclared and
            // unwrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows any exception, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
