package app.dlna.infoserver;

/**
 * Class that enumerates InfoServer Object IDs and their corresponding category.<br>
 * <p>
 */
public class MediaTypes {

    /**
     * isSupported rejects this category with an exception.
     */
    public static final int TYPE_UNKNOWN = 0x0;

    /**
     * The only category that StandardIdResolver maps.
     */
    public static final int TYPE_OID_64  = 0x40;

}
