package com.draratro.csx.quiver.dataloader.internal.loader.internal.content;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The loader certificate store interface for a specific group name.
 */
public interface GroupedLoaderCertificateStore {

    /**
     * Clears all certificates under specific group name.
     *
     * @return Returns true if succeeded, otherwise false.
     */
    boolean clear();

    /**
     * Gets a certificate which has given name from store.
     *
     * @param name Certificate name
     * @return Returns a certificate if it exists, otherwise null.
     */
    @Nullable
    LoaderCertificate get(@NonNull String name);

    /**
     * Puts a certificate under specific group name.
     *
     * @param loaderCertificate Certificate
     * @return Returns true if succeeded, otherwise false.
     */
    boolean put(@NonNull LoaderCertificate loaderCertificate);

    /**
     * Deletes a certificate which has given name from store.
     *
     * @param name Certificate name
     * @return Returns true if succeed, otherwise false.
     */
    boolean remove(@NonNull String name);

}
