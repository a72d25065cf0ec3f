package com.draratro.csx.metafrontclient;

import java.util.Map;

/**
 * HttpClient interface for DradaTecClient.
 */
public interface DradaTecHttpClient {

    /**
     * Get data from URL.
     * @param url access url string.
     * @param header data what you want to set into http header.
     * @return http response data.
     * @throws DradaTecClientException
     */
    DradaTecHttpResponse get(String url, Map<String, String> header) throws DradaTecClientException, DradaTecClientHttpException;

    /**
     * Post data to URL.
     * @param url access url string.
     * @param header data what you want to set into http header.
     * @param postData post form data.
     * @return http response data.
     * @throws DradaTecClientException
     */
    DradaTecHttpResponse post(String url, Map<String, String> header, String postData) throws DradaTecClientException, DradaTecClientHttpException;

    /**
     * Put data to URL.
     * @param url access url string.
     * @param header data what you want to set into http header.
     * @param putData put data into body.
     * @return http response data.
     * @throws DradaTecClientException
     */
    DradaTecHttpResponse put(String url, Map<String, String> header, String putData) throws DradaTecClientException, DradaTecClientHttpException;

    /**
     * Delete data from URL.
     * @param url access url string.
     * @param header data what you want to set into http header.
     * @param deleteData delete data.
     * @return http response data.
     * @throws DradaTecClientException
     */
    DradaTecHttpResponse delete(String url, Map<String, String> header,  String deleteData) throws DradaTecClientException, DradaTecClientHttpException;
}
