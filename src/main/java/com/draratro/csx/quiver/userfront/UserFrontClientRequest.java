package com.draratro.csx.quiver.userfront;

import com.draratro.csx.quiver.core.common.util.StringUtil;
import com.draratro.csx.quiver.core.http.HttpConstants;
import com.draratro.csx.quiver.userfront.exception.UserFrontIllegalArgumentException;
import com.draratro.csx.quiver.userfront.exception.UserFrontIllegalStateException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import okhttp3.Headers;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * UserFront request.
 */
public class UserFrontClientRequest {
    public static final String TAG = UserFrontClientRequest.class.getSimpleName();

    public final HttpConstants.HttpMethod mHttpMethod;
    public final String mPath;
    public final Headers mHeaders;
    public final String mAuthorization;
    public final RequestBody mRequestBody;
    /**
     * LinkedHashMap keeps keys in the order they were first added, which fixes the order of the
     * query string.
     */
    public final LinkedHashMap<String, List<String>> mQueries;

    /**
     * Get authorization header value.
     *
     * @return authorization header value. it may be null. non-null otherwise.
     */
    @Nullable
    public String getAuthorization() {
        return mAuthorization;
    }

    /**
     * Get headers set.
     *
     * @return headers to be applied when executing request. it may be null. non-null otherwise.
     */
    @Nullable
    public Headers getHeaders() {
        return mHeaders;
    }

    /**
     * Get HTTP method.
     *
     * @return HTTP method.
     */
    @NonNull
    public HttpConstants.HttpMethod getHttpMethod() {
        return mHttpMethod;
    }

    /**
     * Get path.
     *
     * @return UserFront api path.
     */
    @NonNull
    public String getPath() {
        return mPath;
    }

    /**
     * Compose query part for URL.
     *
     * @return query string. null if nothing.
     */
    @Nullable
    public String getQueryString() {
        // Returns null rather than an empty string when no query was added.
        if (mQueries.size() == 0) {
            return null;
        }

        final StringBuilder queryBuilder = new StringBuilder();

        // Example: addQuery("a","1"), addQuery("b","2"), addQuery("a","3") gives "a=1&a=3&b=2".
        // Keys and values are appended as stored, with no URL encoding.
        for (Map.Entry<String, List<String>> entry : mQueries.entrySet()) {
            if (queryBuilder.length() > 0) {
                queryBuilder.append("&");
            }

            final List<String> queryValues = entry.getValue();
            if (queryValues != null) {
                for (int i = 0; i < queryValues.size(); i++) {
                    if (i > 0) {
                        queryBuilder.append("&");
                    }
                    queryBuilder.append(entry.getKey()).append("=").append(queryValues.get(i));
                }
            }
        }

        return queryBuilder.toString();
    }

    /**
     * Get the value of the query stored in this request.
     *
     * @param key key to be used to obtain a value from query
     * @return value of the query
     * @throws UserFrontIllegalArgumentException it is thrown, when key is null or empty.
     *                                           it is thrown, when key not found in queries.
     */
    @NonNull
    public List<String> getQueryValues(@NonNull String key) {
        if (StringUtil.isNullOrEmpty(key)) {
            UserFrontLogger.getInstance().w(TAG, "key is either null or empty.");
            throw new UserFrontIllegalArgumentException("key cannot be null or empty.");
        }

        // Returns the stored list itself, so changes made by the caller show up in this request.
        final List<String> queryValues = mQueries.get(key);
        if (queryValues == null) {
            UserFrontLogger.getInstance().w(TAG, "key:%s not found.", key);
            throw new UserFrontIllegalArgumentException("key:" + key + " not found in queries.");
        }

        return queryValues;
    }

    /**
     * Get request body
     *
     * @return request body. null if nothing. non-null otherwise.
     */
    @Nullable
    public RequestBody getRequestBody() {
        return mRequestBody;
    }

