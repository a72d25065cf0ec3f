/*
 * Wraps raw bytes as request parameters. The constructor keeps the caller's array, but toData
 * returns a fresh copy each time, so changes to the result leave the stored bytes untouched.
 */
package jp.obnotia.sscore.http;

import androidx.annotation.NonNull;

import java.util.Arrays;

public final class SSCoreHttpRequestDataParameters implements SSCoreHttpRequest.Parameters {

    public final byte[] data;

    public SSCoreHttpRequestDataParameters(@NonNull final byte[] data) {
        this.data = data;
    }

    @Override
    @NonNull
    public byte[] toData() {
        return Arrays.copyOf(data, data.length);
    }

    @NonNull
    @Override
    public String toString() {
        return "SSCoreHttpRequestDataParameters { " + data.length + " bytes }";
    }

}
