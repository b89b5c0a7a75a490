/*
 * Two text size choices: normal and large.
 */
package app.gps;

public enum FontSize {
    NORMAL, LARGE
}
