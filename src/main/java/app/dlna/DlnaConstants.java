/*
 * Holds two shared integer constants for the DLNA code.
 */
package app.dlna;

public class DlnaConstants {
    public static final int CONTROL_PORT = 8403;
    public static final int RETRY_DELAY = 716;
}
