/*
 * Converts dictionary data from a source buffer into a target buffer through a native routine,
 * whose library the static block loads when the class initializes.
 */
package com.draratro.tvcv.dictool;

/**
 * Convertor of the dictionary data.
 */
public class DictionaryItemConverter {

    private static final String LOGTAG = "ZISHI";

    public boolean convert(byte[] dictionaryDataSource, byte[] dictionaryDataTarget,
            int dataSize, int wordCount) {
        int result = convertNative(dictionaryDataSource, dictionaryDataTarget, dataSize, wordCount);

        boolean ret;
        // Only a native result of 0 yields true; any other code becomes false.
        if (result == 0) {
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    private native int convertNative(byte[] mGtbSrcBuffer, byte[] mGtbUsrBuffer,
            int mGtbSrcSize, int mGtbSrcWdCount);

    static {
        System.loadLibrary("tvcvdic");
    }

}
