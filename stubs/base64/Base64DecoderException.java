/*
 * Stand-in for the exception of the outside Base64 decoding library (see Base64 here): thrown on
 * input that is not Base64.
 */
package base64;

public class Base64DecoderException extends IllegalArgumentException {
    public Base64DecoderException(String message) {
        super(message);
    }
}
