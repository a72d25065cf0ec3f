/*
 * Holds one shared constant string, read as a static field.
 */
package jp.co.prirolix.authorities;

public class Authorities {
    public static final String authorities = ".s0005.";
}
