/*
 * Holds a fixed integer view id constant in a nested IdValues class.
 */
package resources;

/** Resource id constants. */
public final class ResourceIds {

    public static final class IdValues {

        public static final int VIEW_ID = 2131361874;
    }
}
