/*
 * Lists the outcomes a content search can report, from OK to Assert. getAll returns a fresh array
 * holding all twelve constants in declaration order, so a caller can change it without affecting
 * other callers.
 */
package com.draratro.tvsideview.common.search;

/**
 * Result Code of Content Search Service.<br/>
 *
 */
public enum SearchResultCode {
    OK,
    BadRequestError,
    UnauthorizedError,
    AccessError,
    ServerError,
    NotFound,
    UnavailableError,
    NetworkError,
    WiFiError,
    ApplicationException,
    NotAcceptable,
    Assert;

    public static SearchResultCode[] getAll()
    {
        return new SearchResultCode[] {
                OK,
                BadRequestError,
                UnauthorizedError,
                AccessError,
                ServerError,
                NotFound,
                UnavailableError,
                NetworkError,
                WiFiError,
                ApplicationException,
                NotAcceptable,
                Assert
        };
    }

}
