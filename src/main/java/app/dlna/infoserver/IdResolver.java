/*
 * Maps a category ID to an object ID, where -1 marks the category as unsupported.
 */
package app.dlna.infoserver;

public interface IdResolver {

    public abstract int resolve(int id);

}
