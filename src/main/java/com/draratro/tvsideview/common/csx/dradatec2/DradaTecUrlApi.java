package com.draratro.tvsideview.common.csx.dradatec2;

import com.draratro.csx.metafrontclient.DradaTecUrlExecutor;

public class DradaTecUrlApi<T> extends DradaTecApi<T> {

    /**
     * t is normally left empty; its runtime array type carries T. e.g. new
     * DradaTecUrlApi<Foo>(GET, p, null) yields Foo.class, but only when called with a concrete
     * type argument.
     */
    public DradaTecUrlApi(HttpMethod method, String path, String body, T... t) {
        this.method = method;
        this.path = path;
        this.body = body;
        this.responseType = (Class<T>) t.getClass().getComponentType();
    }

    @Override
    public T doRequest() {
        DradaTecUrlExecutor executor = getAccessor().getDradaTecUrlExecutor();
        switch (method) {
            case GET:
                return (T) executor.get(responseType, path);
            case PUT:
                return (T) executor.put(responseType, path, body);
            case POST:
                return (T) executor.post(responseType, path, body);
            case DELETE:
                return (T) executor.delete(responseType, path, body);
            default:
                break;
        }
        // Reached only for an HttpMethod value with no case above.
        throw new IllegalArgumentException("unsupported http method type");
    }

    public final Class<T> responseType;
    public final HttpMethod method;
    public final String path;
    public final String body;
}