    /**
     * This should be created via builder.
     */
    private UserFrontClientRequest(Builder builder) {
        mHttpMethod = builder.mHttpMethod;
        mPath = builder.mPath;
        mHeaders = builder.mHeaders;
        mAuthorization = builder.mAuthorization;
        // The map and its value lists are copied, so a later addQuery on the same builder does
        // not change requests already built.
        mQueries = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : builder.mQueries.entrySet()) {
            mQueries.put(entry.getKey(), entry.getValue() == null ? null : new ArrayList<>(entry.getValue()));
        }
        mRequestBody = builder.mRequestBody;
    }


    /**
     * Copy an existing request.
     */
    public UserFrontClientRequest(@NonNull UserFrontClientRequest request) {
        mHttpMethod = request.mHttpMethod;
        mPath = request.mPath;
        // Headers and request body are shared with the source request, not duplicated.
        mHeaders = request.mHeaders;
        mAuthorization = request.mAuthorization;
        // The copied map shares its value lists with the source request.
        mQueries = new LinkedHashMap<>(request.mQueries);
        mRequestBody = request.mRequestBody;
    }

    /**
     * Builder for UserFrontClientRequest
     */
    public static class Builder {
        public String mAuthorization;
        public Headers mHeaders;
        public final LinkedHashMap<String, List<String>> mQueries = new LinkedHashMap<>();
        /**
         * GET unless setHttpMethod is called.
         */
        public HttpConstants.HttpMethod mHttpMethod = UserFrontConstants.Defaults.HTTP_METHOD;
        public String mPath;
        public RequestBody mRequestBody;

        /**
         * Set authorization header.
         */
        @NonNull
        public Builder setAuthorization(@Nullable final String authorization) {
            mAuthorization = authorization;
            return this;
        }

        /**
         * Set headers.
         */
        @NonNull
        public Builder setHeaders(@NonNull final Headers headers) {
            // Null is rejected here, but mHeaders stays null when this setter is never called.
            if (headers == null) {
                UserFrontLogger.getInstance().e(TAG, "headers is null.");
                throw new UserFrontIllegalArgumentException("headers cannot be null.");
            }
            mHeaders = headers;
            return this;
        }

        /**
         * Add query. Duplicated key is allowed and adds another value.
         *
         * @param key   key to indicate query parameter. cannot be null or empty
         * @param value query value to be added. cannot be null or empty
         * @return Builder instance.
         */
        @NonNull
        public Builder addQuery(@NonNull String key, @NonNull String value) {
            if (StringUtil.isNullOrEmpty(key)) {
                UserFrontLogger.getInstance().e(TAG, "key is either null or empty.");
                throw new UserFrontIllegalArgumentException("key cannot be null or empty.");
            }
            if (StringUtil.isNullOrEmpty(value)) {
                UserFrontLogger.getInstance().e(TAG, "value is either null or empty.");
                throw new UserFrontIllegalArgumentException("value cannot be null or empty.");
            }

            // A duplicate key appends to that key's existing list. Re-putting a key already
            // present keeps its original position in the map.
            List<String> queryValues = mQueries.get(key);
            if (queryValues == null) {
                queryValues = new ArrayList<>();
            }

            queryValues.add(value);
            mQueries.put(key, queryValues);

            return this;
        }

        /**
         * Set HTTP method to use. Default is GET.
         */
        @NonNull
        public Builder setHttpMethod(@NonNull final HttpConstants.HttpMethod httpMethod) {
            if (httpMethod == null) {
                UserFrontLogger.getInstance().e(TAG, "httpMethod is null.");
                throw new UserFrontIllegalArgumentException("httpMethod cannot be null.");
            }
            mHttpMethod = httpMethod;
            return this;
        }

        /**
         * Set path.
         */
        @NonNull
        public Builder setPath(@NonNull final String path) {
            if (StringUtil.isNullOrEmpty(path)) {
                UserFrontLogger.getInstance().e(TAG, "path is either null or empty.");
                throw new UserFrontIllegalArgumentException("path cannot be null or empty.");
            }
            mPath = path;
            return this;
        }

        /**
         * Set Request body.
         *
         * @param requestBody real contents to be sent.
         */
        @NonNull
        public Builder setRequestBody(@NonNull final RequestBody requestBody) {
            if (requestBody == null) {
                UserFrontLogger.getInstance().e(TAG, "RequestBody is null.");
                throw new UserFrontIllegalArgumentException("RequestBody cannot be null.");
            }
            mRequestBody = requestBody;
            return this;
        }

        /**
         * Build the request.
         *
         * @return UserFrontClientRequest instance.
         */
        @NonNull
        public UserFrontClientRequest build() {
            // Validate path
            if (StringUtil.isNullOrEmpty(mPath)) {
                UserFrontLogger.getInstance().e(TAG, "path is either null or empty.");
                throw new UserFrontIllegalStateException("path cannot be null or empty.");
            }

            // Validate run time mandatory parameters for http method
            switch (mHttpMethod) {
                // PUT and POST must have a body. Other methods are accepted with or without one.
                case PUT:
                case POST:
                    if (mRequestBody == null) {
                        UserFrontLogger.getInstance().e(TAG, "httpMethod: %s of request needs request body.", mHttpMethod);
                        throw new UserFrontIllegalStateException("httpMethod: " + mHttpMethod + " of request needs request body.");
                    }
                    break;
                default:
                    break;
            }

            return new UserFrontClientRequest(this);
        }
    }
}
