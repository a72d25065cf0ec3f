/*
 * Holds one constant: the mobile label string.
 */
package app.devices;

public class MobileConstants {
    public static final String MOBILE_LABEL = "Mobile";
}
