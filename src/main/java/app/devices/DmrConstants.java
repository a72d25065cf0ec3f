/*
 * Holds a single string label constant for DMR.
 */
package app.devices;

/**
 * DMR
 */
public class DmrConstants {
    public static final String DMR_LABEL = "Dmr";
}
