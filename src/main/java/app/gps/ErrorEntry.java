package app.gps;

/**
 * One recorded error: its numeric code and where it happened.
 */
public class ErrorEntry {
    public final int code;
    public final String source;

    public ErrorEntry(int code, String source) {
        this.code = code;
        this.source = source;
    }
}
