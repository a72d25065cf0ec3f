/*
 * Resolver for demo and unrecognized devices: every category resolves to -1, unsupported.
 */
package app.dlna.infoserver;

public class NullIdResolver implements IdResolver {

    @Override
    public int resolve(final int id)
    {
        return -1;
    }

}
