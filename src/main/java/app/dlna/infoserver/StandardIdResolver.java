/*
 * Resolver for BDV devices: only category 0x40, MediaTypes.TYPE_OID_64, resolves, to 0x17; any
 * other category gives -1.
 */
package app.dlna.infoserver;

public class StandardIdResolver implements IdResolver {

    public static final int MATCHED_ID = 0x17;

    @Override
    public int resolve(final int id)
    {
        switch (id) {
        case 0x40:
            return MATCHED_ID;

        default:
            return -1;
        }
    }

}
