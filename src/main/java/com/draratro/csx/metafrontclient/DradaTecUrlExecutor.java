/*
 * Maps each HTTP verb to DradaTecExecutor's URL-based execute, which adds the standard headers and
 * decodes a 200 JSON reply into the given class, or returns the stream when the class is
 * InputStream.
 */
package com.draratro.csx.metafrontclient;

public class DradaTecUrlExecutor {

    private final DradaTecExecutor mDradaTecExecutor;

    public DradaTecUrlExecutor(DradaTecExecutor executor) {
        mDradaTecExecutor = executor;
    }

    public Object delete(Class<?> clazz, String url, String body) {
        return mDradaTecExecutor.execute("DELETE", clazz, url, body);
    }

    public Object get(Class<?> clazz, String url) {
        // GET requests always go out with a null body.
        return mDradaTecExecutor.execute("GET", clazz, url, null);
    }

    public Object post(Class<?> clazz, String url, String body) {
        return mDradaTecExecutor.execute("POST", clazz, url, body);
    }

    public Object put(Class<?> clazz, String url, String body) {
        return mDradaTecExecutor.execute("PUT", clazz, url, body);
    }
}
