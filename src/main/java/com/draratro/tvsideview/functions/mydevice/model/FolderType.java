/*
 * Lists the four folder classifications a video can get; allValues builds a new array of them in
 * declaration order on each call.
 */
package com.draratro.tvsideview.functions.mydevice.model;

public enum FolderType {
    FOLDER,
    UNCLASSIFIED_INT_MEMORY,
    UNCLASSIFIED_EXT_MEMORY,
    CAMERA;


    public static FolderType[] allValues() {
        return new FolderType[]{
                FOLDER,
                UNCLASSIFIED_INT_MEMORY,
                UNCLASSIFIED_EXT_MEMORY,
                CAMERA
        };
    }
}
