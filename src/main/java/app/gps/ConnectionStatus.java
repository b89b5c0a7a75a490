/*
 * Fixed set of connection states, listed in declaration order.
 */
package app.gps;

public enum ConnectionStatus {
    OFF, CONNECTING, UNABLE_CONNECT, RUN_TIME_ENDED, FREE_EDITION, DATA_PROB, ON, LOCK
}
