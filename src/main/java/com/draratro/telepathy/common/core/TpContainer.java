package com.draratro.telepathy.common.core;

/**
 * Telepathy Container.
 *
 * TpContainer is a container interface for Telepathy Core
 *
 */
public interface TpContainer extends TpError{
    /**
     * Deletes a native instance.
     * This method deletes a native instance.
     *
     */
    public void delete();

    /**
     * Gets container type.
     *
     * @return The type of container.
     *
     */
    public int getContainerType();

    /**
     * Gets a native pointer of native instance.
     * This method returns a native pointer of native instance.
     * Used internally for communication between Java and JNI layers.
     *
     * @return The native pointer of native instance.
     *
     */
    public long getNativePtr();

    /**
     * Indicates whether an error has occured or not.
     * This method returns whether an error occurred or not.
     *
     * @return If no error occurred, return false;
     *
     */
    public boolean isErr();
}
