/*
 * Three stages of a license check: not done, ongoing and done.
 */
package app.gps;

public enum LicenseCheckState { LICENSE_CHECK_NOTDONE, LICENSE_CHECK_ONGOING, LICENSE_CHECK_DONE }
