/*
 * Three int status constants: invalid (-1), none (0) and active (1).
 */
package app.recording.core;

public class StatusFlags {

    public static final int FLAG_INVALID = -1;
    public static final int FLAG_NONE    = 0;
    public static final int FLAG_ACTIVE  = 1;
}
