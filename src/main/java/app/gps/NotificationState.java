/*
 * Wraps an int notification state that counts as in range from 20 to 30 inclusive, so 25 is in and
 * 31 is out.
 */
package app.gps;

public class NotificationState {
    public int value;

    public NotificationState(final int value) {
        this.value = value;
    }

    public boolean isInRange() {
        return value >= 20 && value <= 30;
    }

    public boolean isOutOfRange() {
        return !isInRange();
    }
}
